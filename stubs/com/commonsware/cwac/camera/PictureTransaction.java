package com.commonsware.cwac.camera;

/**
 * Stand-in for the CWAC camera library (not served): one picture request, naming the host that
 * receives the result and the forms it wants (JPEG bytes, decoded Bitmap or both).
 */
public class PictureTransaction {
	final CameraHost host;
	boolean needBitmap = false;
	boolean needByteArray = true;

	public PictureTransaction(CameraHost host) {
		this.host = host;
	}

	public PictureTransaction needBitmap(boolean needBitmap) {
		this.needBitmap = needBitmap;
		return (this);
	}

	public PictureTransaction needByteArray(boolean needByteArray) {
		this.needByteArray = needByteArray;
		return (this);
	}
}
