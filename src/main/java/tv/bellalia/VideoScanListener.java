/*
 * Receives the media scanner's result for a recorded video and starts processing with the returned
 * Uri; a null Uri, as from a failed scan, starts nothing.
 */
package tv.bellalia;

import android.media.MediaScannerConnection;
import android.net.Uri;

class VideoScanListener implements MediaScannerConnection.MediaScannerConnectionClient{


	final ActivityStart activity;
	VideoScanListener(ActivityStart a){
		activity=a;
	};
	@Override
	public void onMediaScannerConnected() {

	}

	@Override
	public void onScanCompleted(String arg0, Uri uri) {
		if(uri != null){
			activity.startVideoProcessing(uri);	
		}
	}
}
