package com.commonsware.cwac.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;

/**
 * Stand-in for the CWAC camera library (not served): the callbacks through which CameraView asks
 * its owner for sizes and parameters and hands over the pictures taken.
 */
public interface CameraHost extends Camera.AutoFocusCallback {
	enum FailureReason {
		NO_CAMERAS_REPORTED, UNKNOWN
	}

	enum RecordingHint {
		STILL_ONLY
	}

	Camera.Parameters adjustPictureParameters(PictureTransaction xact, Camera.Parameters parameters);

	Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters);

	void autoFocusAvailable();

	void autoFocusUnavailable();

	int getCameraId();

	Camera.Size getPictureSize(PictureTransaction xact, Camera.Parameters parameters);

	Camera.Size getPreviewSize(int displayOrientation, int width, int height, Camera.Parameters parameters);

	RecordingHint getRecordingHint();

	Camera.ShutterCallback getShutterCallback();

	void onCameraFail(FailureReason reason);

	void saveImage(PictureTransaction xact, Bitmap bitmap);

	void saveImage(PictureTransaction xact, byte[] image);

	boolean useSingleShotMode();

	boolean mirrorFFC();

	boolean useFullBleedPreview();
}
