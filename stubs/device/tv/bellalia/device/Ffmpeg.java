package tv.bellalia.device;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Device stand-in: the phone's media engine (decoders and encoders), done by Debian's ffmpeg and ffprobe, for the
 * media device stand-ins in this package.
 */
final class Ffmpeg {

	private Ffmpeg() {
	}

	/** What ffprobe tells of a media file. */
	static final class Probe {
		int width, height;
		long durationMs;
		boolean hasVideo, hasAudio;
	}

	/** Runs ffmpeg or ffprobe with the given arguments and gives back what it writes; fails on a non-zero exit. */
	static byte[] run(String... command) throws IOException {
		List<String> cmd = new ArrayList<>(Arrays.asList(command));
		if (cmd.get(0).equals("ffmpeg"))
			cmd.add(1, "-nostdin");
		cmd.set(0, "/usr/bin/" + cmd.get(0));
		Process process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = process.getInputStream()) {
			in.transferTo(out);
			if (process.waitFor() != 0)
				throw new IOException(cmd.get(0) + " failed: " + String.join(" ", command));
		} catch (InterruptedException e) {
			process.destroy();
			throw new IOException(e);
		}
		return out.toByteArray();
	}

	static Probe probe(File file) throws IOException {
		String text = new String(run("ffprobe", "-v", "error", "-show_entries",
				"stream=codec_type,width,height:format=duration", "-of", "default=nw=1", file.getAbsolutePath()));
		Probe probe = new Probe();
		for (String line : text.split("\n")) {
			String value = line.substring(line.indexOf('=') + 1).trim();
			if (line.equals("codec_type=video"))
				probe.hasVideo = true;
			else if (line.equals("codec_type=audio"))
				probe.hasAudio = true;
			else if (line.startsWith("width=") && probe.width == 0 && !value.equals("N/A"))
				probe.width = Integer.parseInt(value);
			else if (line.startsWith("height=") && probe.height == 0 && !value.equals("N/A"))
				probe.height = Integer.parseInt(value);
			else if (line.startsWith("duration=") && !value.equals("N/A"))
				probe.durationMs = Math.round(Double.parseDouble(value) * 1000);
		}
		if (!probe.hasVideo && !probe.hasAudio)
			throw new IOException("no media in " + file);
		return probe;
	}

	/** The video frame at the given time as PNG bytes, scaled to width x height unless they are 0; null past the end. */
	static byte[] frame(File file, long timeUs, int width, int height) throws IOException {
		List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-ss",
				String.format(java.util.Locale.US, "%.3f", Math.max(0, timeUs) / 1e6), "-i", file.getAbsolutePath(),
				"-frames:v", "1"));
		if (width > 0 && height > 0)
			cmd.addAll(Arrays.asList("-vf", "scale=" + width + ":" + height));
		cmd.addAll(Arrays.asList("-f", "image2pipe", "-vcodec", "png", "-"));
		byte[] png = run(cmd.toArray(new String[0]));
		return png.length == 0 ? null : png;
	}

	/** The file behind a path or a file:// or MediaStore content:// uri, or null when there is none. */
	static File fileOf(Context context, String pathOrUri) {
		if (pathOrUri == null)
			return null;
		Uri uri = Uri.parse(pathOrUri);
		String path = pathOrUri;
		if ("file".equals(uri.getScheme())) {
			path = uri.getPath();
		} else if ("content".equals(uri.getScheme()) && context != null) {
			path = null;
			try (Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					null, null, null)) {
				if (cursor != null && cursor.moveToFirst())
					path = cursor.getString(0);
			} catch (RuntimeException e) {
				return null;
			}
		} else if (uri.getScheme() != null) {
			return null;
		}
		File file = path == null ? null : new File(path);
		return file != null && file.isFile() ? file : null;
	}

	/** Copies what a stream's server (http or https) sends, asked with the given headers, to a temporary file. */
	static File download(String url, Map<String, String> headers) throws IOException {
		File copy = File.createTempFile("media", ".bin");
		copy.deleteOnExit();
		URLConnection connection = new URL(url).openConnection();
		if (headers != null)
			headers.forEach(connection::setRequestProperty);
		try (InputStream in = connection.getInputStream()) {
			Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return copy;
	}

	/** Copies the given part of an open file (an asset, for example) to a temporary file, as the decoder reads it. */
	static File copyOf(FileDescriptor fd, long offset, long length) throws IOException {
		File copy = File.createTempFile("media", ".bin");
		copy.deleteOnExit();
		FileChannel in = new FileInputStream(fd).getChannel();
		try (FileChannel out = new FileOutputStream(copy).getChannel()) {
			long size = Math.min(length, in.size() - offset);
			for (long done = 0; done < size;)
				done += in.transferTo(offset + done, size - done, out);
		}
		return copy;
	}
}
