package org.ffmpeg.android;

/**
 * Stand-in for the media description of the ffmpeg controller library (not served): one input or
 * output file of an ffmpeg run and its properties.
 */
public class MediaDesc {
	/** width and height in pixels */
	public int width;
	public int height;
	/** true when the file has an audio stream */
	public boolean c;
	/** video codec of an output, e.g. "copy" */
	public String videoCodec;
	/** audio codec of an output, e.g. "aac" */
	public String audioCodec;
	/** audio bitrate of an output in kbit/s */
	public int audioBitrate;
	/** path of the file */
	public String path;
	/** start, duration and end, in seconds */
	public String startTime;
	public String duration;
	public String o;
	/** video quality (qscale) */
	public String qscale;
}
