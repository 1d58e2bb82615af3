/*
 * Fires the holder callbacks from the view's size on each pre-draw; surfaceChanged always reports
 * RGBX_8888 and the view size, where a device honours a format or fixed size set on the holder.
 */
package tv.bellalia.device;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;

/**
 * Device stand-in: the display's surfaces. Once a SurfaceView is in a window and laid out with a size, its holder's
 * callbacks hear surfaceCreated and surfaceChanged, and surfaceDestroyed when it leaves the window, as on a device.
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceView extends org.robolectric.shadows.ShadowSurfaceView {

	@RealObject
	private SurfaceView view;
	private boolean created;
	private int width, height;
	private ViewTreeObserver.OnPreDrawListener sizeListener;

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		if (sizeListener == null) {
			sizeListener = () -> {
				if (view.getWidth() > 0 && view.getHeight() > 0
						&& (!created || view.getWidth() != width || view.getHeight() != height)) {
					width = view.getWidth();
					height = view.getHeight();
					SurfaceHolder holder = getFakeSurfaceHolder();
					for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
						if (!created)
							callback.surfaceCreated(holder);
						callback.surfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
					}
					created = true;
				}
				return true;
			};
			view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					v.getViewTreeObserver().removeOnPreDrawListener(sizeListener);
					if (created) {
						created = false;
						for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks()))
							callback.surfaceDestroyed(getFakeSurfaceHolder());
					}
				}
			});
		}
		view.getViewTreeObserver().addOnPreDrawListener(sizeListener);
	}
}
