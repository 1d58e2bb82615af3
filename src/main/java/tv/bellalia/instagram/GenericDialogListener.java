/*
 * No-op callbacks for a dialog's outcome; subclasses override what they need.
 */
package tv.bellalia.instagram;

import android.os.Bundle;

public abstract class GenericDialogListener {
    public void onComplete(Bundle values) {}
    public void onError(String error) {}
    public void onCancel() {}
}
