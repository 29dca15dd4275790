package co.valmera.app.ui.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.di.ActivityComponent;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.utils.AppConstants;

import butterknife.Unbinder;

import javax.inject.Inject;

/**
 * Base of the app's fragments: injection and the messages they show.
 */
public abstract class BaseFragment extends Fragment {

    @Inject
    public ViewModelProvider.Factory vmFactory;

    public ActivityComponent getActivityComponent() {
        return ((ValmeraApplication) requireContext().getApplicationContext()).getComponent();
    }

    /** Finds the fragment's views; subclasses that build their screen there override it. */
    public void initView(View view) {
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void showMessage(@StringRes int resId) {
        if (getContext() != null) {
            showMessage(getString(resId));
        }
    }

    public void showMessage(String message) {
        if (message != null && getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(@StringRes int resId) {
        showMessage(resId);
    }

    public void showError(String message) {
        if (message != null) showMessage(message);
        else showMessage(R.string.some_error);
    }

    public void hideKeyboard() {
        View view = getView();
        if (view != null && getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public int getOrganizationId() {
        return Integer.parseInt(AppConstants.getOrgId());
    }

    // Tab fragments (timetable): views bound by ButterKnife, the first load of a tab, and the
    // answers a fragment gives as the view of an MVP presenter.

    /** True when the host asked the tab to load as soon as its views exist. */
    public boolean performApiWork;

    private Unbinder unbinder;
    private boolean dataLoaded;

    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
    }

    /** Called once the fragment's views exist; subclasses set up their screen here. */
    public void onViewCreated(View view) {
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        dataLoaded = false;
        super.onDestroyView();
    }

    public boolean isFragmentHidden() {
        return isHidden();
    }

    /** Records that the tab's content has been requested, so a tab loads once until its views go. */
    public void showContent(boolean shown) {
        dataLoaded = shown;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /** Loads the tab's content, as when the home selects its page. */
    public void loadData() {
        onDataReady();
    }

    /** The tab's first load; each tab overrides it. */
    public void onDataReady() {
    }

    /** The home switched to another tab (student home: chats and timetable are told). */
    public void onTabChanged() {
    }

    // MvpView answers, as BaseActivity gives them
    public void showProgress() {
    }

    public void hideProgress() {
    }

    public void showErrorResource(@StringRes int resId) {
        showMessage(resId);
    }

    public void showApiError(String message) {
        showError(message);
    }

    public void showMessageRes(@StringRes int resId) {
        showMessage(resId);
    }

    public void showErrorMessage(String message) {
        showError(message);
    }

    public void onRetryableError(Bundle bundle, String apiName, String state) {
        showMessage(R.string.something_went_wrong);
    }

    public void onLogout() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).onLogout();
    }

    public void onLoggedOut() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).onLoggedOut();
    }

    public void navigateToLogin() {
        onLogout();
    }

    public void onOrgDetailsLoaded() {
    }

    public void onFeeSettingsLoaded() {
    }

    public void showFeeSettings(FeeSettingsModel model) {
    }

    public void hideFeeLoader() {
    }

    public void onLeadCreated(CreateLeadResponse response) {
    }

    public Context getActivityContext() {
        return getContext();
    }

    public int getOrgId() {
        return getOrganizationId();
    }
}
