package co.valmera.app.di;

import co.valmera.app.ui.base.BaseHomeActivity;
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.loginV2.OtpFragment;
import co.valmera.app.ui.common.signup.SignUpOtpPresenter;
import co.valmera.app.ui.common.splash.KSplashActivity;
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
@Component(modules = {AppModule.class, ViewModelModule.class, TutorHomeModule.class, MessagesModule.class})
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

    // Messages: compose, chat window and its recipient filters, recipient details
    void inject(co.valmera.app.ui.tutor.composemessage.ComposeMessageActivity activity);

    void inject(co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity activity);

    void inject(co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity activity);

    void inject(co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity activity);

    filters.FiltersPresenter<filters.FiltersView> filtersPresenter();

    // Homework: a student's homework detail
    void inject(co.valmera.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity activity);
}
