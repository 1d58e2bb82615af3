/*
 * Callback through which a thumbnail cell reports its tapped photo.
 */
package com.gallezo;

import tv.bellalia.ActivityLoadLocalPhotosAbstract;

public interface OnLocalPhotoSelectedListener {
    void onLocalPhotoSelected(ActivityLoadLocalPhotosAbstract.LocalPhoto photo);
}
