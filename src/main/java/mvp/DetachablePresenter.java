/*
 * Declares the calls shared by every presenter a screen attaches to itself. These are attaching
 * and detaching the view, error handling with retry, permission checks, questions about the
 * logged-in user's role and plan, and organisation, fee and payment requests. Sub-interfaces such
 * as the compose-message, payment-details and timetable presenters add their own screen's calls on
 * top of these. A screen attaches in onAttach before using the presenter and detaches in onDetach
 * when it is done.
 */
package mvp;

import android.os.Bundle;

import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.network.retrofit.RetrofitException;

import java.util.ArrayList;
import java.util.List;

import data.DataManager;
import rebus.permissionutils.PermissionEnum;

/**
 * A presenter that a screen attaches on create and detaches on destroy, with the session and
 * organisation questions every screen may ask.
 */
public interface DetachablePresenter<V extends MvpView> {

    /**
     * The view passed here is the one later callbacks go to, until onDetach.
     */
    void onAttach(V view);

    void onDetach();

    void refreshFcmToken(String appPrefix);

    int getSelectedTutorId();

    int getStatusCode();

    void setSoundEnabled(boolean soundEnabled);

    /**
     * The bundle holds whatever the failed request needs to be rebuilt, and apiName identifies the
     * request; both come back in retryApiCall.
     */
    void handleApiError(RetrofitException error, Bundle bundle, String apiName);

    /**
     * StudentTestPerformancePresenter overrides this to replay its own requests from the bundle
     * and name, and hands any other name to the base.
     */
    void retryApiCall(Bundle bundle, String apiName);

    boolean selectDefaultStudent();

    /**
     * Permission check in two shapes: a list here, an array from checkPermissions.
     */
    List<PermissionEnum> checkPermissionArray(String... permission);

    PermissionEnum[] checkPermissions(String... permissions);

    boolean isGuestUser();

    boolean isTutor();

    boolean isPremiumPlan();

    boolean isFaculty();

    boolean isAwaitingApproval();

    boolean isParent();

    boolean isStudent();

    boolean isInternationalPaymentEnabled();

    boolean isAccessRestricted();

    boolean isOfflineMode();

    DataManager getDataManager();

    void fetchOrganizationDetails();

    void logout2(boolean showToast);

    float getCachedFloat();

    void loadFeeSettings(int tutorId);

    void submitPaymentDetails(Integer batchId, Integer subjectId, Integer subscriptionId, Integer studentId,
                              Integer courseId, Integer paymentType, String transactionId, String notes);

    void submitLead(Integer userId, String firstName, String email, String mobile, String countryCode);

    String getMobile2();

    String getEmail2();

    UserBaseModel getCurrentUser();

    int getSelectedStudentId();

    int getTutorId();

    OrganizationDetails getOrganizationDetails2();

    ArrayList<HelpVideoData> getHelpVideos2();

    void payInstalment(Integer installmentId);

    OrganizationDetails getOrganization();

    int getPreviousUserId();
}
