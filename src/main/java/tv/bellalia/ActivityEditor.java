package tv.bellalia;

import android.os.Bundle;

/**
 * The editor screen as the purchase code reaches it, through mEditorService while it is open.
 * Nothing in the app starts it.
 */
public class ActivityEditor extends ActivityIAPBase {
	public static ActivityEditor mEditorService = null;
	public boolean drawnOnPhotoEnable = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEditorService = this;
		drawnOnPhotoEnable = Global().hasDrawOnPhotos;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mEditorService == this) {
			mEditorService = null;
		}
	}

	/**
	 * The editor holds no mp3 list here, so a pro purchase leaves nothing to clear.
	 */
	public void clearMp3ListIfNeededInProduct() {
	}
}
