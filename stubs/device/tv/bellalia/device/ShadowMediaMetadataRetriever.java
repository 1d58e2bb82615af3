/*
 * Probes the source when it is set and keeps the file and the ffprobe results for extractMetadata
 * and the frame calls until release clears them.
 */
package tv.bellalia.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * Device stand-in: the phone's video decoder behind MediaMetadataRetriever (and so ThumbnailUtils'
 * createVideoThumbnail). It reads the file with Debian's ffprobe (duration, width, height, tracks) and decodes the
 * frame at a time with ffmpeg.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {

	private File file;
	private Ffmpeg.Probe probe;

	@Implementation
	protected void __constructor__() {
	}

	private void open(File source) {
		if (source == null)
			throw new IllegalArgumentException("no such file");
		try {
			probe = Ffmpeg.probe(source);
			file = source;
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read " + source, e);
		}
	}

	@Implementation
	protected void setDataSource(String path) {
		open(Ffmpeg.fileOf(null, path));
	}

	@Implementation
	protected void setDataSource(String uri, Map<String, String> headers) {
		// The headers are ignored, and an http or https uri finds no file, so this throws
		// IllegalArgumentException where the platform reads from the network.
		open(Ffmpeg.fileOf(null, uri));
	}

	@Implementation
	protected void setDataSource(Context context, Uri uri) {
		open(Ffmpeg.fileOf(context, uri.toString()));
	}

	@Implementation
	protected void setDataSource(FileDescriptor fd, long offset, long length) {
		try {
			open(Ffmpeg.copyOf(fd, offset, length));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Implementation
	protected void setDataSource(FileDescriptor fd) {
		setDataSource(fd, 0, Long.MAX_VALUE);
	}

	@Implementation
	protected String extractMetadata(int key) {
		if (probe == null)
			return null;
		switch (key) {
		case MediaMetadataRetriever.METADATA_KEY_DURATION:
			return String.valueOf(probe.durationMs);
		case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
			return probe.hasVideo ? String.valueOf(probe.width) : null;
		case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
			return probe.hasVideo ? String.valueOf(probe.height) : null;
		case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
			// Rotation is always 0 here, whatever the file records, unlike the platform.
			return probe.hasVideo ? "0" : null;
		case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
			return probe.hasVideo ? "yes" : null;
		case MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO:
			return probe.hasAudio ? "yes" : null;
		default:
			return null;
		}
	}

	private Bitmap frame(long timeUs, int width, int height) {
		if (probe == null || !probe.hasVideo)
			return null;
		try {
			byte[] png = Ffmpeg.frame(file, timeUs, width, height);
			if (png == null && timeUs > 0) // past the last frame: the last one
				png = Ffmpeg.frame(file, Math.max(0, probe.durationMs * 1000 - 100000), width, height);
			return png == null ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
		} catch (IOException e) {
			return null;
		}
	}

	@Implementation
	protected Bitmap getFrameAtTime(long timeUs, int option) {
		// The option is ignored here, whereas the platform uses it to choose which nearby frame to
		// return.
		return frame(timeUs, 0, 0);
	}

	@Implementation
	protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
		return frame(timeUs, 0, 0);
	}

	@Implementation
	protected Bitmap getFrameAtTime(long timeUs) {
		return frame(timeUs, 0, 0);
	}

	@Implementation
	protected Bitmap getFrameAtTime() {
		return frame(-1, 0, 0);
	}

	/** The frame scaled to fit dstWidth x dstHeight, keeping its aspect ratio. */
	@Implementation
	protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
		if (probe == null || probe.width == 0 || probe.height == 0)
			return null;
		double scale = Math.min((double) dstWidth / probe.width, (double) dstHeight / probe.height);
		return frame(timeUs, Math.max(1, (int) (probe.width * scale)), Math.max(1, (int) (probe.height * scale)));
	}

	@Implementation
	protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
			MediaMetadataRetriever.BitmapParams params) {
		return getScaledFrameAtTime(timeUs, option, dstWidth, dstHeight);
	}

	@Implementation
	protected byte[] getEmbeddedPicture() {
		return null;
	}

	@Implementation
	protected void release() {
		file = null;
		probe = null;
	}

	@Implementation
	protected void close() {
		release();
	}
}
