/*
 * Caches one grid cell's image, selection mask and video badge views.
 */
package tv.bellalia;

import android.view.View;
import android.widget.ImageView;

class GridViewHolder{
	ImageView imageView;
	View mask,video_mask;
}
