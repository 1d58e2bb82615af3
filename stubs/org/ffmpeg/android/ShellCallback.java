package org.ffmpeg.android;

/**
 * Stand-in for the output callback of the ffmpeg controller library (not served): receives every
 * line ffmpeg writes while it runs.
 */
public interface ShellCallback {
	void shellOut(String line);
}
