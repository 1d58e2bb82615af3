package tv.bellalia.device;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;

/**
 * Device stand-in: the video view plays as on a device. Robolectric's own VideoView stand-in never prepares; here
 * the framework's VideoView runs as it is, on the display's surface (ShadowSurfaceView) and the phone's media player
 * (ShadowMediaPlayer): given a file, it prepares it and calls its OnPreparedListener with the player.
 */
@Implements(VideoView.class)
public class ShadowVideoView extends ShadowSurfaceView {
}
