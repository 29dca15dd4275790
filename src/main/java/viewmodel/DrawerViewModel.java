/*
 * Backs the home and drawer screens with LiveData that the server calls fill. One helper posts
 * loading, runs the call on the io scheduler, posts success or error on the ui one, and keeps
 * every subscription in a single CompositeDisposable that is disposed when the view model is
 * cleared. The user's details load as a chain: the user, then the organisation, with one token.
 * saveUserDetails then stores both through the presenter store, keeps the details for the
 * role-typed getters and finally raises the refresh signal. initialize makes no call and works
 * only from the organisation already stored. The checkout calls each post to their own LiveData,
 * and nothing here chains them.
 */
package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.inject.Inject;

import analytics.Analytics;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.ActiveSurveyData;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.BatchListResponse;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.base.ToolbarItem;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.bundlerecommendation.DataCart;
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.dynamiccards.revampModels.DynamicCardCommonResponseModel;
import co.valmera.app.data.model.login_signup_otp.GuestLoginDetails;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.model.tabs.BottomTabsResponse;
import co.valmera.app.data.model.videostore.overview.CourseCouponApplyModel;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.ResourceStatus;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.ui.common.offline.manager.DownloadTracker;
import co.valmera.app.utils.CommonUtils;
import co.valmera.app.utils.OnboardingUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import data.DataManager;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import mvp.MvpView;
import rebus.permissionutils.PermissionEnum;
import resource.ApiErrorResource;
import resource.Resource;
import schedulers.SchedulerProvider;

/**
 * The homes' view model (student, parent, and the drawer of every home): the logged-in user and
 * organisation, the bottom tabs, the sticky course card with its checkout, and batch codes.
 * Written in Java so its getters serve Kotlin callers both as properties and as calls.
 */
public class DrawerViewModel extends ViewModel {

    /**
     * Source of the stored session (token, role, ids, JSON blobs) and of every server call made
     * here.
     */
    private final DataManager dataManager;
    private final SchedulerProvider schedulerProvider;
    /** Stores the user's and the organisation's details the same way the presenters do. */
    private final BasePresenter<MvpView> store;
    /**
     * Holds every subscription started here; onCleared disposes it, so no answer reaches a
     * LiveData after the view model is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Null until saveUserDetails runs, and it is set nowhere else, so the role getters return null
     * before the first save.
     */
    private UserLoginDetails userLoginDetails;

    /**
     * Typed Object so one LiveData can carry the loading state, the saved details of any role and
     * a fetch error.
     */
    private final MutableLiveData<Resource<Object>> dataState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> refreshRequested = new MutableLiveData<>();
    private final MutableLiveData<Resource<OrgDetailsResponse>> orgDetails = new MutableLiveData<>();
    private final MutableLiveData<Resource<ActiveSurveyData>> activeSurvey = new MutableLiveData<>();
    private final MutableLiveData<Resource<BottomTabsResponse>> bottomTabsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> openCategoryLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<ArrayList<ToolbarItem>>> toolbarItemsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<AppSharingData>> appSharingLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<String>> batchCodeLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<BaseResponseModel>> feedbackLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<DynamicCardCommonResponseModel>> stickyCardLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<BaseResponseModel>> dismissStickyCardLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<CourseCouponApplyModel>> couponApplyLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<GatewaysPayloadData>> gatewaysLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<BaseResponseModel>> releaseCouponLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<DataCart>> cartLiveData = new MutableLiveData<>();

