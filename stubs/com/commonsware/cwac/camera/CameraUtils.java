package com.commonsware.cwac.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Stand-in for the CWAC camera library (not served): size and mode choices made from the
 * camera's supported values.
 */
public class CameraUtils {

	/**
	 * The supported preview size whose aspect ratio is nearest to width / height (sides swapped
	 * for a portrait display orientation); among equal ratios the larger size wins.
	 */
	public static Camera.Size getBestAspectPreviewSize(int displayOrientation, int width, int height,
			Camera.Parameters parameters) {
		double targetRatio = (displayOrientation == 90 || displayOrientation == 270)
				? (double) height / width : (double) width / height;
		Camera.Size best = null;
		double bestDiff = Double.MAX_VALUE;
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			double diff = Math.abs((double) size.width / size.height - targetRatio);
			if (best == null || diff < bestDiff - 0.001
					|| (Math.abs(diff - bestDiff) <= 0.001 && size.width * size.height > best.width * best.height)) {
				best = size;
				bestDiff = diff;
			}
		}
		return (best);
	}

	/**
	 * The first of the wanted flash modes that the camera supports, or null.
	 */
	public static String findBestFlashModeMatch(Camera.Parameters parameters, String... modes) {
		List<String> supported = parameters.getSupportedFlashModes();
		if (supported != null) {
			for (String mode : modes) {
				if (supported.contains(mode)) {
					return (mode);
				}
			}
		}
		return (null);
	}

	/**
	 * The supported picture size with the most pixels.
	 */
	public static Camera.Size getLargestPictureSize(CameraHost host, Camera.Parameters parameters) {
		Camera.Size result = null;
		for (Camera.Size size : parameters.getSupportedPictureSizes()) {
			if (result == null || size.width * size.height > result.width * result.height) {
				result = size;
			}
		}
		return (result);
	}
}
