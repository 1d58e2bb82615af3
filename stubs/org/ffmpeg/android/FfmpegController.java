package org.ffmpeg.android;

import android.content.Context;
import android.util.Log;

import org.ffmpeg.android.ShellUtils.ShellCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the controller of the ffmpeg controller library (not served). Every job runs the
 * host's ffmpeg / ffprobe (/usr/bin) with ProcessBuilder and hands each output line to the
 * callback. Frames are read from, and scratch files written to, the folder it is made with.
 * Videos are encoded as H.264 (yuv420p, 25 fps) with AAC audio (44.1 kHz stereo), so that the
 * parts of one project can be joined.
 */
public class FfmpegController {
	private static final String TAG = "FfmpegController";
	private static final String FFMPEG = "/usr/bin/ffmpeg";
	private static final String FFPROBE = "/usr/bin/ffprobe";
	private static final String SILENCE = "anullsrc=r=44100:cl=stereo";

	private final File dir;
	/** the ffmpeg process while it runs; destroy() stops the job */
	public Process c;

	public FfmpegController(Context context, File dir) {
		this.dir = dir;
	}

	/** Fills in width, height, has-audio (c) and duration in seconds of in.path. */
	public void a(MediaDesc in) throws IOException, InterruptedException {
		MediaDesc d = probe(in.path);
		in.width = d.width;
		in.height = d.height;
		in.c = d.c;
		in.duration = d.duration;
	}

	/**
	 * Encodes the folder's frames image-%09d.jpg, from startNumber (1 when null), at fps (a number
	 * or a fraction such as "1/2") into out.path: an mp4 without audio, or a GIF when toGif. The
	 * frames keep their own size. A watermark PNG goes to the bottom right corner. out.duration gets
	 * the output duration. The callers pass null for the second and third arguments.
	 */
	public void a(boolean toGif, Object unused1, Object unused2, MediaDesc out, String fps, ShellCallback sc,
			String startNumber, File watermark) throws IOException, InterruptedException {
		List<String> cmd = ffmpeg();
		cmd.addAll(Arrays.asList("-framerate", fps, "-start_number", startNumber != null ? startNumber : "1",
				"-i", new File(dir, "image-%09d.jpg").getPath()));
		String even = "scale=trunc(iw/2)*2:trunc(ih/2)*2";
		if (watermark != null) {
			cmd.addAll(Arrays.asList("-i", watermark.getPath(), "-filter_complex",
					"[0:v]" + even + "[f];[f][1:v]overlay=W-w-10:H-h-10"));
		} else {
			cmd.addAll(Arrays.asList("-vf", even));
		}
		if (!toGif) {
			cmd.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", "-r", "25"));
		}
		cmd.add(out.path);
		run(cmd, sc);
		readBack(out);
	}

	/** Copies the video of in.path to out.path with a silent stereo track added. */
	public void a(MediaDesc in, MediaDesc out, ShellCallback sc) throws IOException, InterruptedException {
		List<String> cmd = ffmpeg();
		cmd.addAll(Arrays.asList("-i", in.path, "-f", "lavfi", "-i", SILENCE, "-map", "0:v", "-map", "1:a",
				"-c:v", "copy", "-c:a", "aac", "-ar", "44100", "-ac", "2", "-shortest", out.path));
		run(cmd, sc);
		readBack(out);
	}

	/**
	 * Re-encodes one video clip in.path to out.path: trimmed from out.startTime for out.duration
	 * seconds when they are set, scaled and padded to out.width x out.height, played at speed
	 * ("0.25x" .. "4x", null for 1x), with the caption at the bottom left in the given font and
	 * size and the watermark at the bottom right. Afterwards out.c tells whether the result has
	 * audio and out.duration is its duration.
	 */
	public void a(MediaDesc in, MediaDesc out, ShellCallback sc, String speed, File watermark, String text, File font,
			float textSize) throws IOException, InterruptedException {
		MediaDesc src = probe(in.path);
		double s = speed == null ? 1 : Double.parseDouble(speed.replace("x", "").trim());
		int w = even(out.width > 0 ? out.width : src.width);
		int h = even(out.height > 0 ? out.height : src.height);
		List<String> cmd = ffmpeg();
		if (out.startTime != null) {
			cmd.addAll(Arrays.asList("-ss", out.startTime));
		}
		if (out.duration != null) {
			cmd.addAll(Arrays.asList("-t", out.duration));
		}
		cmd.addAll(Arrays.asList("-i", in.path));
		String video = "[0:v]scale=" + w + ":" + h + ":force_original_aspect_ratio=decrease,pad=" + w + ":" + h
				+ ":(ow-iw)/2:(oh-ih)/2,setsar=1,setpts=PTS/" + s + ",fps=25";
		if (text != null) {
			File textFile = new File(dir, "caption.txt");
			Files.write(textFile.toPath(), text.getBytes(StandardCharsets.UTF_8));
			video += ",drawtext=" + (font != null && font.exists() ? "fontfile='" + font.getPath() + "':" : "")
					+ "textfile='" + textFile.getPath() + "':expansion=none:fontsize=" + (int) textSize
					+ ":fontcolor=white:shadowcolor=black:shadowx=2:shadowy=1:x=10:y=h-th-10";
		}
		String graph;
		if (watermark != null) {
			cmd.addAll(Arrays.asList("-i", watermark.getPath()));
			graph = video + "[t];[t][1:v]overlay=W-w-10:H-h-10[v]";
		} else {
			graph = video + "[v]";
		}
		if (src.c) {
			graph += ";[0:a]" + atempo(s) + "aresample=44100,aformat=channel_layouts=stereo[a]";
		}
		cmd.addAll(Arrays.asList("-filter_complex", graph, "-map", "[v]"));
		if (src.c) {
			cmd.addAll(Arrays.asList("-map", "[a]", "-c:a", "aac"));
		}
		cmd.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", "-r", "25", out.path));
		run(cmd, sc);
		readBack(out);
	}

