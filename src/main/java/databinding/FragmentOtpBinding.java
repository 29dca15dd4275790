/*
 * Inflates fragment_otp, whose root must be a ScrollView, and looks up the OTP input, info icon,
 * LoadingButton, the error, description, resend, retry and timer texts, and a separator view.
 * inflate takes the parent the view will live in; bind wraps a view that is already inflated.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import co.valmera.app.R;
import components.LoadingButton;

/**
 * View binding of layout fragment_otp.
 */
public final class FragmentOtpBinding implements ViewBinding {

    private final ScrollView rootView;
    public final EditText etOtp;
    public final ImageView ivInfo;
    /**
     * The lookup casts to components.LoadingButton, so the view under ll_verify_otp must be that
     * class or a subclass.
     */
    public final LoadingButton llVerifyOtp;
    public final TextView tvErrorInfo;
    public final TextView tvOtpDescription;
    public final TextView tvResendOtp;
    public final TextView tvRetryLimit;
    public final TextView tvRetryViaCall;
    public final TextView tvTimer;
    public final TextView tvVerifyTitle;
    public final View viewCallSeparator;

    private FragmentOtpBinding(ScrollView rootView) {
        this.rootView = rootView;
        etOtp = rootView.findViewById(R.id.et_otp);
        ivInfo = rootView.findViewById(R.id.iv_info);
        llVerifyOtp = rootView.findViewById(R.id.ll_verify_otp);
        tvErrorInfo = rootView.findViewById(R.id.tv_error_info);
        tvOtpDescription = rootView.findViewById(R.id.tv_otp_description);
        tvResendOtp = rootView.findViewById(R.id.tv_resend_otp);
        tvRetryLimit = rootView.findViewById(R.id.tv_retry_limit);
        tvRetryViaCall = rootView.findViewById(R.id.tv_retry_via_call);
        tvTimer = rootView.findViewById(R.id.tv_timer);
        tvVerifyTitle = rootView.findViewById(R.id.tv_verify_title);
        viewCallSeparator = rootView.findViewById(R.id.view_call_separator);
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    public static FragmentOtpBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent with attach set to false still builds layout params for that
        // parent type from the root's layout_ attributes, without adding the view yet.
        View root = inflater.inflate(R.layout.fragment_otp, parent, false);
        // Adding the view here gives the same result as attachToRoot true. A null parent with
        // attachToParent true throws NullPointerException; with false, the view is simply not
        // attached.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static FragmentOtpBinding bind(View rootView) {
        return new FragmentOtpBinding((ScrollView) rootView);
    }
}
