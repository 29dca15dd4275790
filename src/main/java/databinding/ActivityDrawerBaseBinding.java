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
    public final Button b;
    /** The user's picture. */
    public final ImageView c;
    /** The selected child's picture (parents). */
    public final ImageView d;
    /** Switch child (parents). */
    public final View f;
    /** Guest sign-up block. */
    public final View g;
    /** Rate the app. */
    public final View h;
    /** Premium plan block. */
    public final View i;
    /** Upgrade block. */
    public final View j;
    /** Share the app. */
    public final View k;
    /** The drawer's options. */
    public final RecyclerView l;
    /** Bio, or the child being viewed (parents). */
    public final TextView m;
    /** Sub-admin badge. */
    public final TextView n;
    /** The user's name. */
    public final TextView o;
    /** Premium plan's expiry. */
    public final TextView p;

    private ActivityDrawerBaseBinding(DrawerLayout rootView) {
        this.rootView = rootView;
        b = rootView.findViewById(R.id.btn_guest_signup);
        c = rootView.findViewById(R.id.iv_user_image);
        d = rootView.findViewById(R.id.iv_child_image);
        f = rootView.findViewById(R.id.tv_switch_child);
        g = rootView.findViewById(R.id.ll_guest_signup);
        h = rootView.findViewById(R.id.tv_rate_app);
        i = rootView.findViewById(R.id.ll_premium);
        j = rootView.findViewById(R.id.tv_upgrade);
        k = rootView.findViewById(R.id.tv_share_app);
        l = rootView.findViewById(R.id.rv_drawer_options);
        m = rootView.findViewById(R.id.tv_user_bio);
        n = rootView.findViewById(R.id.tv_sub_admin);
        o = rootView.findViewById(R.id.tv_user_name);
        p = rootView.findViewById(R.id.tv_premium_expiry);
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
