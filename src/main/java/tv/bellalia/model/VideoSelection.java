/*
 * Serializable record of a chosen clip: its path, trim bounds that stay -1 until setTrim is
 * called, an optional speed and whether audio is kept.
 */
package tv.bellalia.model;

import java.io.Serializable;

public class VideoSelection implements Serializable {
    private static final long serialVersionUID = 6397161317413378417L;

    public VideoSelection(String path) {
        this.path = path;
    }

    public String path = null;
    public int trimStart = -1;
    public int trimEnd = -1;
    public String speed = null;
    public boolean keepAudio = true;

    public void setTrim(int start, int end) {
        trimStart = start;
        trimEnd = end;
    }
}
