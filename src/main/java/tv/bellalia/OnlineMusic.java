/*
 * Holds one catalogue track, keeping each field as the string received except duration, which is
 * converted to milliseconds and preformatted as text.
 */
package tv.bellalia;

import java.util.concurrent.TimeUnit;

class OnlineMusic{
	String musicid;
	String title;
	long duration;
	String durationText;
	String permalink_url;
	String artwork_url;
	String stream_url;
	String download_url;
	String username;
	String original_content_size;
	String original_format;
	
	public OnlineMusic(String musicid_, String title_, String duration_, String permalink_url_, String artwork_url_, String stream_url_, String download_url_, String username_, String original_content_size_, String original_format_) {
		super();
		this.musicid=musicid_;
		this.title = title_;
		
		// duration is either "minutes:seconds" or milliseconds
		if (duration_.contains(":")){
			int minutes = Integer.parseInt(duration_.substring(0,duration_.indexOf(":")));
			int seconds = Integer.parseInt(duration_.substring(duration_.indexOf(":")+1));
			// E.g. "3:25" gives (3*60+25)*1000 = 205,000 ms; non-numeric parts throw
			// NumberFormatException to the caller.
			duration = (minutes*60+seconds)*1000; 
		}
		else{
			duration = Long.parseLong(duration_);
		}
		
		// Shown as hours:minutes:seconds: 205,000 ms becomes "00:03:25" and 3,725,000 becomes
		// "01:02:05".
		durationText = 
                	String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(duration),
                    TimeUnit.MILLISECONDS.toMinutes(duration) % 60,
                    TimeUnit.MILLISECONDS.toSeconds(duration) % 60);
		
		this.permalink_url = permalink_url_;
		this.artwork_url = artwork_url_;
		this.stream_url = stream_url_;
		this.download_url = download_url_;
		this.username=username_;
		this.original_content_size=original_content_size_;
		this.original_format=original_format_;
	}
}
