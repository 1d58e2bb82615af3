/*
 * Serializable description of one segment of a video being assembled: either a source video file
 * or a list of images, chosen by which constructor is used, plus trim bounds, speed, neighbor
 * flags and the output file. Duration is held both as text and as a parsed number.
 */
package tv.bellalia.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class VideoSection implements Serializable {
    private static final long serialVersionUID = 7764533287083365012L;
    public int id;
    public double durationDouble;
    /**
     * Transient, so it reads back as false after deserialization.
     */
    public transient boolean hasTitleFrame = false;
    public File video = null;
    public File videoThumbnailFile = null;
    public int videoTrimStart = 0;
    public int videoTrimEnd = 0;
    public String videoSpeed = null;
    public boolean isLastSection = false;
    public ArrayList<File> images = null;
    public boolean nextSectionIsVideo = false;
    public boolean previousSectionIsVideo = false;
    public File outputVideoFile = null;
    public String duration = null;

    public VideoSection(int id, File video) {
        super();
        this.id = id;
        this.video = video;
    }

    public VideoSection(int id, ArrayList<File> images) {
        super();
        this.id = id;
        this.images = images;
    }

    public void setDurationString(String duration) {
        this.duration = duration;
        // Throws NumberFormatException for non-numeric text; "2.5" stores 2.5.
        durationDouble = Double.parseDouble(duration);
    }

    @Override
    public String toString() {
        // A non-null video selects the video form; otherwise images must be non-null or the
        // iterator call fails.
        if (video != null) {
            return "video - " + video.getAbsolutePath() + " || duration = " + duration + " seconds \n";
        } else {
            StringBuffer st = new StringBuffer();
            Iterator<File> iterator = images.iterator();
            while (iterator.hasNext()) {
                st.append("image - " + iterator.next().getAbsolutePath() + "\n");
            }
            st.append("duration = " + duration + " seconds\n");
            return st.toString();
        }
    }
}
