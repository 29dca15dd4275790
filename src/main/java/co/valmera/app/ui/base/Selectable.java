package co.valmera.app.ui.base;

import android.os.Parcelable;

/**
 * An item a user picks from a list (a batch, a course...): its id as sent to the server, and the
 * name shown for it.
 */
public interface Selectable extends Parcelable {

    String getItemId();

    String getItemName();
}
