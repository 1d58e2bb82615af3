package tv.bellalia;

import android.os.Bundle;

import tv.bellalia.cn.R;

/**
 * The intro slides. The last slide, the start button and back all go on to ActivityCreateProject.
 */
public class ActivityAtStart extends ActivityIAPBase {
	public static final String TAG = "ActivityAtStart";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_at_start);
		showIntroSlides();
	}
}
