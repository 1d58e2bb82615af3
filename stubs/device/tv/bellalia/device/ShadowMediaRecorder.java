package tv.bellalia.device;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Device stand-in: the phone's microphone and audio encoder, over Robolectric's ShadowMediaRecorder. On stop, the
 * output file (or descriptor) gets an audio recording as long as the time between start and stop, in the asked
 * container and encoder (written by Debian's ffmpeg; what the microphone heard is a plain tone). AMR, which this
 * ffmpeg cannot encode, is recorded as AAC.
 */
@Implements(MediaRecorder.class)
public class ShadowMediaRecorder extends org.robolectric.shadows.ShadowMediaRecorder {

	private long startedAt;

	@Override
	@Implementation
	protected void start() {
		super.start();
		startedAt = SystemClock.uptimeMillis();
	}

	@Override
	@Implementation
	protected void stop() {
		super.stop();
		long length = SystemClock.uptimeMillis() - startedAt;
		if ("/dev/null".equals(getOutputPath()))
			return;
		try {
			File out = File.createTempFile("recording", "." + container());
			try {
				Ffmpeg.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", String.format(Locale.US,
						"sine=frequency=440:sample_rate=%d:duration=%.3f",
						getAudioSamplingRate() > 0 ? getAudioSamplingRate() : 44100, length / 1000.0),
						"-ac", String.valueOf(getAudioChannels() > 0 ? getAudioChannels() : 1), "-c:a", encoder(),
						"-f", container(), out.getAbsolutePath());
				if (getOutputPath() != null) {
					Files.copy(out.toPath(), new File(getOutputPath()).toPath(),
							java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				} else if (getOutputFileDescriptor() != null) {
					Files.copy(out.toPath(), new FileOutputStream(getOutputFileDescriptor())); // the app closes it
				}
			} finally {
				out.delete();
			}
		} catch (IOException e) {
			Log.e("MediaRecorder", "cannot write the recording", e);
			throw new RuntimeException("stop failed", e);
		}
	}

	private String container() {
		switch (getOutputFormat()) {
		case MediaRecorder.OutputFormat.MPEG_4:
			return "mp4";
		case MediaRecorder.OutputFormat.AAC_ADTS:
		case MediaRecorder.OutputFormat.AMR_NB:
		case MediaRecorder.OutputFormat.AMR_WB:
			return "adts";
		case MediaRecorder.OutputFormat.OGG:
			return "ogg";
		case MediaRecorder.OutputFormat.WEBM:
			return "webm";
		default:
			return "3gp";
		}
	}

	private String encoder() {
		switch (getAudioEncoder()) {
		case MediaRecorder.AudioEncoder.VORBIS:
			return "libvorbis";
		case MediaRecorder.AudioEncoder.OPUS:
			return "libopus";
		default:
			return "aac";
		}
	}
}
