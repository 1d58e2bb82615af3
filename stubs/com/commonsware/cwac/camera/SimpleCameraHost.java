package com.commonsware.cwac.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the CWAC camera library (not served): the default host. It picks the back (or
 * front) camera, the largest picture size, the preview size nearest the view's aspect, and writes
 * JPEG bytes to a timestamped file in DCIM.
 */
public class SimpleCameraHost implements CameraHost {
	private static final String TAG = "SimpleCameraHost";
	private final Context ctxt;

	public SimpleCameraHost(Context _ctxt) {
		this.ctxt = _ctxt.getApplicationContext();
	}

	@Override
	public Camera.Parameters adjustPictureParameters(PictureTransaction xact, Camera.Parameters parameters) {
		return (parameters);
	}

	@Override
	public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
		return (parameters);
	}

	@Override
	public void autoFocusAvailable() {
	}

	@Override
	public void autoFocusUnavailable() {
	}

	/**
	 * The first camera facing the wanted way, or -1 when the device reports none.
	 */
	@Override
	public int getCameraId() {
		int facing = useFrontFacingCamera() ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return (i);
			}
		}
		return (-1);
	}

	@Override
	public Camera.Size getPictureSize(PictureTransaction xact, Camera.Parameters parameters) {
		return (CameraUtils.getLargestPictureSize(this, parameters));
	}

	@Override
	public Camera.Size getPreviewSize(int displayOrientation, int width, int height,
			Camera.Parameters parameters) {
		return (CameraUtils.getBestAspectPreviewSize(displayOrientation, width, height, parameters));
	}

	@Override
	public RecordingHint getRecordingHint() {
		return (RecordingHint.STILL_ONLY);
	}

	@Override
	public Camera.ShutterCallback getShutterCallback() {
		return (null);
	}

	@Override
	public void onCameraFail(FailureReason reason) {
		Log.e(TAG, "Camera failure: " + reason);
	}

	@Override
	public void saveImage(PictureTransaction xact, Bitmap bitmap) {
	}

	@Override
	public void saveImage(PictureTransaction xact, byte[] image) {
		File photo = getPhotoPath();
		photo.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(photo);
			try {
				out.write(image);
			} finally {
				out.close();
			}
			if (scanSavedImage()) {
				MediaScannerConnection.scanFile(ctxt, new String[] { photo.getAbsolutePath() },
						new String[] { "image/jpeg" }, null);
			}
		} catch (IOException e) {
			Log.e(TAG, "Exception writing picture", e);
		}
	}

	@Override
	public boolean useSingleShotMode() {
		return (false);
	}

	@Override
	public boolean mirrorFFC() {
		return (false);
	}

	@Override
	public boolean useFullBleedPreview() {
		return (false);
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
	}

	public boolean useFrontFacingCamera() {
		return (false);
	}

	public boolean scanSavedImage() {
		return (true);
	}

	public File getPhotoPath() {
		return (new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"Photo_" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date()) + ".jpg"));
	}
}
