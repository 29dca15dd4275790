package co.valmera.app.ui.base;

import android.os.Parcelable;

/**
 * An entry of a picker list (a subject, a chapter, a tutor): its id, as the server's requests take
 * it, and the name shown.
 */
public interface Selectable extends Parcelable {

    String getItemId();

    String getItemName();
}
