package com.commonsware.cwac.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Stand-in for the CWAC camera library (not served): shows the preview of an
 * android.hardware.Camera in a SurfaceView, sized to the preview's aspect ratio. The preview
 * starts once the surface reports its size; pictures are handed to the transaction's host on a
 * background thread.
 */
public class CameraView extends ViewGroup implements SurfaceHolder.Callback {
	private static final String TAG = "CameraView";
	public Camera camera = null;
	public Camera.Size previewSize = null;
	public boolean inPreview = false;
	private CameraHost host = null;
	private final SurfaceView surface;
	private boolean surfaceReady = false;
	private boolean frontFacing = false;
	private int cameraId = -1;
	private int displayOrientation = 0;

	public CameraView(Context context) {
		super(context);
		surface = new SurfaceView(context);
		addView(surface);
		surface.getHolder().addCallback(this);
	}

	void setHost(CameraHost host) {
		this.host = host;
	}

	void onResume() {
		if (camera != null) {
			return;
		}
		cameraId = host.getCameraId();
		if (cameraId < 0) {
			host.onCameraFail(CameraHost.FailureReason.NO_CAMERAS_REPORTED);
			return;
		}
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			Log.e(TAG, "Could not open camera " + cameraId, e);
			host.onCameraFail(CameraHost.FailureReason.UNKNOWN);
			return;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		displayOrientation = getDisplayOrientation(info);
		if (surfaceReady) {
			initPreview();
		}
	}

	void onPause() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
			previewSize = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (!surfaceReady) {
			surfaceReady = true;
			initPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		stopPreview();
	}

	private void initPreview() {
		if (camera == null) {
			return;
		}
		try {
			camera.setDisplayOrientation(displayOrientation);
			Camera.Parameters parameters = camera.getParameters();
			if (previewSize == null) {
				previewSize = host.getPreviewSize(displayOrientation, getWidth(), getHeight(), parameters);
			}
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			parameters.setRecordingHint(host.getRecordingHint() != CameraHost.RecordingHint.STILL_ONLY);
			camera.setParameters(host.adjustPreviewParameters(parameters));
			camera.setPreviewDisplay(surface.getHolder());
			startPreview();
			requestLayout();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "Could not start the preview", e);
			host.onCameraFail(CameraHost.FailureReason.UNKNOWN);
		}
	}

	private void startPreview() {
		camera.startPreview();
		inPreview = true;
		String focusMode = camera.getParameters().getFocusMode();
		if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)
				|| Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode)) {
			host.autoFocusAvailable();
		} else {
			host.autoFocusUnavailable();
		}
	}

	/**
	 * Starts the preview again with the current parameters, once the surface is there.
	 */
	public void restartPreview() {
		if (camera != null && surfaceReady && !inPreview) {
			startPreview();
		}
	}

	public void stopPreview() {
		if (camera != null && inPreview) {
			camera.stopPreview();
		}
		inPreview = false;
	}

	void autoFocus() {
		if (inPreview) {
			camera.autoFocus(host);
		}
	}

	/**
	 * No checks are made here: a null camera or a level outside the zoom range still yields a
	 * ZoomTransaction, whose go() then skips the zoom or clamps the level to getMaxZoom(). CWAC's
	 * CameraView throws IllegalStateException when there is no camera and IllegalArgumentException
	 * for a level outside 0 to the maximum zoom.
	 */
	ZoomTransaction zoomTo(int level) {
		return (new ZoomTransaction(camera, level));
	}

	void takePicture(final PictureTransaction xact) {
		if (!inPreview) {
			throw new IllegalStateException("Preview is not running; cannot take a picture");
		}
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size size = xact.host.getPictureSize(xact, parameters);
		parameters.setPictureSize(size.width, size.height);
		camera.setParameters(xact.host.adjustPictureParameters(xact, parameters));
		inPreview = false;
		camera.takePicture(xact.host.getShutterCallback(), null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(final byte[] data, Camera c) {
				if (!xact.host.useSingleShotMode()) {
					restartPreview();
				}
				final boolean mirror = frontFacing && xact.host.mirrorFFC();
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (xact.needByteArray) {
							xact.host.saveImage(xact, data);
						}
						if (xact.needBitmap) {
							Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
							if (bitmap != null && mirror) {
								Matrix matrix = new Matrix();
								matrix.preScale(-1, 1);
								Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
										bitmap.getHeight(), matrix, false);
								bitmap.recycle();
								bitmap = mirrored;
							}
							xact.host.saveImage(xact, bitmap);
						}
					}
				}).start();
			}
		});
	}

	/**
	 * The clockwise turn that makes the preview upright on the current display rotation.
	 */
	private int getDisplayOrientation(Camera.CameraInfo info) {
		int degrees = 0;
		switch (((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return ((360 - (info.orientation + degrees) % 360) % 360);
		}
		return ((info.orientation - degrees + 360) % 360);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/**
	 * The surface keeps the preview's aspect ratio: it fills the view and is cropped at the
	 * edges for a full-bleed host, and fits inside the view otherwise.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int childWidth = width;
		int childHeight = height;
		if (previewSize != null && width > 0 && height > 0) {
			boolean portrait = displayOrientation == 90 || displayOrientation == 270;
			int previewWidth = portrait ? previewSize.height : previewSize.width;
			int previewHeight = portrait ? previewSize.width : previewSize.height;
			boolean viewIsWider = width * previewHeight > height * previewWidth;
			if (viewIsWider == host.useFullBleedPreview()) {
				childHeight = previewHeight * width / previewWidth;
			} else {
				childWidth = previewWidth * height / previewHeight;
			}
		}
		int left = (width - childWidth) / 2;
		int top = (height - childHeight) / 2;
		surface.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
		surface.layout(left, top, left + childWidth, top + childHeight);
	}
}
