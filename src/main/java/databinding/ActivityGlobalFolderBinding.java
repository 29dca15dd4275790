/*
 * Inflates activity_global_folder with no parent and exposes only its root view. No child is
 * looked up, so callers must find views or add content under getRoot themselves, and there is no
 * bind for a view inflated elsewhere.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import co.valmera.app.R;

/**
 * View binding of layout activity_global_folder: the container the folder lists go in.
 */
public final class ActivityGlobalFolderBinding implements ViewBinding {

    private final View rootView;

    private ActivityGlobalFolderBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityGlobalFolderBinding inflate(LayoutInflater inflater) {
        return new ActivityGlobalFolderBinding(inflater.inflate(R.layout.activity_global_folder, null, false));
    }
}
