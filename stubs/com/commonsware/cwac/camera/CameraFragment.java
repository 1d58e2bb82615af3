/*
 * Forwards resume, pause, picture, focus and zoom to the CameraView made in onCreateView, whose
 * host defaults to a SimpleCameraHost.
 */
package com.commonsware.cwac.camera;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the CWAC camera library (not served): a fragment showing a CameraView, opening
 * the camera while resumed and releasing it when paused.
 */
public class CameraFragment extends Fragment {
	protected CameraView cameraView = null;
	private CameraHost host = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		cameraView = new CameraView(getActivity());
		cameraView.setHost(getCameraHost());
		return (cameraView);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (cameraView != null) {
			cameraView.onResume();
		}
	}

	@Override
	public void onPause() {
		if (cameraView != null) {
			cameraView.onPause();
		}
		super.onPause();
	}

	public CameraHost getCameraHost() {
		if (host == null) {
			host = new SimpleCameraHost(getActivity());
		}
		return (host);
	}

	public void setCameraHost(CameraHost host) {
		this.host = host;
	}

	public void takePicture(PictureTransaction xact) {
		cameraView.takePicture(xact);
	}

	public void autoFocus() {
		cameraView.autoFocus();
	}

	public ZoomTransaction zoomTo(int level) {
		return (cameraView.zoomTo(level));
	}
}
