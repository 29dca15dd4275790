package co.valmera.app.di;

import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.base.BaseHomeActivity;
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.loginV2.OtpFragment;
import co.valmera.app.ui.common.signup.SignUpActivityV2;
import co.valmera.app.ui.common.signup.SignUpOtpPresenter;
import co.valmera.app.ui.common.signupType.SignUpTypeActivity;
import co.valmera.app.ui.common.splash.KSplashActivity;
import co.valmera.app.ui.tutor.createtest.CreateTestActivity;
import co.valmera.app.ui.tutor.enquiry.create.AddEnquiryActivity;
import co.valmera.app.ui.tutor.enquiry.create.AssignLeadActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment;
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails;
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType;
import co.valmera.app.ui.tutor.couponManagement.couponHelp.CouponHelp;
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon;
import co.valmera.app.ui.common.liveClasses.GlobalFolderActivity;
import co.valmera.app.ui.common.liveClasses.courseList.CourseListLiveActivity;

import androidx.lifecycle.ViewModelProvider;

import co.valmera.app.ui.common.userprofile.editparent.AddEditParentActivity;
import co.valmera.app.ui.student.onboardingKyc.StudentKycActivity;

import javax.inject.Singleton;

import dagger.Component;
import data.DataManager;
import signupotp.SignUpOtpMvpView;

/**
 * Injects the screens. The Application creates it once; screens reach it through
 * BaseActivity.getActivityComponent().
 */
@Singleton
@Component(modules = {
        AppModule.class,
        ViewModelModule.class,
        TutorHomeModule.class,
        EnquiryModule.class,
        MessagesModule.class,
        SignUpModule.class,
        TestResultsModule.class,
})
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

    // Coupons: create and edit, and the help page
    void inject(CouponCreateDiscountType activity);

    void inject(CreateCoupon activity);

    void inject(CouponCourseDetails activity);

    void inject(CouponHelp activity);

    // Sign-up
    void inject(SignUpTypeActivity activity);

    void inject(SignUpActivityV2 activity);
    // Fees: the payments screen's tabs and a student's payment details
    void inject(co.valmera.app.ui.tutor.feemanagement.unpaid.UnpaidFragment fragment);

    void inject(co.valmera.app.ui.tutor.feemanagement.upcoming.UpcomingFragment fragment);

    void inject(co.valmera.app.ui.tutor.feemanagement.students.paymentdetails.StudentPaymentDetailsActivity activity);
    // Test results: the tutor's test, the student's result, the bulk-upload error list
    void inject(co.valmera.app.ui.tutor.testdetails.TestPerformanceActivity activity);

    void inject(co.valmera.app.ui.student.testdetails.StudentTestPerformanceActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.students.bau.StudentErrorListInfoActivity activity);
    // Live classes
    void inject(co.valmera.app.ui.antmedia.ui.session.activities.LiveSessionActivity activity);
    // Home pages (cards, batches, profile)
    void inject(BaseFragment fragment);

    // Create class
    void inject(co.valmera.app.ui.tutor.createclass.CreateClassActivity activity);
    // Profile and forms (a screen that injects nothing gets its view model factory from BaseActivity)
    void inject(AddEditParentActivity activity);

    void inject(StudentKycActivity activity);

    ViewModelProvider.Factory viewModelFactory();
    // Web pages
    void inject(co.valmera.app.ui.common.aboutus.CommonWebViewActivity activity);

    void inject(co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewActivity activity);
    // Enquiries
    void inject(AddEnquiryActivity activity);

    void inject(AssignLeadActivity activity);

    // Assign test
    void inject(CreateTestActivity activity);

    // Online player
    void inject(co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity activity);
    // Messages: compose, chat window and its recipient filters, recipient details
    void inject(co.valmera.app.ui.tutor.composemessage.ComposeMessageActivity activity);

    void inject(co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity activity);

    void inject(co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity activity);

    void inject(co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity activity);

    filters.FiltersPresenter<filters.FiltersView> filtersPresenter();

    // Homework: a student's homework detail
    void inject(co.valmera.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity activity);

    // Live classes: the course and folder pickers
    void inject(CourseListLiveActivity activity);

    void inject(GlobalFolderActivity activity);

    // Live classes: the pre-live preview
    void inject(co.valmera.app.ui.antmedia.ui.session.activities.SessionPreviewActivity activity);
}
