/*
 * Wraps the root view inflated from layout store_common_web_view; instances come only from
 * inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import co.valmera.app.R;

/**
 * View binding of layout store_common_web_view.
 */
public final class StoreCommonWebViewBinding implements ViewBinding {

    private final View rootView;

    private StoreCommonWebViewBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static StoreCommonWebViewBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the caller must attach the returned root to a hierarchy itself.
        return new StoreCommonWebViewBinding(inflater.inflate(R.layout.store_common_web_view, null, false));
    }
}
