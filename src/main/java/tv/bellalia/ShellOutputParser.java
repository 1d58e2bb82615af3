package tv.bellalia;

import com.gallezo.CombineFramesToMovieTask;

import org.ffmpeg.android.ShellUtils.ShellCallback;

/**
 * Reads the lines ffmpeg prints while it runs: keeps the input length from the "Duration:" line
 * and passes every line on to the task that started ffmpeg, which turns it into progress.
 */
public class ShellOutputParser implements ShellCallback {

	/**
	 * Length of the input in seconds, 0 until ffmpeg has printed it.
	 */
	public double duration = 0;

	private TaskCombineFramesToMovie combineTask;
	private TaskExtractFrames extractTask;
	private CombineFramesToMovieTask comicTask;

	public ShellOutputParser() {
	}

	public ShellOutputParser(TaskCombineFramesToMovie task) {
		combineTask = task;
	}

	public ShellOutputParser(TaskExtractFrames task) {
		extractTask = task;
	}

	public ShellOutputParser(CombineFramesToMovieTask task) {
		comicTask = task;
	}

	@Override
	public void shellOut(String line) {
		// e.g. "  Duration: 00:01:02.50, start: 0.000000, bitrate: 1205 kb/s"
		if (line.trim().startsWith("Duration:")) {
			String[] time = line.substring(line.indexOf("Duration:") + 9, line.indexOf(',') > 0 ? line.indexOf(',') : line.length()).trim().split(":");
			if (time.length == 3) {
				try {
					duration = Double.parseDouble(time[0]) * 3600 + Double.parseDouble(time[1]) * 60 + Double.parseDouble(time[2]);
				} catch (NumberFormatException e) {
					// "Duration: N/A" of a still image
				}
			}
		}
		if (combineTask != null) {
			combineTask.update(line);
		}
		if (extractTask != null) {
			extractTask.update();
		}
		// the comic task reads only status lines with a full "time=h:mm:ss.xx"
		if (comicTask != null && line.matches(".*time=\\d+:\\d+:[\\d.]+ .*bitrate.*")) {
			comicTask.parseEncodingTime(line);
		}
	}
}
