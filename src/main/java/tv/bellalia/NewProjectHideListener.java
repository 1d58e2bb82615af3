/*
 * Hides the new-project panel once its fade-out animation finishes, so it no longer takes space or
 * receives touches.
 */
package tv.bellalia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class NewProjectHideListener extends AnimatorListenerAdapter{
	final ActivityStart activity;
	NewProjectHideListener(ActivityStart a){
		activity = a;
	};
	@Override
	public void onAnimationEnd(Animator animation) {
		activity.newProject.setVisibility(View.GONE);
	}
}
