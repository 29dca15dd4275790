/*
 * Shared presenter base for MVP screens: it holds the attached view, the DataManager that stores
 * app state, an RxJava CompositeDisposable and a coroutine scope, and passes API results from them
 * back to the view. Network calls follow one pattern: show progress, subscribe on the io
 * scheduler, observe on the ui scheduler, add the Disposable to compositeDisposable, and in the
 * callbacks check that the view is still attached before hiding progress and updating it. Failures
 * go through handleApiError or handleHttpError. A retryable 401 refreshes the auth token through
 * refreshTokenAndRetry, stores it, and replays the call by API name in retryApiCall. Login
 * responses are stored by the save*Details methods, and logout clears stored auth and user data,
 * push topics and the FCM token, after first syncing pending offline data for a student. onAttach
 * must run before any method that calls getView() without a null check, and onDetach ends all Rx
 * and coroutine work owned by this instance.
 */
package co.valmera.app.ui.base;

import android.os.Bundle;
import android.text.TextUtils;

import co.valmera.app.utils.CommonUtils;
import helpers.DataHelper;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.model.base.AuthTokenModel;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.login_signup_otp.GuestLoginDetails;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.utils.AppExecutors;
import co.valmera.app.utils.OnboardingUtils;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.webengage.sdk.android.WebEngage;

import data.DataManager;

import mvp.DetachablePresenter;
import mvp.MvpView;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.disposables.CompositeDisposable;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import schedulers.SchedulerProvider;

import requests.RequestBuilder;

import extensions.ValueUtils;

import kotlin.coroutines.CoroutineContext;
import rebus.permissionutils.PermissionEnum;

/**
 * Base class that implements the Presenter interface and provides a base implementation for onAttach() and onDetach().
 * It also handles keeping a reference to the mvpView that can be accessed from the children classes by calling getView().
 */
public class BasePresenter<V extends MvpView> implements DetachablePresenter<V> {

    /**
     * Gives access to every stored value read and written here, from auth tokens and user role to
     * organization settings and cached tax.
     */
    public final DataManager dataManager;
    public final SchedulerProvider schedulerProvider;
    /**
     * Holds every Rx subscription started here so onDetach can dispose them together; after that
     * dispose, RxJava disposes anything later added, so a detached instance starts no new
     * requests.
     */
    public final CompositeDisposable compositeDisposable;
    /**
     * Null before onAttach and after onDetach; asynchronous callbacks check isViewAttached before
     * touching it.
     */
    public V view;
    /**
     * A CoroutineScope whose coroutineContext comes from the lambda set in the constructor;
     * onDetach cancels that context's job.
     */
    public CoroutineScope contextProvider;

