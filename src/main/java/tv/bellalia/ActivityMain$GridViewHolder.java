package tv.bellalia;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a grid cell's child views so reused cells skip findViewById.
 */
class ActivityMain$GridViewHolder {

	ImageView imageView;
	TextView frameNumber;
	View selected_mask;
	View video_mask;
	View transition;
	View edit;
	View text_on_photo;
}
