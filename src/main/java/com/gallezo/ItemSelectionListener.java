/*
 * Callback that receives the tapped view and the item bound to it.
 */
package com.gallezo;

import android.view.View;

import tv.bellalia.model.AnimateObject;

public interface ItemSelectionListener {
    void onItemSelected(View viewImage, AnimateObject item);
}
