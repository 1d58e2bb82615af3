package d.a.a.a;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Forwards each activity lifecycle callback to a. Created and save-state use the two-argument
 * overloads, started and resumed the one-argument a and b.
 */
class b$1 implements Application.ActivityLifecycleCallbacks {
    final c_2 a;
    final b_2 b;

    b$1(b_2 owner, c_2 callbacks) {
        this.b = owner;
        this.a = callbacks;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        a.a(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        a.a(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        a.b(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        a.c(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        a.d(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        a.b(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        a.e(activity);
    }
}
