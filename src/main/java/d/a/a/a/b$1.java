/*
 * Relays each of the seven Application activity lifecycle callbacks unchanged to the c_2 it was
 * built with.
 */
package d.a.a.a;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Forwards each activity lifecycle callback to callbacks. Created and save-state use the two-argument
 * overloads, started and resumed the one-argument a and b.
 */
class b$1 implements Application.ActivityLifecycleCallbacks {
    final c_2 callbacks;
    final b_2 owner;

    /**
     * The callbacks target is final and set once here, so every event goes to the same object.
     */
    b$1(b_2 owner, c_2 callbacks) {
        this.owner = owner;
        this.callbacks = callbacks;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        callbacks.a(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        callbacks.a(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        callbacks.b(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Paused, stopped and destroyed go to c, d and e, so the single-argument forwards run from
        // a to e in lifecycle order.
        callbacks.c(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        callbacks.d(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        callbacks.b(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        callbacks.e(activity);
    }
}
