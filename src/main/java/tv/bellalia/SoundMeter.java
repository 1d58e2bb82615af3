package tv.bellalia;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

/**
 * Microphone level meter: records to nowhere and reads the peak amplitude since the last call.
 * Needs the RECORD_AUDIO permission.
 */
public class SoundMeter {
	private static final String TAG = "SoundMeter";
	private MediaRecorder recorder = null;

	/**
	 * Throws IllegalStateException when the microphone cannot be started.
	 */
	public void start() {
		if (recorder != null) {
			return;
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile("/dev/null");
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "cannot record from the microphone", e);
			recorder.release();
			recorder = null;
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * The peak since the last call, scaled so that a full-scale peak (32767) gives about 12.
	 */
	public double getAmplitude() {
		if (recorder == null) {
			return 0;
		}
		return recorder.getMaxAmplitude() / 2700.0;
	}
}
