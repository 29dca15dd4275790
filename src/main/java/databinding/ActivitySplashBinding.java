/*
 * Inflates activity_splash and holds its root and logo image. bind does the single lookup and
 * passes the result to the constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;

import co.valmera.app.R;

/**
 * View binding of layout activity_splash.
 */
public final class ActivitySplashBinding implements ViewBinding {

    private final View rootView;
    public final ImageView ivLogo;

    private ActivitySplashBinding(View rootView, ImageView ivLogo) {
        this.rootView = rootView;
        this.ivLogo = ivLogo;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivitySplashBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_splash, null, false));
    }

    public static ActivitySplashBinding bind(View rootView) {
        // The logo is null if iv_logo is absent from rootView's tree. No cast is applied to
        // rootView, so any root class is accepted.
        return new ActivitySplashBinding(rootView, rootView.findViewById(R.id.iv_logo));
    }
}
