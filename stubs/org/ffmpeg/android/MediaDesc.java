package org.ffmpeg.android;

/**
 * Stand-in for the media description of the ffmpeg controller library (not served): one input or
 * output file of an ffmpeg run and its properties.
 */
public class MediaDesc {
	/** width and height in pixels */
	public int a;
	public int b;
	/** true when the file has an audio stream */
	public boolean c;
	/** video codec of an output, e.g. "copy" */
	public String d;
	/** audio codec of an output, e.g. "aac" */
	public String g;
	/** audio bitrate of an output in kbit/s */
	public int i;
	/** path of the file */
	public String k;
	/** start, duration and end, in seconds */
	public String m;
	public String n;
	public String o;
	/** video quality (qscale) */
	public String p;
}
