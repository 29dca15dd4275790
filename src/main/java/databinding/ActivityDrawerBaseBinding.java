package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import co.valmera.app.R;

/**
 * View binding of layout activity_drawer_base: the homes' side drawer. The field names are those
 * DrawerBaseActivity reads.
 */
public final class ActivityDrawerBaseBinding implements ViewBinding {

    private final DrawerLayout rootView;
    /** Guest sign-up button. */
    public final Button btnGuestSignup;
    /** The user's picture. */
    public final ImageView ivUserImage;
    /** The selected child's picture (parents). */
    public final ImageView ivChildImage;
    /** Switch child (parents). */
    public final View tvSwitchChild;
    /** Guest sign-up block. */
    public final View llGuestSignup;
    /** Rate the app. */
    public final View tvRateApp;
    /** Premium plan block. */
    public final View llPremium;
    /** Upgrade block. */
    public final View tvUpgrade;
    /** Share the app. */
    public final View tvShareApp;
    /** The drawer's options. */
    public final RecyclerView rvDrawerOptions;
    /** Bio, or the child being viewed (parents). */
    public final TextView tvUserBio;
    /** Sub-admin badge. */
    public final TextView tvSubAdmin;
    /** The user's name. */
    public final TextView tvUserName;
    /** Premium plan's expiry. */
    public final TextView tvPremiumExpiry;

    private ActivityDrawerBaseBinding(DrawerLayout rootView) {
        this.rootView = rootView;
        btnGuestSignup = rootView.findViewById(R.id.btn_guest_signup);
        ivUserImage = rootView.findViewById(R.id.iv_user_image);
        ivChildImage = rootView.findViewById(R.id.iv_child_image);
        tvSwitchChild = rootView.findViewById(R.id.tv_switch_child);
        llGuestSignup = rootView.findViewById(R.id.ll_guest_signup);
        tvRateApp = rootView.findViewById(R.id.tv_rate_app);
        llPremium = rootView.findViewById(R.id.ll_premium);
        tvUpgrade = rootView.findViewById(R.id.tv_upgrade);
        tvShareApp = rootView.findViewById(R.id.tv_share_app);
        rvDrawerOptions = rootView.findViewById(R.id.rv_drawer_options);
        tvUserBio = rootView.findViewById(R.id.tv_user_bio);
        tvSubAdmin = rootView.findViewById(R.id.tv_sub_admin);
        tvUserName = rootView.findViewById(R.id.tv_user_name);
        tvPremiumExpiry = rootView.findViewById(R.id.tv_premium_expiry);
    }

    @Override
    public DrawerLayout getRoot() {
        return rootView;
    }

    public static ActivityDrawerBaseBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_drawer_base, null, false));
    }

    public static ActivityDrawerBaseBinding bind(View rootView) {
        return new ActivityDrawerBaseBinding((DrawerLayout) rootView);
    }
}