    @Inject
    public BasePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposable = compositeDisposable;
        // The default provider returns one context built here, so every call sees the same job.
        // The field is not final, so it can be replaced before onDetach passes it to
        // CoroutineScopeKt.cancel.
        CoroutineContext defaultContext = createDefaultContext();
        contextProvider = () -> defaultContext;
    }

    /**
     * Puts the IO dispatcher together with a SupervisorJob that has no parent, so one failing
     * child coroutine does not cancel the others, and cancelling the job stops them all.
     */
    public static CoroutineContext createDefaultContext() {
        return Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null));
    }

    /**
     * Clears the stored mobile token first, so it only holds a value again after updatePushToken's
     * server registration succeeds; a failed task or a null result leaves it cleared and
     * subscribes to no topics.
     */
    @Override
    public void refreshFcmToken(String appPrefix) {
        getDataManager().setMobileToken(null);

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }
            if (task.getResult() == null) {
                return;
            }
            updatePushToken(appPrefix, task.getResult());
        });
    }

    @Override
    public int getSelectedTutorId() {
        return getDataManager().getSelectedTutorId();
    }

    @Override
    public int getStatusCode() {
        return getDataManager().getStatusCode();
    }

    @Override
    public void setSoundEnabled(boolean soundEnabled) {
        getDataManager().setSoundEnabled(soundEnabled);
    }

    /**
     * Only stores the reference; compositeDisposable and the coroutine scope are not recreated
     * here.
     */
    @Override
    public void onAttach(V view) {
        this.view = view;
    }

    /**
     * Rx subscriptions are disposed and coroutines cancelled before the view is cleared, so
     * pending callbacks stop being delivered, and the isViewAttached checks cover anything already
     * running.
     */
    @Override
    public void onDetach() {
        compositeDisposable.dispose();
        CoroutineScopeKt.cancel(contextProvider, null);
        view = null;
    }

    /**
     * Needs an attached view, because it shows progress straight away. It sends the stored refresh
     * token and the view's org id; on success the new token is stored and the original call is
     * replayed, and on any failure the user is logged out with a toast.
     */
    public void refreshTokenAndRetry(Bundle bundle, String origin) {
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().refreshAuthToken(buildRefreshTokenParams())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                        (AuthTokenModel tokenModel) -> onTokenRefreshed(bundle, origin, tokenModel),
                        (Throwable throwable) -> onTokenRefreshError(throwable)));
    }

    private void onTokenRefreshed(Bundle bundle, String origin, AuthTokenModel tokenModel) throws Exception {
        // The new token and its expiry are stored before retryApiCall so that the replayed request
        // reads the fresh token through getAuthToken.
        getDataManager().setAuthToken(tokenModel.getAuthToken().getToken());
        getDataManager().setTokenExpiryTime(tokenModel.getAuthToken().getTokenExpiryTime());

        getView().hideProgress();
        retryApiCall(bundle, origin);
    }

    /**
     * Any refresh failure, a network error included, ends the session through logout2(true) rather
     * than showing an error.
     */
    private void onTokenRefreshError(Throwable throwable) throws Exception {
        getView().hideProgress();
        logout2(true);
    }

    @Override
    public void handleApiError(RetrofitException error, Bundle bundle, String apiName) {

        if (error == null) {
            getView().showErrorResource(R.string.api_default_error);
            return;
        }

        if (error.getKind() == RetrofitException.Kind.HTTP) {

            if (error.getStatusCode() == 401 && error.canRetry()) {
                refreshTokenAndRetry(bundle, apiName);
            } else {
                if (error.getErrorMessage() != null) {
                    getView().showApiError(error.getErrorMessage());
                } else {
                    getView().showErrorResource(R.string.some_error);
                }
            }
        } else if (error.getKind() == RetrofitException.Kind.NETWORK) {
            // Timeouts and other network failures both end in connection_error.
            if (error.getCause() instanceof SocketTimeoutException) {
                getView().showErrorResource(R.string.connection_error);
            } else {
                getView().showErrorResource(R.string.connection_error);
            }
        } else {
            getView().showErrorResource(R.string.some_error);
        }
    }

    /**
     * Reacts only to a retryable HTTP 401 and shows nothing for any other error, so callers handle
     * the rest themselves.
     */
    public void retryOn401(RetrofitException error, Bundle bundle, String apiName) {
        if (error == null) return;
        if (error.getKind() == RetrofitException.Kind.HTTP && error.getStatusCode() == 401 && error.canRetry()) {
            refreshTokenAndRetry(bundle, apiName);
        }
    }

    /**
     * Reports each error through view.onRetryableError with an UpdateState value, leaving retry
     * behaviour to the view; a null error is ignored.
     */
    public void handleHttpError(RetrofitException error, Bundle bundle, String apiUtil) {
        if (error == null) return;

        if (error.getKind() == RetrofitException.Kind.HTTP) {

            switch (error.getStatusCode()) {
                case 502:
                case 503:
                case 504:
                    // ValmeraApplication.retryCount is static, so it counts 502-504 and timeout
                    // errors from every presenter. With the count at 2 it becomes 3 and
                    // SOMETHING_WENT_WRONG is sent; the next such error finds 3 and sends
                    // INTERRUPTION. onOrgDetailsResponse resets it to 0.
                    if (ValmeraApplication.retryCount < 3) {
                        ValmeraApplication.retryCount++;
                        getView().onRetryableError(bundle, apiUtil, OnboardingUtils.UpdateState.SOMETHING_WENT_WRONG.getValue());
                        break;
                    } else {
                        getView().onRetryableError(bundle, apiUtil, OnboardingUtils.UpdateState.INTERRUPTION.getValue());
                        break;
                    }

                // A 401 that cannot be retried falls through to break, so the view gets no
                // callback at all.
                case 401:
                    if (error.canRetry()) {
                        refreshTokenAndRetry(bundle, apiUtil);
                    }

                    break;

                // Status 510 maps to UPDATE_MODE instead of the generic state.
                case 510:
                    getView().onRetryableError(bundle, apiUtil, OnboardingUtils.UpdateState.UPDATE_MODE.getValue());
                    break;

                default:
                    getView().onRetryableError(bundle, apiUtil, OnboardingUtils.UpdateState.SOMETHING_WENT_WRONG.getValue());


                    break;
            }

        } else if (error.getKind() == RetrofitException.Kind.NETWORK) {
            // Only timeouts use and advance the shared retry counter; other network failures
            // always report SOMETHING_WENT_WRONG.
            if (error.getCause() instanceof SocketTimeoutException) {
                if (ValmeraApplication.retryCount < 3) {
                    ValmeraApplication.retryCount++;
                    getView().onRetryableError(bundle, apiUtil, OnboardingUtils.UpdateState.SOMETHING_WENT_WRONG.getValue());
                } else {
                    getView().onRetryableError(bundle, apiUtil, OnboardingUtils.UpdateState.INTERRUPTION.getValue());
                }
            } else {
                getView().onRetryableError(bundle, apiUtil, OnboardingUtils.UpdateState.SOMETHING_WENT_WRONG.getValue());

            }
        } else {
            getView().onRetryableError(bundle, apiUtil, OnboardingUtils.UpdateState.SOMETHING_WENT_WRONG.getValue());

        }
    }

    @Override
    public void retryApiCall(Bundle bundle, String apiName) {
        if(apiName.equals("API_FEE_SETTINGS")){
            int tutorId = bundle.getInt("CARETAKER_TUTOR_ID");
            loadFeeSettings(tutorId);
        } else if(apiName.equals("API_ORG_DETAILS")){
            fetchOrganizationDetails();
        } else {
            getView().onRetryableError(bundle, apiName, OnboardingUtils.UpdateState.SOMETHING_WENT_WRONG.getValue());
        }
    }

    // For a parent with children, picks the first child when no student is active yet
    @Override
    public boolean selectDefaultStudent() {
        if (!isParent()) {
            return false;
        }
        TypeToken<ArrayList<StudentBaseModel>> childrenToken = new TypeToken<ArrayList<StudentBaseModel>>() {
        };
        // Student list is parsed from stored JSON each time; a null or empty list returns false
        // with no change.
        ArrayList<StudentBaseModel> children = new Gson().fromJson(getDataManager().getStudentsJson(), childrenToken.getType());
        if (children != null && children.size() > 0) {
            // A value of -1 means no active student, so an existing selection is kept and the
            // method still returns true.
            if (getDataManager().getActiveStudentId() == -1) {
                getDataManager().setActiveStudentId(children.get(0).getStudentId());
            }
            return true;
        }
        return false;
    }

    /**
     * Checked by the asynchronous callbacks so that results arriving after onDetach are dropped.
     */
    public boolean isViewAttached() {
        return this.view != null;
    }

    @Override
    public List<PermissionEnum> checkPermissionArray(String... permission) {
        return CommonUtils.buildPermissionList(permission);
    }

    @Override
    public PermissionEnum[] checkPermissions(String... permissions) {
        return CommonUtils.buildPermissionArray(permissions);
    }

    @Override
    public boolean isGuestUser() {
        return getDataManager().getUserType() == OnboardingUtils.UserRole.GUEST.getValue();
    }

    @Override
    public boolean isTutor() {
        return getDataManager().getUserType() == OnboardingUtils.UserRole.TUTOR.getValue();
    }

    /**
     * Exact, case-sensitive match on the stored plan type, which must not be null; updatePushToken
     * uses this to pick pro or non-pro topics.
     */
    @Override
    public boolean isPremiumPlan() {
        return getDataManager().getPlanType().contentEquals("premium");
    }

    @Override
    public boolean isFaculty() {
        return getDataManager().getPlanType().contentEquals("faculty");
    }

    @Override
    public boolean isAwaitingApproval() {
        // Only an approval status of exactly 1 counts.
        return getDataManager().getApprovalStatus() == 1;
    }

    /**
     * The refresh token stored here is the one buildRefreshTokenParams later sends.
     */
    public void saveLoginTokens(UserLoginDetails loginDetails) {
        getDataManager().setAuthToken(loginDetails.getToken());
        getDataManager().setRefreshToken(loginDetails.getRefreshToken());
        getDataManager().setTokenExpiryTime(loginDetails.getTokenExpiryTime());
    }

    /**
     * getUser() is dereferenced before the null check, so it must not be null. A stored mobile
     * gets a leading plus sign, so "12345" is saved as "+12345", and a null mobile leaves the old
     * value in place.
     */
    public void saveUserDetails(UserLoginDetails userLoginDetails) {
        getDataManager().setLoginMode(OnboardingUtils.LoginMode.MODE_LOGGED_IN);
        getDataManager().setUserId(userLoginDetails.getUser().getId());
        getDataManager().setUserName(userLoginDetails.getUser().getName());
        getDataManager().setUserEmail(userLoginDetails.getUser().getEmail());
        if (userLoginDetails.getUser() != null && userLoginDetails.getUser().getMobile() != null)
            getDataManager().setUserMobile("+".concat(userLoginDetails.getUser().getMobile()));
        getDataManager().setUserImageUrl(userLoginDetails.getUser().getImageUrl());
        getDataManager().setUserDob(userLoginDetails.getUser().getDob());
        getDataManager().setUserBio(userLoginDetails.getUser().getBio());
        getDataManager().setUserType(userLoginDetails.getUser().getType());
        getDataManager().setRenewalPending(userLoginDetails.getUser().getIsRenewalPending());
        getDataManager().setUserCreatedDate(userLoginDetails.getUserCreatedDate());
        getDataManager().setSubAdmin(userLoginDetails.getUser().getIsSubAdmin());

        // Organization flags are copied only when user settings are present, and in that case
        // getOrganizationDetails() must not be null.
        if (userLoginDetails.getUserSettings() != null) {
            getDataManager().setSmsNotifications(userLoginDetails.getUserSettings().getSms());
            getDataManager().setEmailNotifications(userLoginDetails.getUserSettings().getEmails());
            getDataManager().setPushNotifications(userLoginDetails.getUserSettings().getNotifications());
            getDataManager().setStoreEnabled(userLoginDetails.getOrganizationDetails().getIsStoreEnabled());
            getDataManager().setGenericShareEnabled(userLoginDetails.getOrganizationDetails().getIsGenericShare());
            getDataManager().setGroupStudyEnabled(userLoginDetails.getOrganizationDetails().getIsGroupStudyEnabled());
            getDataManager().setOrganizationJson(new Gson().toJson(userLoginDetails.getOrganizationDetails()));
            getDataManager().setYoutubeKey(userLoginDetails.getOrganizationDetails().getYoutubeKey());
            getDataManager().setWatermarkActive(userLoginDetails.getOrganizationDetails().getIsWatermarkActive());
            getDataManager().setFacebookAppId(userLoginDetails.getOrganizationDetails().getFacebookAppId());
            getDataManager().setFacebookClientToken(userLoginDetails.getOrganizationDetails().getFacebookClientToken());
        }
    }

    /**
     * Returns null when detached; methods that call it without a check need an attached view.
     */
    public V getView() {
        return view;
    }

    @Override
    public DataManager getDataManager() {
        return dataManager;
    }

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    public SchedulerProvider getSchedulerProvider() {
        return schedulerProvider;
    }

    private void postRequest(JsonObject params) {
    }

    /**
     * Passed as the error consumer where a failure should change nothing, as for push registration
     * in updatePushToken.
     */
    public static void ignoreError(Throwable e) throws Exception {
        // Do nothing
    }

    @Override
    public void fetchOrganizationDetails() {
        getView().showProgress();

        getCompositeDisposable().add(getDataManager().fetchOrganization(getDataManager().getAuthToken())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(orgDetailsResponse -> onOrgDetailsResponse(orgDetailsResponse), error -> onOrgDetailsError(error)));
    }

    /**
     * A null argument changes nothing. Otherwise each organization setting is copied into
     * DataManager, and the whole object and its contact data are also stored as Gson JSON.
     */
    public void saveOrganizationDetails(OrganizationDetails organizationDetails) {
        if (organizationDetails != null) {
            getDataManager().setStoreEnabled(organizationDetails.getIsStoreEnabled());
            getDataManager().setGroupStudyEnabled(organizationDetails.getIsGroupStudyEnabled());
            getDataManager().setOrganizationJson(new Gson().toJson(organizationDetails));
            getDataManager().setHelpVideos(organizationDetails.getHelpVideos());
            getDataManager().setYoutubeKey(organizationDetails.getYoutubeKey());
            getDataManager().setWatermarkActive(organizationDetails.getIsWatermarkActive());
            getDataManager().setTotalStudents(organizationDetails.getTotalStudents());
            getDataManager().setOrgCreatedDate(organizationDetails.getOrgCreatedDate());
            getDataManager().setTotalSignedUp(organizationDetails.getTotalSignedUp());
            getDataManager().setTotalStudyMaterial(organizationDetails.getTotalStudyMaterial());
            getDataManager().setAppUsageStartDate(organizationDetails.getAppUsageStartDate());
            getDataManager().setYoutubeHtml(organizationDetails.getYoutubeHtml());
            getDataManager().setWebSocketEnabled(organizationDetails.getIsWebSocketEnabled());
            getDataManager().setFacebookAppId(organizationDetails.getFacebookAppId());
            getDataManager().setFacebookClientToken(organizationDetails.getFacebookClientToken());
            getDataManager().setRestrictScreenCast(organizationDetails.getRestrictScreenCast());
            getDataManager().setCurrencySymbol(organizationDetails.getCurrencySymbol());
            getDataManager().setInternationalFormat(organizationDetails.getIsInternationalFormat());
            getDataManager().setPostfix(organizationDetails.getIsPostfix());
            getDataManager().setAppIconUrl(organizationDetails.getAppIconUrl());
            getDataManager().setOrgName(organizationDetails.getOrgName());
            getDataManager().setContactUsJson(new Gson().toJson(organizationDetails.getContactUs()));
            getDataManager().setSendSmsEnabled(organizationDetails.getSendSmsEnabled());
            getDataManager().setNewStoreUi(organizationDetails.getIsNewStoreUI());
            getDataManager().setNewLoader(organizationDetails.getNewLoader());
            getDataManager().setWebStoreEnabled(organizationDetails.getIsWebStoreEnabled());
            getDataManager().setWebStoreUrl(organizationDetails.getWebStoreUrl());
            getDataManager().setOrgAppColor(organizationDetails.getOrgAppColor());
            getDataManager().setImgMarketing(organizationDetails.getImgMarketing());
            getDataManager().setDiy(organizationDetails.getIsDiy());
            // Stores only whether the build type equals 6, not the type itself.
            getDataManager().setCustomBuild(organizationDetails.getBuildType() == 6);
            getDataManager().setActiveSubscriber(organizationDetails.getIsActiveSubscriber());

            //offlineDeletionOnLogout
            getDataManager().setOfflineDeletionOnLogout(organizationDetails.getOfflineDeletionOnLogout());
            getDataManager().setOfflineCheckMaxHours(organizationDetails.getOfflineCheckMaxHours());
            getDataManager().setCanAssignLiveClass(organizationDetails.getCanAssignLiveClass());

            //setCourseMultipleValidityEnabled
            getDataManager().setCourseMultipleValidityEnabled(organizationDetails.getIsCourseMultipleValidityEnabled());
        }
    }

    /**
     * Once the view has detached, the response is dropped completely, so none of its values are
     * saved.
     */
    private void onOrgDetailsResponse(OrgDetailsResponse orgDetailsResponse) throws Exception {

        if (!isViewAttached()) {
            return;
        }

        // A success resets the shared retry counter, so the next run of failures starts at the
        // SOMETHING_WENT_WRONG stage again.
        if (ValmeraApplication.retryCount > 0) {
            ValmeraApplication.retryCount = 0;
        }

        getView().hideProgress();
        // Details are saved before onOrgDetailsLoaded so the view reads the new values;
        // getOrgDetailsData() must not be null.
        saveOrganizationDetails(orgDetailsResponse.getOrgDetailsData().getOrganizationDetails());
        getView().onOrgDetailsLoaded();
    }

    private void onOrgDetailsError(Throwable throwable) throws Exception {

        if (!isViewAttached()) {
            return;
        }
        getView().hideProgress();

        // A failure that is not a RetrofitException only hides progress.
        if (throwable instanceof RetrofitException) {
            handleHttpError((RetrofitException) throwable, null, "API_ORG_DETAILS" );
        }
    }


    @Override
    public void logout2(boolean showToast) {
        logoutAfterSync(showToast, true);
    }

    public void logoutAfterSync(boolean showToast, boolean predefinedAction) {
        // Only a student with a pending sync time above 0 has offline data saved before logout;
        // everyone else is logged out at once.
        if (getDataManager().getPendingSyncTime() > 0L && isStudent()) {
            loadDataThenLogout(showToast, predefinedAction);
        } else {
            performLogout(showToast, predefinedAction);
        }
    }

    public void loadDataThenLogout(boolean showToast, boolean predefinedAction) {

        // Both subscribe and observe use io, so the callbacks below switch to the main thread
        // through AppExecutors before performLogout touches the view.
        getCompositeDisposable().add(getDataManager().getSyncObservable()
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().io())
                .subscribe(offlineDataModels -> onDataListReceived(showToast, predefinedAction, offlineDataModels)
                        , throwable -> onDataError(showToast, predefinedAction, throwable)));
    }

    private void onDataListReceived(boolean showToast, boolean predefinedAction, List offlineDataModelList) throws Exception {

        // A null list skips the save, and the logout goes ahead either way, as it does on error.
        if (offlineDataModelList != null) DataHelper.saveList(getDataManager(), offlineDataModelList);
        AppExecutors.instance.runOnMainThread(() -> logoutFromCallback(showToast, predefinedAction));
    }

    private void onDataError(boolean showToast, boolean predefinedAction, Throwable throwable) throws Exception {
        AppExecutors.instance.runOnMainThread(() -> logoutOnError(showToast, predefinedAction));
    }

    private void logoutFromCallback(boolean showToast, boolean predefinedAction) {
        performLogout(showToast, predefinedAction);
    }

    private void logoutOnError(boolean showToast, boolean predefinedAction) {
        performLogout(showToast, predefinedAction);
    }

    /**
     * Works whether or not a view is attached: each view call is guarded, while stored data, push
     * topics and the FCM token are cleared in every case.
     */
    private void performLogout(boolean showToast, boolean predefinedAction) {

        if (showToast && getView() != null) getView().showMessageRes(R.string.you_have_been_logged_out);

        if (getView() != null) {
            Freshchat.resetUser(getView().getActivityContext());
        }

        // Uses the static ValmeraApplication.appPrefix, the same prefix updatePushToken subscribed
        // with through refreshFcmToken's argument.
        unsubscribeTopics(ValmeraApplication.appPrefix);

        getDataManager().setLoginMode(OnboardingUtils.LoginMode.MODE_LOGGED_OUT);
        ValmeraApplication.cachedOrgDetails = null;
        ValmeraApplication.hasPendingSync = Boolean.FALSE;
        // Pending upgrade state, user id, name, email and phone are read before the clear calls
        // below wipe them.
        int pendingUpgrade = getDataManager().getPendingUpgrade();
        int prevUserId = getDataManager().getUserId();
        String name = getDataManager().getUserName();
        String email = getDataManager().getUserEmail();
        String phone = getDataManager().getUserMobile();

        // The analytics logout is skipped for guests and for a stored user type of -1.
        if (getDataManager().getUserType() != OnboardingUtils.UserRole.GUEST.getValue() && getDataManager().getUserType() != -1) {
            WebEngage.get().user().logout();
        }

        getDataManager().clearAuthData();
        // The saved name, phone and email are passed back to clearUserIdentity in that order.
        getDataManager().clearUserIdentity(name, phone, email);
        getDataManager().clearLocalData();

        // predefinedAction only controls onLogout; onLoggedOut is called whenever a view is attached.
        if (predefinedAction && getView() != null) {
            getView().onLogout();
        }
        if (getView() != null) getView().onLoggedOut();


        // A pending upgrade of YES is cleared and sends the view to login; otherwise the old user
        // id is kept as the previous user id that getPreviousUserId returns.
        if (pendingUpgrade == OnboardingUtils.TriState.YES.getValue()) {
            getDataManager().clearPendingUpgrade();
            if (getView() != null) getView().navigateToLogin();
        } else {
            getDataManager().setPreviousUserId(prevUserId);
        }

        // Deletes the FCM token on a separate thread; any exception is printed and the logout
        // carries on.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    FirebaseMessaging.getInstance().deleteToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();
    }

    /**
     * Removes every topic that updatePushToken can subscribe to for the same prefix, for any user
     * type. As there, the wl_ topics are skipped when the prefix is "clp".
     */
    private void unsubscribeTopics(String appPrefix) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(appPrefix);
        FirebaseMessaging.getInstance().unsubscribeFromTopic("valmera_all");
        if (!appPrefix.equals("clp")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_all");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_tutors");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_pro_tutors");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_non_pro_tutors");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_students");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_parents");
        }
        FirebaseMessaging.getInstance().unsubscribeFromTopic("tutors");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("students");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("parents");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(appPrefix + "_tutors");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("pro_tutors");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("non_pro_tutors");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(appPrefix + "_pro_tutors");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(appPrefix + "_non_pro_tutors");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(appPrefix + "_students");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(appPrefix + "_parents");
    }


    @Override
    public float getCachedFloat() {
        if (getDataManager().getTaxPercent() != -1) {
            return getDataManager().getTaxPercent();
        } else {
            loadFeeSettings(getDataManager().getSelectedTutorId());
            return -1;
        }
    }

    @Override
    public void loadFeeSettings(int tutorId) {
        getView().showProgress();

        getCompositeDisposable().add(getDataManager().getFeeSettings(getDataManager().getAuthToken(), tutorId == -1 ? null : tutorId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(feeSettingsModel -> onFeeSettingsResponse(tutorId, feeSettingsModel), throwable -> onFeeSettingsError(tutorId, throwable))
        );
    }

    private void onFeeSettingsResponse(int tutorId, FeeSettingsModel settingsModel) throws Exception {

        if (!isViewAttached()) {
            return;
        }

        // Caching the tax and tutor id lets later getCachedFloat calls return the cached value
        // without a new request.
        getDataManager().setTaxPercent(settingsModel.getFeeSettings().getTax());
        getDataManager().setSelectedTutorId(tutorId);
        getView().hideProgress();
        getView().onFeeSettingsLoaded();
        getView().showFeeSettings(settingsModel);
    }

    private void onFeeSettingsError(int tutorId, Throwable throwable) throws Exception {

        if (!isViewAttached()) {
            return;
        }
        getView().hideProgress();
        getView().showMessageRes(R.string.error_fetching_tax_settings);
        getView().hideFeeLoader();
        // The tutor id travels in the bundle under CARETAKER_TUTOR_ID, so that retryApiCall
        // reloads the same tutor after a token refresh.
        Bundle bundle = new Bundle();
        bundle.putInt("CARETAKER_TUTOR_ID", tutorId);
        if (throwable instanceof RetrofitException) {
            // Apart from the tax error message already shown, handleApiError may show its own
            // message or start a token refresh.
            handleApiError((RetrofitException) throwable, bundle,
                    "API_FEE_SETTINGS");
        }


    }

    /**
     * An empty or null token does nothing. Otherwise the topic set depends on the stored user type
     * and prefix. For example, prefix "abc" and a premium tutor gives abc, valmera_all, wl_all,
     * tutors, abc_tutors, pro_tutors, abc_pro_tutors, wl_tutors and wl_pro_tutors. With prefix
     * "clp" every wl_ name is dropped.
     */
    private void updatePushToken(String appPrefix, String token) {
        if (!TextUtils.isEmpty(token)) {
            // A valid token moves the device off both unregistered-user topics before the role
            // topics are added.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(appPrefix + "_unregistered_user");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("unregistered_user");
            FirebaseMessaging.getInstance().subscribeToTopic(appPrefix);
            FirebaseMessaging.getInstance().subscribeToTopic("valmera_all");
            if (!appPrefix.equals("clp")) {
                FirebaseMessaging.getInstance().subscribeToTopic("wl_all");
            }

            if (getDataManager().getUserType() == OnboardingUtils.UserRole.TUTOR.getValue()) {
                FirebaseMessaging.getInstance().subscribeToTopic("tutors");
                FirebaseMessaging.getInstance().subscribeToTopic(appPrefix + "_tutors");
                if (isPremiumPlan()) {
                    FirebaseMessaging.getInstance().subscribeToTopic("pro_tutors");
                    FirebaseMessaging.getInstance().subscribeToTopic(appPrefix + "_pro_tutors");
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("non_pro_tutors");
                    FirebaseMessaging.getInstance().subscribeToTopic(appPrefix + "_non_pro_tutors");
                }
                if (!appPrefix.equals("clp")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("wl_tutors");
                    if (isPremiumPlan()) {
                        FirebaseMessaging.getInstance().subscribeToTopic("wl_pro_tutors");
                    } else {
                        FirebaseMessaging.getInstance().subscribeToTopic("wl_non_pro_tutors");
                    }
                }

            } else if (getDataManager().getUserType() == OnboardingUtils.UserRole.STUDENT.getValue()) {
                FirebaseMessaging.getInstance().subscribeToTopic("students");
                FirebaseMessaging.getInstance().subscribeToTopic(appPrefix + "_students");
                if (!appPrefix.equals("clp")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("wl_students");
                }
            } else if (getDataManager().getUserType() == OnboardingUtils.UserRole.PARENT.getValue()) {
                FirebaseMessaging.getInstance().subscribeToTopic("parents");
                FirebaseMessaging.getInstance().subscribeToTopic(appPrefix + "_parents");
                if (!appPrefix.equals("clp")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("wl_parents");
                }
            }

            // The chat SDK gets the token only when a view with a context is attached; the topics
            // and server registration do not depend on it.
            if (getView() != null && getView().getActivityContext() != null) {
                Freshchat.getInstance(getView().getActivityContext()).setPushRegistrationToken(token);
            }
            // Registers the token with the server as an android device. Success stores the token;
            // failures are ignored, so the stored token stays cleared.
            getCompositeDisposable().add(getDataManager().requestPushRegistration(getDataManager().getAuthToken(),
                    createDeviceParams(token, true))
                    .subscribeOn(getSchedulerProvider().io())
                    .observeOn(getSchedulerProvider().ui())
                    .subscribe(baseResponseModel -> onUnregisterSuccess(token, baseResponseModel),
                            throwable -> {
                                ignoreError(throwable);
                            }));
        }
    }

    /**
     * Setting the token only here means the value cleared in refreshFcmToken comes back only once
     * the server has accepted it.
     */
    private void onUnregisterSuccess(String token, BaseResponseModel responseModel) throws Exception {
        getDataManager().setMobileToken(token);
    }

    /**
     * For example, ("tok", true) gives {"deviceType":"android","deviceToken":"tok"}, while ("tok",
     * false) gives only {"deviceToken":"tok"}.
     */
    public JsonObject createDeviceParams(String deviceToken, boolean isMobile) {
        JsonObject requestParams = new JsonObject();
        if (isMobile) {
            requestParams.addProperty("deviceType", "android");
        }
        requestParams.addProperty("deviceToken", deviceToken);
        return requestParams;
    }

    @Override
    public boolean isParent() {
        return getDataManager().getUserType() == OnboardingUtils.UserRole.PARENT.getValue();
    }

    @Override
    public void submitPaymentDetails(Integer batchId, Integer subjectId, Integer subscriptionId, Integer studentId, Integer courseId, Integer paymentType, String transactionId, String notes) {
        if (!isViewAttached() || !isStudent()) {
            return;
        }
        JsonObject requestParams = RequestBuilder.buildPaymentParams(batchId, subjectId, subscriptionId,
                studentId, courseId, paymentType, transactionId, notes);
        postRequest(requestParams);
    }

    @Override
    public void submitLead(Integer userId, String firstName, String email, String mobile, String countryCode) {
        if (!isViewAttached() || !isStudent()) {
            return;
        }
        JsonObject requestParams = RequestBuilder.buildLeadParams(userId, firstName, email, mobile, countryCode);
        postRequest(requestParams);
    }

    public static class MvpViewNotAttachedException extends RuntimeException {
        public MvpViewNotAttachedException() {
            super("Please call Presenter.onAttach(MvpView) before" +
                    " requesting data to the Presenter");
        }
    }

    @Override
    public String getMobile2() {
        return getDataManager().getMobile();
    }

    @Override
    public String getEmail2() {
        return getDataManager().getEmail();
    }

    @Override
    public UserBaseModel getCurrentUser() {
        UserBaseModel baseModel = new UserBaseModel();
        baseModel.setId(getDataManager().getUserId());
        baseModel.setName(getDataManager().getUserName());
        baseModel.setEmail(getDataManager().getEmail());
        baseModel.setMobile(getDataManager().getMobile());
        baseModel.setType(getDataManager().getUserType());
        return baseModel;
    }

    /**
     * Parents are stored as Gson JSON; a null list is saved as the text "null".
     */
    public void saveStudentDetails(StudentLoginDetails studentLoginDetails) {
        getDataManager().setStudentId(studentLoginDetails.getStudentId());
        getDataManager().setParentsJson(new Gson().toJson(studentLoginDetails.getParents()));
    }

    public void saveParentDetails(ParentLoginDetails parentLoginDetails) {
        // When there are children, the current active student is kept only if containsStudent
        // finds it, otherwise the first child becomes active. A null or empty children list sets
        // it to -1.
        getDataManager().setParentId(parentLoginDetails.getParentId());
        getDataManager().setChildrenJson(new Gson().toJson(parentLoginDetails.getChildren()));

        if (parentLoginDetails.getChildren() != null && parentLoginDetails.getChildren().size() > 0) {
            if (getDataManager().getActiveStudentId() != -1 && containsStudent(getDataManager().getActiveStudentId())) {
                getDataManager().setActiveStudentId(getDataManager().getActiveStudentId());
            } else {
                getDataManager().setActiveStudentId(parentLoginDetails.getChildren().get(0).getStudentId());
            }
        } else {
            getDataManager().setActiveStudentId(-1);
        }
    }

    @Override
    public int getSelectedStudentId() {
        return getDataManager().getSelectedStudentId();
    }

    @Override
    public int getTutorId() {
        return getDataManager().getTutorId();
    }

    public void saveTutorDetails(TutorLoginDetails tutorLoginDetails) {
        // A null argument changes nothing; the upgrade model is stored as JSON even when it is
        // null, as "null".
        if (tutorLoginDetails != null) {
            getDataManager().setTutorId(tutorLoginDetails.getTutorId());
            getDataManager().setPremiumExpiry(tutorLoginDetails.getPremiumExpiry());
            getDataManager().setPremiumStatus(tutorLoginDetails.getPremiumStatus());
            getDataManager().setPremiumType(tutorLoginDetails.getPremiumType());
            String json = new Gson().toJson(tutorLoginDetails.getUpgradeToProModel());
            getDataManager().setUpgradeToProJson(json);

            // Help videos and the YouTube key are copied only when organization details come with
            // the tutor login.
            if (tutorLoginDetails.getOrganizationDetails() != null) {
                getDataManager().setHelpVideos(tutorLoginDetails.getOrganizationDetails().getHelpVideos());
                getDataManager().setYoutubeKey(tutorLoginDetails.getOrganizationDetails().getYoutubeKey());
            }
        }
    }

    public void saveGuestDetails(GuestLoginDetails guestLoginDetails) {
        if (guestLoginDetails == null) return;
        getDataManager().setGuestId(guestLoginDetails.getGuestId());

        if (guestLoginDetails.getOrganizationDetails() != null) {
            getDataManager().setHelpVideos(guestLoginDetails.getOrganizationDetails().getHelpVideos());
            getDataManager().setYoutubeKey(guestLoginDetails.getOrganizationDetails().getYoutubeKey());
        }
    }

    /**
     * Parses the stored student JSON and scans it in order; null JSON parses to null and returns
     * false.
     */
    private boolean containsStudent(int studentId) {
        TypeToken<ArrayList<StudentBaseModel>> childrenToken = new TypeToken<ArrayList<StudentBaseModel>>() {
        };
        ArrayList<StudentBaseModel> children = new Gson().fromJson(getDataManager().getStudentsJson(), childrenToken.getType());
        if (children == null) return false;

        for (StudentBaseModel student : children) {
            if (student.getStudentId() == studentId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public OrganizationDetails getOrganizationDetails2() {
        String jsonDetails = getDataManager().getOrganizationDetailsJson();
        OrganizationDetails organizationDetails = null;
        if (jsonDetails != null && !jsonDetails.equals("")) {
            TypeToken<OrganizationDetails> orgDetailsToken = new TypeToken<OrganizationDetails>() {
            };
            organizationDetails = new Gson().fromJson(jsonDetails, orgDetailsToken.getType());
        }
        return organizationDetails;
    }

    @Override
    public ArrayList<HelpVideoData> getHelpVideos2() {
        return getDataManager().getHelpVideos();
    }

    @Override
    public void payInstalment(Integer installmentId) {
        JsonObject requestParams = new JsonObject();
        if (installmentId != null) requestParams.addProperty("instalmentId", installmentId);
        getView().showProgress();

        getCompositeDisposable().add(getDataManager().payInstalment(getDataManager().getAuthToken(), requestParams)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe((CreateLeadResponse createLeadResponse) -> onCreateLeadResponse(createLeadResponse),
                        (Throwable throwable) -> onCreateLeadError(throwable)));
    }

    @Override
    public OrganizationDetails getOrganization() {
        return getOrganizationDetails2();
    }

    @Override
    public boolean isStudent() {
        return getDataManager().getUserType() == OnboardingUtils.UserRole.STUDENT.getValue();
    }

    @Override
    public boolean isInternationalPaymentEnabled() {
        OrganizationDetails organizationDetails = getOrganization();
        if (organizationDetails == null) return false;

        return ValueUtils.isTrue( getOrganization().getIsInternational()) &&
                ValueUtils.isTrue( getOrganization().getIsPaymentEnabled());
    }

    private void onCreateLeadResponse(CreateLeadResponse createLeadResponse) throws Exception {
        // Once the view has detached, the response is dropped.
        if (!isViewAttached()) {
            return;
        }
        getView().hideProgress();
        getView().onLeadCreated(createLeadResponse);
    }

    private void onCreateLeadError(Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideProgress();

        // A failure that is not a RetrofitException only hides progress.
        if (throwable instanceof RetrofitException) {
            getView().showErrorMessage(((RetrofitException) throwable).getErrorMessage());
        }
    }

    @Override
    public int getPreviousUserId() {
        return getDataManager().getPreviousUserId();
    }

    @Override
    public boolean isAccessRestricted() {
        return getDataManager().isAccessRestricted();
    }

    @Override
    public boolean isOfflineMode() {
        return getDataManager().isOfflineMode();
    }

    /**
     * Produces {"refreshToken": stored refresh token, "orgId": the view's org id}, so a view must
     * be attached.
     */
    JsonObject buildRefreshTokenParams() {
        String refreshToken = getDataManager().getRefreshToken();
        JsonObject params = new JsonObject();
        params.addProperty("refreshToken", refreshToken);
        params.addProperty("orgId", getView().getOrgId());
        return params;
    }
}
