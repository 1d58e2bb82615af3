package tv.bellalia;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayer.Provider;

import tv.bellalia.cn.R;
import tv.bellalia.view.ToastCustomed;

/**
 * Base Activity for YouTube players. If initialization fails, a dialog is
 * displayed to try and recover, and initialization is retried through
 * {@link #getYouTubePlayerProvider()} when the dialog returns.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity
        implements OnInitializedListener {
	
	private static final int RECOVERY_DIALOG_REQUEST = 1;

	/**
	 * A recoverable error opens the YouTube recovery dialog. Any other error shows a toast with
	 * the reason.
	 */
	@Override
    public void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            ToastCustomed.makeText(YouTubeFailureRecoveryActivity.this, 
            		String.format(getString(R.string.youtube_error_player), errorReason.toString()), Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Initialization is retried for any result code, including a cancelled dialog, using the
        // provider from the subclass.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization after the recovery dialog returns
        	Global app = (Global)getApplication();
            getYouTubePlayerProvider().initialize(app.YOUTUBE_API_KEY, this);
        }
    }
    
    /**
     * Subclasses return the player view or fragment that is initialized again after recovery.
     */
    protected abstract Provider getYouTubePlayerProvider();
    
}
