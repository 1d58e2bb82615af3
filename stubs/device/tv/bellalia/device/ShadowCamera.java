package tv.bellalia.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayOutputStream;

/**
 * Device stand-in: the phone's cameras, over Robolectric's ShadowCamera. The phone has a back and a front camera;
 * autofocus ends (in focus) and calls its callback; takePicture calls the shutter callback and hands a JPEG of the
 * chosen picture size to the JPEG callback. What the picture shows is plain: one colour that changes with each shot,
 * and the shot's number.
 */
@Implements(Camera.class)
public class ShadowCamera extends org.robolectric.shadows.ShadowCamera {

	private static int shots;

	@RealObject
	private Camera camera;
	private final Handler events = new Handler(Looper.getMainLooper());

	private static void installCameras() {
		if (org.robolectric.shadows.ShadowCamera.getNumberOfCameras() == 0) {
			Camera.CameraInfo back = new Camera.CameraInfo();
			back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
			back.orientation = 90;
			back.canDisableShutterSound = true;
			addCameraInfo(0, back);
			Camera.CameraInfo front = new Camera.CameraInfo();
			front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
			front.orientation = 270;
			front.canDisableShutterSound = true;
			addCameraInfo(1, front);
		}
	}

	@Implementation
	protected static int getNumberOfCameras() {
		installCameras();
		return org.robolectric.shadows.ShadowCamera.getNumberOfCameras();
	}

	@Implementation
	protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
		installCameras();
		org.robolectric.shadows.ShadowCamera.getCameraInfo(cameraId, info);
	}

	@Override
	@Implementation
	protected void autoFocus(Camera.AutoFocusCallback callback) {
		super.autoFocus(callback);
		events.post(() -> {
			if (hasRequestedAutoFocus())
				invokeAutoFocusCallback(true, camera);
		});
	}

	@Override
	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		takePicture(shutter, raw, null, jpeg);
	}

	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
			final Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
		final Camera.Size size = getParameters().getPictureSize();
		final int shot = ++shots;
		events.post(() -> {
			if (shutter != null)
				shutter.onShutter();
			if (raw != null)
				raw.onPictureTaken(null, camera);
			if (postview != null)
				postview.onPictureTaken(null, camera);
			if (jpeg != null)
				jpeg.onPictureTaken(picture(size.width, size.height, shot), camera);
		});
	}

	/** A JPEG of the given size: a colour of its own for each shot, with the shot's number. */
	private static byte[] picture(int width, int height, int shot) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.HSVToColor(new float[] { (shot * 47) % 360, 0.6f, 0.9f }));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(height / 4f);
		canvas.drawText(String.valueOf(shot), width / 10f, height / 2f, paint);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		bitmap.recycle();
		return out.toByteArray();
	}
}
