/*
 * Lets a user pick student, parent or tutor after contact verification and routes them onward.
 * onCreate needs the contact, OTP token and a nonzero session id, and a login type other than -1,
 * or it finishes immediately. Otherwise it copies the extras into fields, binds views, injects and
 * attaches the presenter, and preselects student. When parent login is unavailable it proceeds at
 * once and closes, so the picker is never shown in use. Student and parent go straight to
 * RevampOnBoardingActivity with the full set of extras, while tutor first books an appointment
 * through the presenter, which calls navigateToOnboarding on success.
 */
package co.valmera.app.ui.common.signupType;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.R;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.signups.CountryResponse;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.signup.onboarding.RevampOnBoardingActivity;
import co.valmera.app.ui.common.splash.KSplashActivity;
import co.valmera.app.utils.CommonUtils;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.OnboardingUtils;

import java.util.ArrayList;

import javax.inject.Inject;

import signuptype.SignUpTypeMvpPresenter;
import signuptype.SignUpTypeMvpView;

import extensions.ValueUtils;

public class SignUpTypeActivity extends BaseActivity implements SignUpTypeMvpView {

    @Inject
    public SignUpTypeMvpPresenter<SignUpTypeMvpView> presenter;

    @BindView(R.id.rl_student)
    public RelativeLayout rl_student;

    @BindView(R.id.rl_parent)
    public RelativeLayout rl_parent;

    @BindView(R.id.rl_tutor)
    public RelativeLayout rl_tutor;

    @BindView(R.id.iv_student)
    public ImageView iv_student;

    @BindView(R.id.iv_parent)
    public ImageView iv_parent;

    @BindView(R.id.iv_tutor)
    public ImageView iv_tutor;

