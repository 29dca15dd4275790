package co.valmera.app.di;

import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.base.BaseHomeActivity;
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.loginV2.OtpFragment;
import co.valmera.app.ui.common.signup.SignUpOtpPresenter;
import co.valmera.app.ui.common.splash.KSplashActivity;
import co.valmera.app.ui.tutor.createtest.CreateTestActivity;
import co.valmera.app.ui.tutor.enquiry.create.AddEnquiryActivity;
import co.valmera.app.ui.tutor.enquiry.create.AssignLeadActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment;

import javax.inject.Singleton;

import dagger.Component;
import data.DataManager;
import signupotp.SignUpOtpMvpView;

/**
 * Injects the screens. The Application creates it once; screens reach it through
 * BaseActivity.getActivityComponent().
 */
@Singleton
@Component(modules = {AppModule.class, ViewModelModule.class, TutorHomeModule.class, EnquiryModule.class})
public interface ActivityComponent {

    DataManager dataManager();

    void inject(KSplashActivity activity);

    void inject(LoginLandingActivity activity);

    // Student and parent homes (and every home's drawer and logout)
    void inject(BaseHomeActivity activity);

    // Tutor home and the timetable tab
    void inject(HomeActivity activity);

    void inject(TimeTableFragment fragment);

    // Login
    void inject(LoginBottomSheetActivity activity);

    void inject(OtpFragment fragment);

    SignUpOtpPresenter<SignUpOtpMvpView> signUpOtpPresenter();

    // Live classes
    void inject(co.valmera.app.ui.antmedia.ui.session.activities.LiveSessionActivity activity);
    // Home pages (cards, batches, profile)
    void inject(BaseFragment fragment);
    // Enquiries
    void inject(AddEnquiryActivity activity);

    void inject(AssignLeadActivity activity);

    // Assign test
    void inject(CreateTestActivity activity);
}
