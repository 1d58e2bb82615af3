package tv.bellalia;

import android.view.View;

class PagerClickListener implements View.OnClickListener {
	
	final ImagePagerAdapter adapter;
	/**
	 * Fixed when the page is built and compared against the current count on each click.
	 */
	final int position;
	
	PagerClickListener(ImagePagerAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		// only the last slide reacts: start a project on the start screen, otherwise hide the slides
		if(position == adapter.getCount()-1) {
			// Passes null as the view argument.
			if(adapter.activity instanceof ActivityAtStart)
				adapter.activity.onCreateProjectClick(null);
			else
				adapter.activity.slidepager.setVisibility(View.GONE);
		}
	}
}
