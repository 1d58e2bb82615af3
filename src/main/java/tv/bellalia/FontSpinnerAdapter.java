/*
 * Shows each spinner row, both collapsed and in the drop-down, as a single image whose drawable id
 * comes from the "Image" entry of that row's map. The data list goes to SimpleAdapter and is also
 * kept here, so getView can read rows by position. The static arrays are a parallel font table for
 * callers to index.
 */
package tv.bellalia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.SpinnerAdapter;

import java.util.List;
import java.util.Map;

import tv.bellalia.cn.R;

@SuppressWarnings("unchecked")
public class FontSpinnerAdapter extends SimpleAdapter implements SpinnerAdapter {
	
	LayoutInflater mInflater;
	/**
	 * Kept alongside SimpleAdapter's copy because getView reads rows straight from it by position.
	 */
	private List<? extends Map<String, ?>> objects;
	
	/**
	 * Index i in fontTexts, fontFileNames and fontImages names the same font, so all three hold 16
	 * entries in one order; for example, index 0 pairs "Cabin Sketch", "CabinSketch-Regular.ttf"
	 * and font_cabin_sketch.
	 */
	static String[] fontTexts = {"Cabin Sketch", "Chewy", "Oswald",
			"Iceland", "Love Ya Like A Sister", "Playball", "Sansita One", "Gabriela",
			"Pacifico", "Dancing Script", "Anton", "Nunito", "Indie Flower", "Varela Round",
			"Lobster", "Roboto"};
	static String[] fontFileNames = {"CabinSketch-Regular.ttf", "Chewy.ttf",
			"Oswald-Regular.ttf", "Iceland-Regular.ttf", "LoveYaLikeASister.ttf",
			"Playball-Regular.ttf", "SansitaOne.ttf", "Gabriela-Regular.ttf",
			"Pacifico.ttf", "DancingScript-Regular.ttf", "Anton.ttf", "Nunito-Regular.ttf", 
			"IndieFlower.ttf", "VarelaRound-Regular.ttf", "Lobster.ttf", "Roboto-Regular.ttf"};
	static int[] fontImages = {R.drawable.font_cabin_sketch, R.drawable.font_chewy,
			R.drawable.font_oswald, R.drawable.font_iceland, R.drawable.font_love_ya_like_a_sister,
			R.drawable.font_playball, R.drawable.font_sansita_one, R.drawable.font_gabriela,
			R.drawable.font_pacifico, R.drawable.font_dancing_script, R.drawable.font_anton,
			R.drawable.font_nunito, R.drawable.font_indie_flower, R.drawable.font_varela_round,
			R.drawable.font_lobster, R.drawable.font_roboto
	};
	
	public FontSpinnerAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		objects = data;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The drop-down list uses the same row view as the collapsed spinner.
		return getView(position, convertView, parent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when there is no recycled view to reuse.
			convertView = mInflater.inflate(R.layout.spinner_fonts, null);
		}
		// Rows always use spinner_fonts and its font_image view, whatever resource and ids were
		// passed to the constructor.
		ImageView fontImageView = (ImageView) convertView.findViewById(R.id.font_image);
		// Each row map must hold an Integer under "Image"; if the key is missing, unboxing the
		// null throws NullPointerException.
		Map<String, Integer> obj =(Map<String, Integer>)objects.get(position);
		fontImageView.setImageResource(obj.get("Image"));

		return convertView;
	}
		
}