    /**
     * Holds the role value of the last selected card and decides where proceedToOnboarding goes.
     */
    public int userType;
    public String countryCode = "IN";
    public String mobileNumberOrEmail;
    public String otpToken;
    public long sessionId;
    /**
     * These flags hold OnboardingUtils.TriState values as ints. Retry-via-call and mobile
     * verification start as NO here but default to YES when onCreate reads an intent without those
     * extras.
     */
    public int startedByGuest = OnboardingUtils.TriState.NO.getValue();
    public int loginType = 0;
    public ArrayList<CountryResponse> countries;
    public int retryViaCallEnabled = OnboardingUtils.TriState.NO.getValue();
    public int mobileVerificationRequired = OnboardingUtils.TriState.NO.getValue();
    public int parentLoginAvailable = OnboardingUtils.TriState.YES.getValue();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup_type);

        // A missing login type reads as 0 and passes; only an explicit -1 is rejected. A session
        // id of 0 counts as missing.
        if (getIntent() == null || getIntent().getStringExtra("param_mobile_number_or_email") == null ||
                getIntent().getStringExtra("param_otp_token") == null || getIntent().getLongExtra("param_session_id", 0) == 0
        || getIntent().getIntExtra("param_login_type", 0) == -1) {
            // Finishing here skips initViews, so the presenter is never attached; onDestroy allows
            // for that.
            finish();
        } else {
            mobileNumberOrEmail = getIntent().getStringExtra("param_mobile_number_or_email");
            otpToken = getIntent().getStringExtra("param_otp_token");
            sessionId = getIntent().getLongExtra("param_session_id", 0);
            loginType = getIntent().getIntExtra("param_login_type", 0);
            // When this extra is absent, countryCode keeps the "IN" initializer.
            countryCode = getIntent().getExtras().getString("param_country_code", countryCode);
            retryViaCallEnabled = getIntent().getIntExtra("param_is_retry_via_call_enabled", OnboardingUtils.TriState.YES.getValue());
            mobileVerificationRequired = getIntent().getIntExtra("param_is_mobile_verification_required", OnboardingUtils.TriState.YES.getValue());
            parentLoginAvailable = getIntent().getIntExtra("param_is_parent_login_available", OnboardingUtils.TriState.YES.getValue());
            // countries stays null when the extra is absent, and proceedToOnboarding then leaves
            // it out.
            if (getIntent().getParcelableArrayListExtra("param_country") != null) {
                countries = getIntent().getParcelableArrayListExtra("param_country");
            }
            startedByGuest = getIntent().getIntExtra("param_startedby_guest", OnboardingUtils.TriState.NO.getValue());

            // initViews must run before selectDefaultAndProceed, which changes the bound cards and
            // may use the presenter.
            initViews();
            selectDefaultAndProceed();
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is null when onCreate finished early before injection.
        if (presenter != null) {
            presenter.onDetach();
        }
        super.onDestroy();
    }

    public void initViews() {
        // ButterKnife binding fills the card and icon fields that the selection methods change.
        setUnbinder(ButterKnife.bind(this));
        // The presenter is null until injection, so onAttach must follow this line.
        getActivityComponent().inject(this);
        presenter.onAttach(this);
    }

    public void selectDefaultAndProceed() {
        // Student is selected first, so userType always holds a real role before anything
        // proceeds.
        onStudentClicked();

        // With parent login unavailable and student selected, this opens RevampOnBoardingActivity
        // and closes the picker; the tutor path cannot be reached this way.
        if(parentLoginAvailable == OnboardingUtils.TriState.NO.getValue()) {
            proceedToOnboarding();
            finish();
        }
    }

    @OnClick(R.id.b_next)
    public void onNextClicked() {
        // Uses whichever role is currently selected.
        proceedToOnboarding();
    }

    @OnClick(R.id.rl_student)
    public void onStudentClicked() {
        // Each click handler sets one role and redraws all three cards, so exactly one appears
        // selected.
        userType = OnboardingUtils.UserRole.STUDENT.getValue();
        setStudentSelected(true);
        setParentSelected(false);
        setTutorSelected(false);
    }

    @OnClick(R.id.rl_parent)
    public void onParentClicked() {
        userType = OnboardingUtils.UserRole.PARENT.getValue();
        setParentSelected(true);
        setStudentSelected(false);
        setTutorSelected(false);
    }

    @OnClick(R.id.rl_tutor)
    public void onTutorClicked() {
        userType = OnboardingUtils.UserRole.TUTOR.getValue();
        setTutorSelected(true);
        setStudentSelected(false);
        setParentSelected(false);
    }

    /**
     * Selected draws the primary-colour circle with the coloured icon; unselected draws the
     * gray-outlined circle with the gray icon.
     */
    public final void setStudentSelected(boolean selected) {
        if (selected) {
            rl_student.setBackgroundDrawable(CommonUtils.getDrawable(R.drawable.shape_circle_color_primary, this));
            iv_student.setImageDrawable(CommonUtils.getDrawable(R.drawable.ic_student, this));
        } else {
            rl_student.setBackgroundDrawable(CommonUtils.getDrawable(R.drawable.shape_circle_filled_white_gray_outline, this));
            iv_student.setImageDrawable(CommonUtils.getDrawable(R.drawable.ic_student_gray, this));
        }
    }

    public final void setTutorSelected(boolean selected) {
        if (selected) {
            rl_tutor.setBackgroundDrawable(CommonUtils.getDrawable(R.drawable.shape_circle_color_primary, this));
            iv_tutor.setImageDrawable(CommonUtils.getDrawable(R.drawable.ic_tutor, this));
        } else {
            rl_tutor.setBackgroundDrawable(CommonUtils.getDrawable(R.drawable.shape_circle_filled_white_gray_outline, this));
            iv_tutor.setImageDrawable(CommonUtils.getDrawable(R.drawable.ic_tutor_gray, this));
        }
    }

    public final void setParentSelected(boolean selected) {
        if (selected) {
            rl_parent.setBackgroundDrawable(CommonUtils.getDrawable(R.drawable.shape_circle_color_primary, this));
            iv_parent.setImageDrawable(CommonUtils.getDrawable(R.drawable.ic_parent, this));
        } else {
            rl_parent.setBackgroundDrawable(CommonUtils.getDrawable(R.drawable.shape_circle_filled_white_gray_outline, this));
            iv_parent.setImageDrawable(CommonUtils.getDrawable(R.drawable.ic_parent_gray, this));
        }
    }

    public void proceedToOnboarding() {
        if (userType == OnboardingUtils.UserRole.TUTOR.getValue()) {
            // The tutor path opens nothing itself. It sends the contact with an empty name and
            // date, and waits for the presenter to call navigateToOnboarding.
            presenter.bookAppointment(mobileNumberOrEmail, "", "");
        } else {
            Intent intent = new Intent(SignUpTypeActivity.this, RevampOnBoardingActivity.class);
            // The model carries only the role type to the next screen.
            UserBaseModel userBaseModel = new UserBaseModel();
            userBaseModel.setType(userType);
            intent.putExtra("param_details", userBaseModel);
            intent.putExtra("param_mobile_number_or_email", mobileNumberOrEmail);
            intent.putExtra("param_is_mobile_verification_required", mobileVerificationRequired);
            intent.putExtra("param_is_retry_via_call_enabled", retryViaCallEnabled);
            intent.putExtra("param_type", userType);
            intent.putExtra("param_login_type", loginType);
            intent.putExtra("param_session_id", sessionId);
            intent.putExtra("param_country_code", countryCode);
            intent.putExtra("param_otp_token", otpToken);

            // The country list is forwarded only when one was received.
            if (countries != null) {
                intent.putExtra("param_country", countries);
            }
            startActivity(intent);
        }
    }

    @Override
    public void navigateToOnboarding() {
        openOnboardingWithContact();
    }

    /**
     * Only the role and contact are forwarded here, unlike the student and parent path, and this
     * screen stays in the back stack.
     */
    public void openOnboardingWithContact() {
        Intent intent = new Intent(SignUpTypeActivity.this, RevampOnBoardingActivity.class);
        intent.putExtra("param_type", userType);
        intent.putExtra("param_mobile_number_or_email", mobileNumberOrEmail);
        startActivity(intent);
    }

    @Override
    public int getDialingCode() {
        // A country code that is not a plain integer makes Integer.parseInt throw
        // NumberFormatException.
        return Integer.parseInt(DateUtils.getCountryCode(this));
    }

    @OnClick(co.valmera.fec.R.id.iv_back)
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // For a guest-started flow, back clears the whole task and restarts at KSplashActivity
        // instead of returning to the previous screen.
        if(ValueUtils.isTrue(startedByGuest)) {
            Intent intent = new Intent(this, KSplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
