/*
 * Shows a grid of social-network thumbnails passed in by Intent, lets the user toggle which ones
 * to use, and forwards the chosen items to the next screen. The small-image, big-image and video
 * URL lists arrive as parallel lists, one index per item. ImageGridAdapter and
 * ImageItemClickListener read these fields and the selection flags directly, and the click
 * listener keeps numSelected in step with the flags. onNextClick then copies the selected
 * big-image URLs and their matching video entries, in grid order, into the next screen's Intent.
 */
package tv.bellalia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import tv.bellalia.cn.R;
import tv.bellalia.view.ToastCustomed;

public class ActivitySocialImages extends ActivityIAPBase{
	public final static String TAG = "ActivitySocialImages";

	public GridView gridview;
	public ImageGridAdapter adapterGrid;
	ArrayList<String> imageUrls,imageUrlsStandard, videoUrls;
	/**
	 * One flag per grid position, sized from the small-image list; index i here refers to index i
	 * of all three URL lists, so those lists must be equally long and aligned.
	 */
	boolean[] imageSelecteds = null;
	public int numSelected = 0;

	TextView select_frame_hint;

	@Override
	public void onPause(){
		super.onPause();

	}
	@Override
	public void onBackPressed() {
	
		finish();
		overridePendingTransition(R.anim.fragment_slide_right_enter,R.anim.fragment_slide_right_exit);
	}
	public void onBackClick(View v){
		onBackPressed();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_images);
		select_frame_hint = (TextView) findViewById(R.id.select_frame_hint);
		UtilsBellaLia.applicationInit(this);

		imageUrls = getIntent().getStringArrayListExtra("social-image-urls-small");
		imageUrlsStandard = getIntent().getStringArrayListExtra("social-image-urls-big");
		videoUrls = getIntent().getStringArrayListExtra("social-video-urls");
		imageSelecteds = new boolean[imageUrls.size()];
		gridview = (GridView) findViewById(R.id.gridview);

		adapterGrid = new ImageGridAdapter(this);
		gridview.setAdapter(adapterGrid);
		gridview.setOnItemClickListener(new ImageItemClickListener(this));
		
	}

	public void onNextClick(View v){
		if(numSelected <= 0){
			ToastCustomed.makeText(this, "Please select at least one photo", Toast.LENGTH_SHORT).show();
		}else{
			ArrayList<String> urls = new ArrayList<String>();
			ArrayList<String> videoUrl = new ArrayList<String>();
			for(int i =0;i<imageUrlsStandard.size();i++){
				if(imageSelecteds[i]){
					urls.add(imageUrlsStandard.get(i));
					// Each selected item adds one entry here too, which may be null, so both
					// extras stay index-aligned for the next screen.
					videoUrl.add(videoUrls.get(i));
				}
			}
			Intent ii = new Intent(this, ActivityMain.class);

			if(Global().isBestBit()){
				ii = new Intent(this, ActivityMainSlideshow.class);
			}
			ii.putStringArrayListExtra("social-image-urls", urls);
			ii.putStringArrayListExtra("social-video-urls", videoUrl);
			startActivity(ii);
			overridePendingTransition(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit);

		}
	}
	
	
	

	
	

}
