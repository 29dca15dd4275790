package co.valmera.app.di;

import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.loginV2.OtpFragment;
import co.valmera.app.ui.common.signup.SignUpOtpPresenter;
import co.valmera.app.ui.common.splash.KSplashActivity;

import javax.inject.Singleton;

import dagger.Component;
import data.DataManager;
import signupotp.SignUpOtpMvpView;

/**
 * Injects the screens. The Application creates it once; screens reach it through
 * BaseActivity.getActivityComponent().
 */
@Singleton
@Component(modules = {AppModule.class, ViewModelModule.class})
public interface ActivityComponent {

    DataManager dataManager();

    void inject(KSplashActivity activity);

    void inject(LoginLandingActivity activity);

    // Login
    void inject(LoginBottomSheetActivity activity);

    void inject(OtpFragment fragment);

    SignUpOtpPresenter<SignUpOtpMvpView> signUpOtpPresenter();
}
