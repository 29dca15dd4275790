/*
 * Inflates activity_signup_v2 and looks up, once, the name, email and mobile inputs with their
 * containers and error texts, the title texts, the parent-login checkbox, info icon and group, the
 * continue button, back icon and progress bar. inflate goes through bind, which accepts any root
 * view without a cast, so the layout's root class is unconstrained.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import co.valmera.app.R;

/**
 * View binding of layout activity_signup_v2.
 */
public final class ActivitySignupV2Binding implements ViewBinding {

    private final View rootView;
    public final EditText etName;
    public final EditText etEmail;
    public final EditText etMobile;
    public final LinearLayout llName;
    public final LinearLayout llEmail;
    public final LinearLayout llMobile;
    public final TextView tvCountryCode;
    public final TextView tvTitle;
    public final TextView tvSubtitle;
    public final TextView tvLoggingInUsing;
    public final TextView tvErrorName;
    public final TextView tvErrorEmail;
    public final TextView tvErrorPhone;
    public final TextView tvParentLoginInfo;
    public final Button btnContinue;
    public final CheckBox cbParentLogin;
    /**
     * A ConstraintLayout Group is a helper, not a container: it applies its visibility to the
     * views it references, so changing it shows or hides those views together.
     */
    public final Group groupParentLogin;
    public final ImageView ivBack;
    public final ImageView ivParentInfo;
    public final ProgressBar progressBar;

    /**
     * All twenty lookups run against root. Each returns null if its id is absent. Each throws
     * ClassCastException if the view found is of another class, for example a plain TextView under
     * et_name where an EditText is expected.
     */
    private ActivitySignupV2Binding(View root) {
        rootView = root;
        etName = root.findViewById(R.id.et_name);
        etEmail = root.findViewById(R.id.et_email);
        etMobile = root.findViewById(R.id.et_mobile);
        llName = root.findViewById(R.id.ll_name);
        llEmail = root.findViewById(R.id.ll_email);
        llMobile = root.findViewById(R.id.ll_mobile);
        tvCountryCode = root.findViewById(R.id.tv_country_code);
        tvTitle = root.findViewById(R.id.tv_title);
        tvSubtitle = root.findViewById(R.id.tv_subtitle);
        tvLoggingInUsing = root.findViewById(R.id.tv_logging_in_using);
        tvErrorName = root.findViewById(R.id.tv_error_name);
        tvErrorEmail = root.findViewById(R.id.tv_error_email);
        tvErrorPhone = root.findViewById(R.id.tv_error_phone);
        tvParentLoginInfo = root.findViewById(R.id.tv_parent_login_info);
        btnContinue = root.findViewById(R.id.btn_continue);
        cbParentLogin = root.findViewById(R.id.cb_parent_login);
        groupParentLogin = root.findViewById(R.id.group_parent_login);
        ivBack = root.findViewById(R.id.iv_back);
        ivParentInfo = root.findViewById(R.id.iv_parent_info);
        progressBar = root.findViewById(R.id.progress_bar);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivitySignupV2Binding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes from the XML are not applied until the
        // view is attached.
        return bind(inflater.inflate(R.layout.activity_signup_v2, null, false));
    }

    public static ActivitySignupV2Binding bind(View rootView) {
        return new ActivitySignupV2Binding(rootView);
    }
}
