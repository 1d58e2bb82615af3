/*
 * Callback through which a library cell reports its tapped object.
 */
package com.gallezo;

import tv.bellalia.model.AnimateObject;

public interface OnAnimateObjectSelectedListener {
    void onObjectSelected(AnimateObject object);
}
