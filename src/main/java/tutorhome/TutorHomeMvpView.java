/*
 * Receives the tutor home's results from its presenter. These cover loading state, the
 * force-update flag, the bottom tabs with the subscription card, toolbar items, confirmation that
 * organisation details were saved, the user's details, and prompts for app sharing or category
 * selection.
 */
package tutorhome;

import co.valmera.app.data.model.base.ToolbarItem;
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.model.tabs.BottomTabs;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;

import java.util.ArrayList;

import mvp.MvpView;

/**
 * The tutor's home as its presenter sees it.
 */
public interface TutorHomeMvpView extends MvpView {

    void showLoading();

    void hideLoading();

    /** forceUpdate 1 means this version must be updated before use. */
    void handleForceUpdate(Integer forceUpdate);

    void setupBottomTabs(ArrayList<BottomTabs> tabs, FixedModel subscription);

    void setToolbarItems(ArrayList<ToolbarItem> toolbarItems);

    void onOrgDetailsSaved();

    void onUserDetailsLoaded(UserLoginDetails userLoginDetails);

    void showAppSharing(AppSharingData appSharingData);

    void showCategorySelection();
}
