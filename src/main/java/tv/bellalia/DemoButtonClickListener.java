/*
 * Forwards a click to the activity behind the owning dialog listener, which starts the demo video.
 */
package tv.bellalia;

import android.view.View;

class DemoButtonClickListener implements View.OnClickListener {
	
	final DialogShowListener owner;
	
	DemoButtonClickListener(DialogShowListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.activity.watchDemoVideo();
	}
}
