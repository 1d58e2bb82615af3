/*
 * Serializable list entry pairing a library image filename with a row background color and its
 * owning group.
 */
package tv.bellalia.model;

import java.io.Serializable;

public class AnimateObject implements Serializable {
    private static final long serialVersionUID = 1L;
    public int mBackgroundColor;
    public String filename;
    public LibraryGroup group;
    /**
     * Transient, so it is not serialized and reads back as false.
     */
    public transient boolean selected = false;

    public AnimateObject(int backgroundColor , String filename){
        mBackgroundColor = backgroundColor;
        this.filename = filename;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public String getFilename() {
        return filename;
    }
}