    @Inject
    public DrawerViewModel(DataManager dataManager, SchedulerProvider schedulerProvider, BasePresenter<MvpView> store) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
        this.store = store;
    }

    // --- the user and the organisation ---

    public DataManager getDataManager() {
        return dataManager;
    }

    public DataManager userPrefs() {
        return dataManager;
    }

    public int roleId() {
        return dataManager.getUserType();
    }

    /**
     * Compares the stored role code with the enum's value, so it reads storage on each call rather
     * than the loaded details.
     */
    public boolean isTutor() {
        return roleId() == OnboardingUtils.UserRole.TUTOR.getValue();
    }

    public boolean isParentRole() {
        return roleId() == OnboardingUtils.UserRole.PARENT.getValue();
    }

    /** The stored user; texts the drawer reads are never null. */
    public UserBaseModel getCurrentUser() {
        // The stored user object is changed in place. Null texts become empty, and the image and
        // bio are overwritten from DataManager on each call, so those two follow the latest stored
        // values.
        UserBaseModel user = store.getCurrentUser();
        user.setName(orEmpty(user.getName()));
        user.setEmail(orEmpty(user.getEmail()));
        user.setMobile(orEmpty(user.getMobile()));
        user.setImageUrl(dataManager.getUserImageUrl());
        user.setBio(dataManager.getUserBio());
        return user;
    }

    public String headerImageUrl() {
        return dataManager.getUserImageUrl();
    }

    public OrganizationDetails getOrganizationDetails() {
        return dataManager.organization();
    }

    public PermissionEnum[] checkPermissions(String... permissions) {
        return CommonUtils.buildPermissionArray(permissions);
    }

    public TutorLoginDetails tutorLoginDetails() {
        // Returns null unless the last saved details were a tutor's; the student and guest getters
        // below work the same way.
        return userLoginDetails instanceof TutorLoginDetails ? (TutorLoginDetails) userLoginDetails : null;
    }

    public StudentLoginDetails studentLoginDetails() {
        return userLoginDetails instanceof StudentLoginDetails ? (StudentLoginDetails) userLoginDetails : null;
    }

    public GuestLoginDetails guestLoginDetails() {
        return userLoginDetails instanceof GuestLoginDetails ? (GuestLoginDetails) userLoginDetails : null;
    }

    /** The loaded parent's details; before they load, the stored parent with the stored children. */
    public ParentLoginDetails getCurrentParentDetails() {
        if (userLoginDetails instanceof ParentLoginDetails) return (ParentLoginDetails) userLoginDetails;
        ParentLoginDetails details = new ParentLoginDetails();
        details.setUser(getCurrentUser());
        details.setChildren(storedChildren());
        return details;
    }

    public int selectedChildId() {
        return dataManager.getSelectedStudentId();
    }

    public void setSelectedChildId(int studentId) {
        dataManager.setActiveStudentId(studentId);
    }

    public boolean hasLinkedStudent() {
        return !storedChildren().isEmpty();
    }

    public ArrayList<StudentBaseModel> storedChildren() {
        // Parses the stored JSON on every call, so each caller gets a new list; a null parse
        // result becomes an empty list, which is what hasLinkedStudent tests.
        ArrayList<StudentBaseModel> children = new Gson().fromJson(dataManager.getStudentsJson(),
                new TypeToken<ArrayList<StudentBaseModel>>() {
                }.getType());
        return children != null ? children : new ArrayList<>();
    }

    public UserLoginDetails parseUserDetails(JsonObject userDetails) {
        return UserLoginDetails.parseUserDetails(userDetails);
    }

    /** Keeps the user's details, stores them with the organisation's and tells the drawer. */
    public void saveUserDetails(UserLoginDetails details, OrgDetailsResponse orgResponse) {
        // The organisation comes out of the response's nested data; a null response or null data
        // leaves it null, and the details are then saved with no organisation.
        OrganizationDetails organization = orgResponse != null && orgResponse.getOrgDetailsData() != null
                ? orgResponse.getOrgDetailsData().getOrganizationDetails() : null;
        details.setOrganizationDetails(organization);
        // The generic save is skipped only when there is no organisation and the details carry
        // user settings; the role save below still runs for a details object of any of the four
        // roles.
        if (organization != null || details.getUserSettings() == null) store.saveUserDetails(details);
        if (details instanceof TutorLoginDetails) store.saveTutorDetails((TutorLoginDetails) details);
        else if (details instanceof StudentLoginDetails) store.saveStudentDetails((StudentLoginDetails) details);
        else if (details instanceof ParentLoginDetails) store.saveParentDetails((ParentLoginDetails) details);
        else if (details instanceof GuestLoginDetails) store.saveGuestDetails((GuestLoginDetails) details);
        // Called even with a null organisation, so the organisation passed to the store always
        // follows this response.
        store.saveOrganizationDetails(organization);
        // Kept before any LiveData is set, so an observer that calls tutorLoginDetails() or
        // getCurrentParentDetails() during these callbacks already sees the new details.
        userLoginDetails = details;
        // Posts success with whatever response was passed, null included; refreshRequested fires
        // last, after both states are set.
        orgDetails.setValue(Resource.success(orgResponse));
        dataState.setValue(Resource.success(details));
        refreshRequested.setValue(true);
    }

    /** Loads the user's details, then the organisation's, and saves both. */
    public void fetchUserDetails() {
        // The loading state goes out before the token is read or the call starts.
        dataState.setValue(Resource.loading(null));
        // Read once, so the user call and the organisation call both use the same token.
        String token = dataManager.getAccessToken();
        disposables.add(dataManager.getUserDetails(token)
                .flatMap(json -> {
                    // Runs off the ui thread; a null parse is thrown as an error so it reaches the
                    // error branch instead of saveUserDetails.
                    UserLoginDetails details = parseUserDetails(json);
                    if (details == null) throw new IllegalStateException("Unreadable user details");
                    // The organisation call starts only after the user's details parse; both
                    // results travel on as a two-element array because the chain carries one
                    // value.
                    return dataManager.getOrgDetails(token).map(org -> new Object[]{details, org});
                })
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(pair -> saveUserDetails((UserLoginDetails) pair[0], (OrgDetailsResponse) pair[1]),
                        error -> dataState.setValue(Resource.error(error))));
    }

    public void saveOrganization(OrganizationDetails organization) {
        store.saveOrganizationDetails(organization);
    }

    public void saveWebSocketEnabled(Integer enabled) {
        // A null flag is stored as 0.
        dataManager.setWebSocketEnabled(enabled != null ? enabled : 0);
    }

    public void onOrgDetailsLoaded() {
        // Sets a process-wide static flag rather than state of this view model, so other screens
        // see it too.
        ValmeraApplication.orgDetailsSynced = true;
    }

    /** A tutor whose tutor id is not stored yet has details to sync. */
    public boolean shouldSyncTutorDetails() {
        return isTutor() && dataManager.getTutorId() == -1;
    }

    public void syncTutorDetails() {
        fetchUserDetails();
    }

    public boolean isOfflineSyncRequired() {
        // Reads a process-wide static flag that startOfflineSync clears only after a successful
        // save.
        return ValmeraApplication.hasPendingSync;
    }

    /** Hands the offline data waiting on the device to the store that keeps it over logouts. */
    public void startOfflineSync(DownloadTracker downloadTracker) {
        // Errors go to the presenter's ignore handler, which leaves the pending flag set, so a
        // later check still reports a sync as required.
        disposables.add(dataManager.getSyncObservable()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(list -> {
                    dataManager.saveOfflineData(list);
                    ValmeraApplication.hasPendingSync = false;
                }, BasePresenter::ignoreError));
    }

    public void showSurvey() {
        // A response with no data posts an empty ActiveSurveyData, so observers get a non-null
        // value on success.
        load(activeSurvey, dataManager.getActiveSurvey(dataManager.getAccessToken())
                .map(response -> response.getData() != null ? response.getData() : new ActiveSurveyData()));
    }

    public LiveData<Resource<Object>> dataState() {
        return dataState;
    }

    public LiveData<Boolean> refreshRequested() {
        return refreshRequested;
    }

    public LiveData<Resource<OrgDetailsResponse>> orgDetails() {
        return orgDetails;
    }

    public LiveData<Resource<ActiveSurveyData>> activeSurvey() {
        return activeSurvey;
    }

    // --- the home ---

    /** The home's first state from the stored organisation: the category picker, toolbar and share prompt. */
    public void initialize() {
        // No server call is made: only the organisation already stored is read, and with none
        // stored no LiveData is set at all.
        OrganizationDetails organization = getOrganizationDetails();
        if (organization == null) return;
        // Opens the picker only when the stored flag equals the tri-state YES value; any other
        // value posts false.
        openCategoryLiveData.setValue(organization.getToShowCategorySelection() == OnboardingUtils.TriState.YES.getValue());
        if (organization.getToolbarItems() != null) {
            toolbarItemsLiveData.setValue(Resource.success(organization.getToolbarItems()));
        }
        // At most one share prompt per call: the first entry whose format has not been offered is
        // recorded and posted, then the loop stops. With stored formats {A} and entries [A, B, C],
        // B is added, {A, B} is stored and B is posted; with all three stored, nothing is posted.
        if (organization.getAppSharingDataList() != null) {
            // A null stored set starts empty, so the first non-null entry is offered.
            HashSet<String> offered = dataManager.getAppSharingFormats();
            if (offered == null) offered = new HashSet<>();
            for (AppSharingData sharing : organization.getAppSharingDataList()) {
                // Null entries are skipped. The format is stored before the post, so the next
                // initialize reads it as already offered.
                if (sharing != null && !offered.contains(sharing.getFormat())) {
                    offered.add(sharing.getFormat());
                    dataManager.setAppSharingFormats(offered);
                    appSharingLiveData.setValue(Resource.success(sharing));
                    break;
                }
            }
        }
    }

    public void fetchBottomTabs() {
        // A static counter bumped on every request, before the call and whatever its result.
        ValmeraApplication.homeTabsRefreshCount++;
        load(bottomTabsLiveData, dataManager.getBottomTabs(dataManager.getAccessToken()));
    }

    public void refreshData() {
        // The two loads run independently and post to different LiveData; neither waits for the
        // other.
        fetchUserDetails();
        fetchBottomTabs();
    }

    /** Whether the user (a parent: the selected child) is in the batch: "0" yes, "1" no. */
    public void checkBatchStatus(String batchCode) {
        // Goes through loadBatchCode, so the status check and the join post to one shared
        // LiveData.
        loadBatchCode(batchCode, dataManager.getBatchStatus(dataManager.getAccessToken(), batchCode));
    }

    public void joinBatchWithCode(String batchCode) {
        // The body holds only the batch code; the answer is read as data.status, as for the status
        // check.
        JsonObject params = new JsonObject();
        params.addProperty("batchCode", batchCode);
        loadBatchCode(batchCode, dataManager.joinBatch(dataManager.getAccessToken(), params));
    }

    /** A failure keeps the batch code as the resource's data, so the code can be asked for again. */
    private void loadBatchCode(String batchCode, Observable<JsonObject> call) {
        batchCodeLiveData.setValue(Resource.loading(null));
        // A missing data object or status field makes this mapping throw, which takes the error
        // branch just like a network failure.
        disposables.add(call
                .map(json -> json.getAsJsonObject("data").get("status").getAsString())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(status -> batchCodeLiveData.setValue(Resource.success(status)),
                        error -> batchCodeLiveData.setValue(
                                new Resource<>(ResourceStatus.ERROR, batchCode, new ApiErrorResource(error)))));
    }

    public void logFunnelEvent(String eventId, String paramOne, String paramTwo, String paramThree, String lastAction) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("event_id", eventId);
        // Null parameters are left out of the event instead of being sent as null.
        if (paramOne != null) properties.put("param_one", paramOne);
        if (paramTwo != null) properties.put("param_two", paramTwo);
        if (paramThree != null) properties.put("param_three", paramThree);
        if (lastAction != null) properties.put("last_action", lastAction);
        Analytics.logEvent("funnel_event", properties, ValmeraApplication.context);
    }

    public void fetchStickyCard() {
        load(stickyCardLiveData, dataManager.getStickyCard(dataManager.getAccessToken()));
    }

    public void dismissStickyCard() {
        load(dismissStickyCardLiveData, dataManager.dismissStickyCard(dataManager.getAccessToken()));
    }

    public void applyCoupon(String couponCode, String courses) {
        JsonObject params = new JsonObject();
        params.addProperty("couponCode", couponCode);
        params.addProperty("courses", courses);
        load(couponApplyLiveData, dataManager.applyCoupon(dataManager.getAccessToken(), params));
    }

    public void fetchPaymentGateways(DeeplinkModel paymentDeeplink) {
        // With no deeplink, the gateways are requested with a null third parameter.
        load(gatewaysLiveData, dataManager.getPaymentGateways(dataManager.getAccessToken(),
                paymentDeeplink != null ? paymentDeeplink.getParamThree() : null));
    }

    public void createCart(String courseId, String gatewayCode, ArrayList<Integer> courseList, String redemptionId,
                           Double amount, String couponCode, Integer isCouponApplied, Integer deliveryAddressId,
                           String returnUrl, String extraParamOne, String extraParamTwo, String methodCode,
                           String orgColor) {
        // Gson stores a null value as JSON null, so every field except courseList and the two
        // extra params is in the body, null or not.
        JsonObject params = new JsonObject();
        params.addProperty("courseId", courseId);
        params.addProperty("gatewayCode", gatewayCode);
        // A null course list leaves the key out, while an empty one sends an empty array.
        if (courseList != null) {
            JsonArray courses = new JsonArray();
            for (Integer course : courseList) courses.add(course);
            params.add("courseList", courses);
        }
        params.addProperty("redemptionId", redemptionId);
        params.addProperty("amount", amount);
        params.addProperty("couponCode", couponCode);
        params.addProperty("isCouponApplied", isCouponApplied);
        params.addProperty("deliveryAddressId", deliveryAddressId);
        params.addProperty("returnUrl", returnUrl);
        if (extraParamOne != null) params.addProperty("extraParamOne", extraParamOne);
        if (extraParamTwo != null) params.addProperty("extraParamTwo", extraParamTwo);
        params.addProperty("methodCode", methodCode);
        params.addProperty("orgColor", orgColor);
        // A response without data becomes an error carrying the server's message, so a success
        // always holds a cart.
        load(cartLiveData, dataManager.createCart(dataManager.getAccessToken(), params).map(response -> {
            if (response.getData() == null) throw new IllegalStateException(response.getMessage());
            return response.getData();
        }));
    }

    public void releaseCoupon(String redemptionId) {
        load(releaseCouponLiveData, dataManager.releaseCoupon(dataManager.getAccessToken(), redemptionId));
    }

    public LiveData<Resource<BottomTabsResponse>> getBottomTabsLiveData() {
        return bottomTabsLiveData;
    }

    public LiveData<Boolean> getOpenCategoryLiveData() {
        return openCategoryLiveData;
    }

    public LiveData<Resource<ArrayList<ToolbarItem>>> getToolbarItemsLiveData() {
        return toolbarItemsLiveData;
    }

    public LiveData<Resource<AppSharingData>> getAppSharingLiveData() {
        return appSharingLiveData;
    }

    public LiveData<Resource<String>> getBatchCodeLiveData() {
        return batchCodeLiveData;
    }

    /** Set when the server asks the user for feedback; no call of this build asks. */
    public LiveData<Resource<BaseResponseModel>> getFeedbackLiveData() {
        return feedbackLiveData;
    }

    public LiveData<Resource<DynamicCardCommonResponseModel>> getStickyCardLiveData() {
        return stickyCardLiveData;
    }

    public LiveData<Resource<BaseResponseModel>> getDismissStickyCardLiveData() {
        return dismissStickyCardLiveData;
    }

    public LiveData<Resource<CourseCouponApplyModel>> getCouponApplyLiveData() {
        return couponApplyLiveData;
    }

    public LiveData<Resource<GatewaysPayloadData>> getGatewaysLiveData() {
        return gatewaysLiveData;
    }

    public LiveData<Resource<BaseResponseModel>> getReleaseCouponLiveData() {
        return releaseCouponLiveData;
    }

    public LiveData<Resource<DataCart>> getCartLiveData() {
        return cartLiveData;
    }

    // --- the home pages: the cards of a tab, the user's batches ---

    private final MutableLiveData<Resource<JsonObject>> cardsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<BatchListResponse>> batchesLiveData = new MutableLiveData<>();

    /** The cards of a tab's query: for the home tab those the start stored, else the server's. */
    public void fetchCards(String query, String screen) {
        JsonObject stored = dataManager.getFetchCardsResponse();
        // The stored start-up response serves only the home screen, and then the query is ignored
        // and no call is made; any other screen, or a home screen with nothing stored, loads from
        // the server.
        if ("SCREEN_HOME".equals(screen) && stored != null) cardsLiveData.setValue(Resource.success(stored));
        else load(cardsLiveData, dataManager.fetchCards(dataManager.getAccessToken(), query));
    }

    public void fetchBatches() {
        load(batchesLiveData, dataManager.getBatches(dataManager.getAccessToken()));
    }

    public LiveData<Resource<JsonObject>> getCardsLiveData() {
        return cardsLiveData;
    }

    public LiveData<Resource<BatchListResponse>> getBatchesLiveData() {
        return batchesLiveData;
    }

    private <T> void load(MutableLiveData<Resource<T>> target, Observable<T> call) {
        // Loading is set synchronously before subscribing, so observers see it ahead of any
        // answer, which arrives later on the ui scheduler.
        target.setValue(Resource.loading(null));
        // Each load adds its own subscription. A second call for the same target does not cancel
        // the first, so whichever answer arrives later is the one left in the LiveData.
        disposables.add(call.subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(value -> target.setValue(Resource.success(value)),
                        error -> target.setValue(Resource.error(error))));
    }

    private static String orEmpty(String text) {
        return text != null ? text : "";
    }

    @Override
    protected void onCleared() {
        // Dispose rather than clear: the container then rejects any later subscription, which
        // suits the end of the view model's life.
        disposables.dispose();
    }
}