	/** Joins the videos listed in the concat list ("file '<path>'" lines) into out.path, at out.width x out.height. */
	public void b(MediaDesc out, String concatListPath, ShellCallback sc) throws IOException, InterruptedException {
		concat(out, concatListPath, sc);
	}

	/** Joins the videos listed in the concat list ("file '<path>'" lines) into out.path, at the first one's size. */
	public void a(MediaDesc out, String concatListPath, ShellCallback sc) throws IOException, InterruptedException {
		concat(out, concatListPath, sc);
	}

	/** Mixes the audio of in1 and in2 at the given volumes into out.path, cut to out.duration seconds when set. */
	public void a(MediaDesc in1, String volume1, MediaDesc in2, String volume2, MediaDesc out, ShellCallback sc)
			throws IOException, InterruptedException {
		List<String> cmd = ffmpeg();
		cmd.addAll(Arrays.asList("-i", in1.path, "-i", in2.path, "-filter_complex", "[0:a]volume=" + volume1 + "[a0];[1:a]volume="
				+ volume2 + "[a1];[a0][a1]amix=inputs=2:duration=longest:dropout_transition=0:normalize=0"));
		addLength(cmd, out);
		cmd.addAll(Arrays.asList("-c:a", "aac", out.path));
		run(cmd, sc);
	}

	/**
	 * Fades the audio of in.path out at every start time of times and back in at the following end
	 * time (pairs in seconds), each fade taking fadeSeconds, into out.path cut to out.duration seconds.
	 */
	public void a(MediaDesc in, MediaDesc out, ArrayList<Integer> times, String fadeSeconds, ShellCallback sc)
			throws IOException, InterruptedException {
		String gain = "1";
		for (int i = 0; i + 1 < times.size(); i += 2) {
			String d = fadeSeconds;
			gain += "*clip(max((" + times.get(i) + "+" + d + "-t)/" + d + ",(t-" + times.get(i + 1) + "+" + d + ")/" + d + "),0,1)";
		}
		List<String> cmd = ffmpeg();
		cmd.addAll(Arrays.asList("-i", in.path, "-af", "volume=eval=frame:volume='" + gain + "'"));
		addLength(cmd, out);
		cmd.addAll(Arrays.asList("-c:a", "aac", out.path));
		run(cmd, sc);
	}

	/**
	 * Lays the audio of audio.path under the video of video.path into out.path, as long as the
	 * video, with the video codec out.videoCodec, audio codec out.audioCodec at out.audioBitrate
	 * kbit/s. With an ending the audio fades out over its last 3 seconds.
	 */
	public void a(MediaDesc video, MediaDesc audio, MediaDesc out, ShellCallback sc, boolean hasEnding) throws IOException, InterruptedException {
		MediaDesc v = probe(video.path);
		double length = v.duration != null ? Double.parseDouble(v.duration) : 0;
		List<String> cmd = ffmpeg();
		cmd.addAll(Arrays.asList("-i", video.path, "-i", audio.path, "-map", "0:v:0", "-map", "1:a:0",
				"-c:v", out.videoCodec != null ? out.videoCodec : "libx264", "-c:a", out.audioCodec != null ? out.audioCodec : "aac"));
		if (out.audioBitrate > 0) {
			cmd.addAll(Arrays.asList("-b:a", out.audioBitrate + "k"));
		}
		if (hasEnding && length > 3) {
			cmd.addAll(Arrays.asList("-af", "afade=t=out:st=" + (length - 3) + ":d=3"));
		}
		if (length > 0) {
			cmd.addAll(Arrays.asList("-t", "" + length));
		}
		cmd.add(out.path);
		run(cmd, sc);
	}

	/**
	 * Extracts frames of in.path at rate frames a second (unit words are ignored), at most
	 * in.width x in.height, into the folder as prefix%09d.jpg. The callers pass null for the last argument.
	 */
	public void a(MediaDesc in, String rate, ShellCallback sc, String prefix, Object unused)
			throws IOException, InterruptedException {
		String fps = rate.replaceAll("[^0-9./]", "");
		List<String> cmd = ffmpeg();
		cmd.addAll(Arrays.asList("-i", in.path, "-vf", "fps=" + fps + ",scale=" + in.width + ":" + in.height
				+ ":force_original_aspect_ratio=decrease", "-q:v", "2", new File(dir, prefix + "%09d.jpg").getPath()));
		run(cmd, sc);
	}

