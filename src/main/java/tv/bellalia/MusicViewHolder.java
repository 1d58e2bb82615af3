/*
 * Holds one row's child views so rebinding skips findViewById.
 */
package tv.bellalia;

import android.widget.ImageView;
import android.widget.TextView;

class MusicViewHolder{
	TextView duration;
	ImageView image;
	TextView text;
	TextView title;
	ImageView download;
	ImageView play;
}
