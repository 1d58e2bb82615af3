/*
 * Decodes images for Universal Image Loader. Content uris whose resolver type starts with video/
 * become a MediaStore mini-kind thumbnail, looked up by the uri's numeric last segment. Every
 * other uri goes to the wrapped BaseImageDecoder.
 */
package tv.bellalia.view;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

/**
 * Image decoder of the image loader: a content:// uri of a video is shown by its thumbnail;
 * everything else goes to the base decoder.
 */
public class UILUriDecoder implements ImageDecoder {
	private final ContentResolver resolver;
	private final BaseImageDecoder baseDecoder;

	public UILUriDecoder(ContentResolver resolver, BaseImageDecoder baseDecoder) {
		this.resolver = resolver;
		this.baseDecoder = baseDecoder;
	}

	@Override
	public Bitmap decode(ImageDecodingInfo info) throws IOException {
		Uri uri = Uri.parse(info.getImageUri());
		// Only content uris are asked for a MIME type; any other scheme leaves type null and goes
		// to the base decoder.
		String type = ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) ? resolver.getType(uri) : null;
		if (type != null && type.startsWith("video/")) {
			try {
				long id = Long.parseLong(uri.getLastPathSegment());
				return MediaStore.Video.Thumbnails.getThumbnail(resolver, id, MediaStore.Video.Thumbnails.MINI_KIND, null);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return baseDecoder.decode(info);
	}
}
