package tv.bellalia;

/**
 * The editor screen as the purchase code reaches it, through mEditorService while one is open.
 * Nothing in the app starts it, so mEditorService stays null.
 */
public class ActivityEditor extends ActivityIAPBase {
	public static ActivityEditor mEditorService = null;
	public boolean drawnOnPhotoEnable = false;

	/**
	 * The editor holds no mp3 list here, so a pro purchase leaves nothing to clear.
	 */
	public void clearMp3ListIfNeededInProduct() {
	}
}
