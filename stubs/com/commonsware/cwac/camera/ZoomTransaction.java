package com.commonsware.cwac.camera;

import android.hardware.Camera;

/**
 * Stand-in for the CWAC camera library (not served): a zoom request on the open camera, with a
 * callback run once the new zoom level is set.
 */
public class ZoomTransaction {
	private final Camera camera;
	private final int level;
	private Runnable onComplete = null;

	ZoomTransaction(Camera camera, int level) {
		this.camera = camera;
		this.level = level;
	}

	public ZoomTransaction onComplete(Runnable onComplete) {
		this.onComplete = onComplete;
		return (this);
	}

	public void go() {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.isZoomSupported()) {
				parameters.setZoom(Math.min(level, parameters.getMaxZoom()));
				camera.setParameters(parameters);
			}
		}
		if (onComplete != null) {
			onComplete.run();
		}
	}
}
