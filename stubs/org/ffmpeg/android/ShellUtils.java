package org.ffmpeg.android;

/**
 * Stand-in for the shell helpers of the ffmpeg controller library (not served): only their output
 * callback.
 */
public class ShellUtils {

	/** Receives every line ffmpeg writes while it runs. */
	public interface ShellCallback {
		void shellOut(String line);
	}
}
