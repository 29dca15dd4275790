/*
 * Drives the tutor home screen. fetchUserDetails starts a chain: its success parses the response
 * into UserLoginDetails and calls fetchOrgDetails. That call's success attaches the organization
 * to those details, saves user, role and organization data, resets and reinitialises the web
 * socket manager, notifies the view and may pick an app-sharing prompt. Separate calls check for a
 * forced update and load the bottom tabs. Network failures go to base-class handlers with a tag
 * that retryApiCall maps back to a request, and the user-details, org-details and bottom-tabs
 * successes reset the shared ValmeraApplication.retryCount.
 */
package co.valmera.app.ui.tutor.home;

import android.os.Bundle;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.ForceUpdateModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.login_signup_otp.GuestLoginDetails;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.model.tabs.BottomTabsResponse;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.utils.OnboardingUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;

import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import schedulers.SchedulerProvider;
import tutorhome.TutorHomeMvpPresenter;
import tutorhome.TutorHomeMvpView;

import com.google.gson.JsonObject;

public class TutorHomePresenter<V extends TutorHomeMvpView> extends BasePresenter<V>
        implements TutorHomeMvpPresenter<V> {

    @Inject
    public TutorHomePresenter(DataManager dataManager,
                              SchedulerProvider schedulerProvider,
                              CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);

    }
    private void onForceUpdateSuccess(ForceUpdateModel forceUpdateModel) throws Exception {
        if (!isViewAttached())
            return;
        // An exception thrown in an RxJava success consumer is routed to the error consumer, so
        // catching it here keeps a view failure from being treated as a failed request.
        try {
            getView().handleForceUpdate(forceUpdateModel.getForceUpdate());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onForceUpdateError(String orgCode, String versionName, Throwable throwable) throws Exception {
        if (!isViewAttached())
            return;
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_ORG_CODE", orgCode);
        bundle.putString("PARAM_VERSION_NAME", versionName);
        // Only a RetrofitException is passed on, to retryOn401, with the org code and version name
        // saved for an API_FORCE_UPDATE retry; any other error is dropped.
        if (throwable instanceof RetrofitException) {
            retryOn401((RetrofitException) throwable, bundle, "API_FORCE_UPDATE");
        }
    }

    private void onBottomTabsSuccess(BottomTabsResponse bottomTabsResponse) throws Exception {
        if (!isViewAttached())
            return;

        getView().hideLoading();
        getView().setupBottomTabs(bottomTabsResponse.getData().getTabs(), bottomTabsResponse.getData().getSubscription());
        // The static retry counter is cleared after a successful response, and the org-details and
        // user-details successes reset it in the same way.
        if (ValmeraApplication.retryCount > 0) {
            ValmeraApplication.retryCount = 0;
        }
    }

    private void onBottomTabsError(Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
        throwable.printStackTrace();

        if (throwable instanceof RetrofitException) {
            // No bundle is passed because the FETCH_BOTTOM_TABS retry takes no arguments.
            handleHttpError((RetrofitException) throwable, null, "FETCH_BOTTOM_TABS");
        }
    }

    /**
     * Does its main work only when the response carries organization details; otherwise it just
     * hides the indicator and resets the retry counter. userLoginDetails arrives from
     * onUserDetailsSuccess through fetchOrgDetails.
     */
    private void onOrgDetailsSuccess(UserLoginDetails userLoginDetails, OrgDetailsResponse orgDetailsResponse) throws Exception {
        if (!isViewAttached())
            return;

        getView().hideLoading();

        if (orgDetailsResponse != null && orgDetailsResponse.getOrgDetailsData() != null && orgDetailsResponse.getOrgDetailsData().getOrganizationDetails() != null) {
            OrganizationDetails organizationDetails = orgDetailsResponse.getOrgDetailsData().getOrganizationDetails();

            // The organization is attached before saving, so the saved user details include it.
            // The user type then decides which login-details subclass the object is cast to for
            // the role-specific save.
            userLoginDetails.setOrganizationDetails(organizationDetails);

            // save user login details
            saveUserDetails(userLoginDetails);

            // Save as per selected user role
            if (userLoginDetails.getUser().getType() == OnboardingUtils.UserRole.TUTOR.getValue()) {
                // save tutor details
                saveTutorDetails((TutorLoginDetails) userLoginDetails);
            } else if (userLoginDetails.getUser().getType() == OnboardingUtils.UserRole.STUDENT.getValue()) {
                // save student details
                saveStudentDetails((StudentLoginDetails) userLoginDetails);
            } else if (userLoginDetails.getUser().getType() == OnboardingUtils.UserRole.PARENT.getValue()) {
                // save parent details
                saveParentDetails((ParentLoginDetails) userLoginDetails);
            } else if (userLoginDetails.getUser().getType() == OnboardingUtils.UserRole.GUEST.getValue()) {
                // save guest details
                saveGuestDetails((GuestLoginDetails) userLoginDetails);
            }

            handleCategorySelection(organizationDetails);

            // Save data in Data manager
            getDataManager().setVoiceNotesEnabled(UserLoginDetails.parseIsVoiceNotesEnabled(organizationDetails));
            getDataManager().setNotificationEnabled(UserLoginDetails.parseIsNotificationEnabled(organizationDetails));
            getView().setToolbarItems(organizationDetails.getToolbarItems());
            getDataManager().setNotificationCount(UserLoginDetails.parseNotificationCount(userLoginDetails));

            // Save organization data in Data manager
            saveOrganizationDetails(organizationDetails);

            // reset runs before init each time org details load, and init receives the current
            // access token and the organization's web-socket flag.
            ValmeraApplication.getInstance().getWebSocketManager().reset();

            ValmeraApplication.getInstance().getWebSocketManager().init(getDataManager().getAccessToken(), orgDetailsResponse.getOrgDetailsData().getOrganizationDetails().getIsWebSocketEnabled());

            getView().onOrgDetailsSaved();

            // The view is told that the org details are saved before it receives the user details.
            getView().onUserDetailsLoaded(userLoginDetails);

            if (organizationDetails.getAppSharingDataList() != null) {
                AppSharingData appSharingData = null;

                HashSet<String> sharabilityFormats = getDataManager().getAppSharingFormats();
                // Null entries are filtered out, and the cleaned list is written back to the
                // organization details before a format is chosen.
                List<AppSharingData> appSharingList = new ArrayList<>();
                for (AppSharingData sharedObj : organizationDetails.getAppSharingDataList()) {
                    if (sharedObj != null) {
                        appSharingList.add(sharedObj);
                    }
                }

                organizationDetails.setAppSharingDataList(appSharingList);

                // A stored set of formats marks prompts already used, so the first entry whose
                // format is not in the set is chosen and its format is added and saved. For
                // example, a stored {A} with entries A, B and C picks B and stores {A, B}. Once
                // every format is stored, nothing is shown.
                if (sharabilityFormats != null) {
                    for (AppSharingData appSharingObj : organizationDetails.getAppSharingDataList()) {
                        if (appSharingObj != null) {
                            if (!sharabilityFormats.contains(appSharingObj.getFormat())) {
                                appSharingData = appSharingObj;
                                break;
                            }
                        }
                    }

                    // once we get any unused format from list
                    if (appSharingData != null) {
                        sharabilityFormats.add(appSharingData.getFormat());
                        getDataManager().setAppSharingFormats(sharabilityFormats);
                    }
                } else {
                    // now take very first object from list
                    if (organizationDetails.getAppSharingDataList().size() > 0) {
                        // With no stored set, the first entry is shown and a new set holding only
                        // its format is saved.
                        appSharingData = organizationDetails.getAppSharingDataList().get(0);

                        if (appSharingData != null) {
                            // make a new hashset
                            HashSet<String> shareabilityFormats = new HashSet<>();
                            shareabilityFormats.add(appSharingData.getFormat());

                            // update datamanager with the formats
                            getDataManager().setAppSharingFormats(shareabilityFormats);
                        }
                    }
                }

                // ShareabilityData present
                if (appSharingData != null) {
                    getView().showAppSharing(appSharingData);
                }
            }
        }

        // Runs whether or not the response held organization details.
        if (ValmeraApplication.retryCount > 0) {
            ValmeraApplication.retryCount = 0;
        }

    }

    private void onOrgDetailsError(UserLoginDetails userLoginDetails, Throwable throwable) throws Exception {
        if (!isViewAttached())
            return;

        getView().hideLoading();
        if (throwable instanceof RetrofitException) {
            handleHttpError((RetrofitException) throwable, null, "API_ORG_DETAILS");
        }
    }

    private void onUserDetailsSuccess(JsonObject response) throws Exception {
        if (!isViewAttached())
            return;

        getView().hideLoading();

        // A null parse result stops the chain here: org details are not fetched, and retryCount
        // keeps its value.
        UserLoginDetails userLoginDetails = UserLoginDetails.parseUserDetails(response);

        if (userLoginDetails == null)
            return;

        // fetch organization details
        fetchOrgDetails(userLoginDetails);

        if (ValmeraApplication.retryCount > 0) {
            ValmeraApplication.retryCount = 0;
        }
    }

    private void onUserDetailsError(Throwable throwable) throws Exception {
        if (!isViewAttached())
            return;

        getView().hideLoading();
        if (throwable instanceof RetrofitException) {
            handleHttpError((RetrofitException) throwable, null, "API_USER_DETAILS");
        }
    }

    @Override
    public UserBaseModel getCurrentUser() {
        UserBaseModel user = new UserBaseModel();
        user.setBio(getDataManager().getUserBio());
        user.setDob(getDataManager().getUserDob());
        user.setEmail(getDataManager().getUserEmail());
        user.setId(getDataManager().getUserId());
        user.setImageUrl(getDataManager().getUserImageUrl());
        user.setMobile(getDataManager().getUserMobile());
        user.setName(getDataManager().getUserName());
        user.setType(getDataManager().getUserType());
        return user;
    }

    public final void handleCategorySelection(OrganizationDetails organizationDetails) {
        // Only TriState.YES shows the prompt, and any other value leaves the view unchanged.
        int toShowCategorySelection = organizationDetails.getToShowCategorySelection();

        if (toShowCategorySelection == OnboardingUtils.TriState.YES.getValue()) {
            getView().showCategorySelection();
        }
    }

    @Override
    public void retryApiCall(Bundle bundle, String apiSource) {
        // Sources that match no case are ignored. API_ORG_DETAILS restarts from fetchUserDetails
        // because fetchOrgDetails needs the UserLoginDetails parsed from that response. The
        // org-details and user-details errors store no bundle.
        switch (apiSource) {
            case "API_USER_DETAILS":
                fetchUserDetails();
                break;

            case "API_FORCE_UPDATE":
                checkForceUpdate(bundle.getString("PARAM_ORG_CODE"), bundle.getString("PARAM_VERSION_NAME"));
                break;

            case "FETCH_BOTTOM_TABS":
                fetchBottomTabs();
                break;

            case "API_ORG_DETAILS":
                fetchUserDetails();
                break;

        }
    }

    /**
     * Sends no access token and shows no loading indicator. A failure reaches onForceUpdateError
     * with the same arguments, for a retry.
     */
    public void checkForceUpdate(String orgCode, String versionName) {
        getCompositeDisposable().add(getDataManager().getForceUpdate(orgCode, versionName)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> onForceUpdateSuccess(response), throwable -> onForceUpdateError(orgCode, versionName, throwable)));

    }

    public void fetchBottomTabs() {
        // Both result handlers hide the indicator again, provided the view is still attached.
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().getBottomTabs(getDataManager().getAccessToken())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> onBottomTabsSuccess(response), throwable -> onBottomTabsError(throwable)));

    }

    public void fetchOrgDetails(UserLoginDetails userLoginDetails) {
        // Called by onUserDetailsSuccess. The passed details are captured by both handlers, so the
        // success path can attach the organization to them.
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().getOrgDetails(getDataManager().getAccessToken())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> onOrgDetailsSuccess(userLoginDetails, response), throwable -> onOrgDetailsError(userLoginDetails, throwable)));
    }

    public void fetchUserDetails() {
        getView().showLoading();

        getCompositeDisposable().add(getDataManager().getUserDetails(getDataManager().getAccessToken())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> onUserDetailsSuccess(response), throwable -> onUserDetailsError(throwable)));
    }
}