	private void concat(MediaDesc out, String concatListPath, ShellCallback sc) throws IOException, InterruptedException {
		List<MediaDesc> parts = new ArrayList<MediaDesc>();
		for (String line : Files.readAllLines(new File(concatListPath).toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.startsWith("file '") && line.endsWith("'")) {
				parts.add(probe(line.substring(6, line.length() - 1)));
			}
		}
		if (parts.isEmpty()) {
			return;
		}
		int w = even(out.width > 0 ? out.width : parts.get(0).width);
		int h = even(out.height > 0 ? out.height : parts.get(0).height);
		boolean audio = false;
		for (MediaDesc p : parts) {
			audio |= p.c;
		}
		List<String> cmd = ffmpeg();
		for (MediaDesc p : parts) {
			cmd.addAll(Arrays.asList("-i", p.path));
		}
		StringBuilder graph = new StringBuilder();
		StringBuilder joined = new StringBuilder();
		int silent = parts.size();
		for (int i = 0; i < parts.size(); i++) {
			graph.append("[" + i + ":v]scale=" + w + ":" + h + ":force_original_aspect_ratio=decrease,pad=" + w + ":" + h
					+ ":(ow-iw)/2:(oh-ih)/2,setsar=1,fps=25[v" + i + "];");
			joined.append("[v" + i + "]");
			if (audio) {
				String source = i + ":a";
				if (!parts.get(i).c) {
					// a part without sound gets silence of its own length
					cmd.addAll(Arrays.asList("-f", "lavfi", "-t", parts.get(i).duration != null ? parts.get(i).duration : "0", "-i", SILENCE));
					source = (silent++) + ":a";
				}
				graph.append("[" + source + "]aresample=44100,aformat=channel_layouts=stereo[a" + i + "];");
				joined.append("[a" + i + "]");
			}
		}
		graph.append(joined).append("concat=n=" + parts.size() + ":v=1:a=" + (audio ? 1 : 0) + "[v]" + (audio ? "[a]" : ""));
		cmd.addAll(Arrays.asList("-filter_complex", graph.toString(), "-map", "[v]"));
		if (audio) {
			cmd.addAll(Arrays.asList("-map", "[a]", "-c:a", "aac"));
		}
		cmd.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", "-r", "25", out.path));
		run(cmd, sc);
		readBack(out);
	}

	/** Sets has-audio and duration of an output that was written. */
	private void readBack(MediaDesc out) throws IOException, InterruptedException {
		if (new File(out.path).exists()) {
			MediaDesc d = probe(out.path);
			out.c = d.c;
			if (d.duration != null) {
				out.duration = d.duration;
			}
		}
	}

	private MediaDesc probe(String path) throws IOException, InterruptedException {
		Process p = new ProcessBuilder(FFPROBE, "-v", "error", "-show_entries",
				"stream=codec_type,width,height:format=duration", "-of", "default=nw=1", path).redirectErrorStream(true).start();
		MediaDesc d = new MediaDesc();
		d.path = path;
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
		String line;
		while ((line = r.readLine()) != null) {
			String value = line.substring(line.indexOf('=') + 1);
			if (line.startsWith("width=") && d.width == 0 && !value.equals("N/A")) {
				d.width = Integer.parseInt(value);
			} else if (line.startsWith("height=") && d.height == 0 && !value.equals("N/A")) {
				d.height = Integer.parseInt(value);
			} else if (line.equals("codec_type=audio")) {
				d.c = true;
			} else if (line.startsWith("duration=") && !value.equals("N/A")) {
				d.duration = value;
			}
		}
		p.waitFor();
		return d;
	}

	private List<String> ffmpeg() {
		return new ArrayList<String>(Arrays.asList(FFMPEG, "-y", "-nostdin", "-hide_banner"));
	}

	private void run(List<String> cmd, ShellCallback sc) throws IOException, InterruptedException {
		Log.i(TAG, String.join(" ", cmd));
		c = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
		String line;
		String last = null;
		while ((line = r.readLine()) != null) {
			last = line;
			if (sc != null) {
				sc.shellOut(line);
			}
		}
		int exit = c.waitFor();
		if (exit != 0) {
			Log.w(TAG, "ffmpeg exited with " + exit + ": " + last);
		}
	}

	private static void addLength(List<String> cmd, MediaDesc out) {
		if (out.duration != null) {
			cmd.addAll(Arrays.asList("-t", out.duration));
		}
	}

	private static int even(int size) {
		return size - size % 2;
	}

	/** atempo takes 0.5 .. 100, so slower speeds are chained. */
	private static String atempo(double speed) {
		String chain = "";
		while (speed < 0.5) {
			chain += "atempo=0.5,";
			speed /= 0.5;
		}
		return speed == 1 ? chain : chain + "atempo=" + speed + ",";
	}
}
