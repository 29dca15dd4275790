/*
 * A base activity that answers every MvpView callback by default. Message callbacks end in a short
 * Toast, progress callbacks only flip one flag, and logout restarts login in a fresh task.
 * onCreate fills viewModelFactory from the application's component, and onDestroy clears a
 * ButterKnife Unbinder before the platform tears down. Permission requests go through two
 * registries keyed by request code, pendingEvents and pendingPermissions.
 * onRequestPermissionsResult drains both, so each answer comes back once, to handleEvent or
 * onPermissionResult.
 */
package co.valmera.app.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.di.ActivityComponent;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.utils.AppConstants;

import butterknife.Unbinder;

import javax.inject.Inject;

import mvp.MvpView;

/**
 * Base of the app's screens: injection, messages and the answers every MvpView gives.
 */
public abstract class BaseActivity extends AppCompatActivity implements MvpView {

    /**
     * Assigned in onCreate right after super.onCreate, so it stays null for any code that reads it
     * earlier.
     */
    @Inject
    public ViewModelProvider.Factory viewModelFactory;

    /**
     * showLoading/hideLoading and showProgress/hideProgress all set this one flag, so
     * isProgressShown and isLoading give the same answer whichever pair was called last.
     */
    private boolean progressShown;

    public ActivityComponent getActivityComponent() {
        // The cast assumes the application object is a ValmeraApplication; any other Application
        // class throws ClassCastException here.
        return ((ValmeraApplication) getApplication()).getComponent();
    }

    /**
     * True when the launcher started this screen while the app's task already runs: the running
     * task is brought forward instead, and this copy finishes.
     */
    public boolean shouldAbortLaunch() {
        Intent intent = getIntent();
        if (!isTaskRoot() && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction())) {
            // finish() only schedules the close; the caller's onCreate keeps running unless it
            // returns when this gives true.
            finish();
            return true;
        }
        return false;
    }

    public void showToast(@StringRes int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        // A null message is dropped without a toast; showError below substitutes the generic error
        // text instead.
        if (message != null) showToast(message);
    }

    public void showError(String message) {
        showMessage(message != null ? message : getString(R.string.some_error));
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is closed through the focused view's window token; with nothing
            // focused, nothing is hidden.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void closeScreen() {
        finish();
    }

    public boolean isProgressShown() {
        return progressShown;
    }

    // Loading (home screens): a spinner over the screen's content while a load runs
    private ProgressBar loadingView;

    public void showLoading() {
        progressShown = true;
        ViewGroup content = findViewById(android.R.id.content);
        // The spinner is created at most once, and only when the content root is a FrameLayout;
        // otherwise the flag is still set but nothing appears.
        if (loadingView == null && content instanceof FrameLayout) {
            loadingView = new ProgressBar(this);
            loadingView.setId(R.id.progress_loading);
            content.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // Needed because loadingView stays null when the content root was not a FrameLayout.
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        progressShown = false;
        // The spinner stays attached and only turns GONE, so the next showLoading reuses it.
        if (loadingView != null) loadingView.setVisibility(View.GONE);
    }

    public boolean isLoading() {
        return progressShown;
    }

    // MvpView
    @Override
    public void showProgress() {
        // Unlike showLoading, this only records the flag and puts no spinner on screen.
        progressShown = true;
    }

    @Override
    public void hideProgress() {
        progressShown = false;
    }

    @Override
    public void showErrorResource(@StringRes int resId) {
        showToast(resId);
    }

    @Override
    public void showApiError(String message) {
        showError(message);
    }

    @Override
    public void showMessageRes(@StringRes int resId) {
        showToast(resId);
    }

    @Override
    public void showErrorMessage(String message) {
        showError(message);
    }

    @Override
    public void onRetryableError(Bundle bundle, String apiName, String state) {
        showToast(R.string.something_went_wrong);
    }

    @Override
    public void onLogout() {
        // NEW_TASK with CLEAR_TASK empties the whole task, so login becomes the only screen and
        // back cannot return to a signed-in one.
        startActivity(LoginLandingActivity.createIntent(this)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public void onLoggedOut() {
        finish();
    }

    @Override
    public void navigateToLogin() {
        onLogout();
    }

    @Override
    public void onOrgDetailsLoaded() {
    }

    @Override
    public void onFeeSettingsLoaded() {
    }

    @Override
    public void showFeeSettings(FeeSettingsModel model) {
    }

    @Override
    public void hideFeeLoader() {
    }

    @Override
    public void onLeadCreated(CreateLeadResponse response) {
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public int getOrgId() {
        // A stored organisation id that is not a whole number makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(AppConstants.getOrgId());
    }

    // Profile and forms: screens that inject nothing themselves still get the view model factory
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set straight after super.onCreate, so a subclass's onCreate code after its own super
        // call already sees the factory.
        viewModelFactory = getActivityComponent().viewModelFactory();
    }

    // Sign-up (and the screens bound by ButterKnife: their bindings are cleared on destroy)
    private Unbinder unbinder;

    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
            // Nulling it means a later onDestroy call does not unbind the same bindings a second
            // time.
            unbinder = null;
        }
        super.onDestroy();
    }

    // Messages given as resources (the test wizard)
    public void showError(@StringRes int resId) {
        showToast(resId);
    }

    public void showErrorMessage(@StringRes int resId) {
        showToast(resId);
    }

    public void showSuccessMessage(String message) {
        showMessage(message);
    }

    // Online player: the access gate (a restricted session may not watch), messages as text, blocked apps
    public boolean isFinishingForRestriction() {
        // The flag is read from the data manager on each call, so a change in restriction shows up
        // at the next check.
        return ((ValmeraApplication) getApplication()).getComponent().dataManager().isAccessRestricted();
    }

    public void onRestrictedAccess() {
        showToast(R.string.access_restricted);
        finish();
    }

    /** Nothing is held back for a screen whose session is not restricted. */
    public void resetRestrictedAccess() {
    }

    /** Drops what the screen's web views cached while it was restricted. */
    public void clearCache() {
        // A throwaway WebView is created just to reach the cache. WebView's cache is shared by the
        // whole app, and true also deletes the disk files, so every web view loses its cache.
        new android.webkit.WebView(this).clearCache(true);
    }

    public boolean isOfflineMode() {
        return ((ValmeraApplication) getApplication()).getComponent().dataManager().isOfflineMode();
    }

    public void showToastText(String message) {
        showToast(message);
    }

    /** Keeps the organisation's list of blocked apps where the players read it. */
    public void onBlockedPackagesFetched(java.util.ArrayList<String> blockedPackages) {
        // The list is stored as one JSON array string under "packages"; two names become a
        // two-element array. apply() writes asynchronously.
        getSharedPreferences("blocked_packages", MODE_PRIVATE).edit()
                .putString("packages", new com.google.gson.Gson().toJson(blockedPackages)).apply();
    }

    public void displayMessage(String message, boolean isShort) {
        // isShort picks LENGTH_SHORT, otherwise LENGTH_LONG.
        Toast.makeText(this, message, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    // Web pages: permission requests a screen posts and gets back once answered, and the hooks for
    // the status of a file it downloads
    private final android.util.SparseArray<helpers.ActivityEvent> pendingEvents = new android.util.SparseArray<>();

    public void postEvent(helpers.ActivityEvent event) {
        // Only permission events are kept and requested; events of any other kind do nothing here.
        if (event instanceof helpers.ActivityEvent.PermissionEvent) {
            // Stored by request code so the answer can find it; posting another event with the
            // same code replaces the first.
            pendingEvents.put(event.getRequestCode(), event);
            requestRuntimePermissions(event.getRequestCode(), ((helpers.ActivityEvent.PermissionEvent) event).getPermissions());
        }
    }

    /** A posted event, back once handled (a permission request: once the user answered). */
    public void handleEvent(helpers.ActivityEvent event) {
    }

    public boolean hasPermission(String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(this, permission) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    public void requestRuntimePermissions(int requestCode, rebus.permissionutils.PermissionEnum[] permissions) {
        String[] names = new String[permissions.length];
        // The platform receives each enum's toString() as the permission name.
        for (int i = 0; i < permissions.length; i++) names[i] = permissions[i].toString();
        androidx.core.app.ActivityCompat.requestPermissions(this, names, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        helpers.ActivityEvent event = pendingEvents.get(requestCode);
        // Removed as soon as it is read, so each posted event reaches handleEvent only once.
        pendingEvents.remove(requestCode);
        if (event != null) handleEvent(event);
        // Both registries are checked with the same code, so a code present in both sends the
        // answer to both handlers.
        helpers.PermissionEvent asked = pendingPermissions.remove(requestCode);
        if (asked != null) {
            // Granted only when the result array is non-empty and every entry is granted.
            // [GRANTED, DENIED] gives false, and an empty array from an interrupted request counts
            // as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) granted &= result == android.content.pm.PackageManager.PERMISSION_GRANTED;
            asked.setGranted(granted);
            onPermissionResult(asked);
        }
    }

    // Homework detail: permission requests that come back to onPermissionResult once answered
    private final java.util.Map<Integer, helpers.PermissionEvent> pendingPermissions = new java.util.HashMap<>();

    public void askPermissions(helpers.PermissionEvent event) {
        // HashMap put replaces an earlier request with the same code, whose result then goes to
        // the newer event.
        pendingPermissions.put(event.getRequestCode(), event);
        String[] names = new String[event.getPermissions().size()];
        for (int i = 0; i < names.length; i++) names[i] = event.getPermissions().get(i).toString();
        androidx.core.app.ActivityCompat.requestPermissions(this, names, event.getRequestCode());
    }

    public void onPermissionResult(helpers.PermissionEvent event) {
    }

    public void onDownloadStatus(Long downloadReference, int downloadStatus, String downloadedUri, android.net.Uri localUri) {
    }

    public void onDownloadStatusChanged(Long downloadId, int downloadStatus, String title, android.net.Uri uri) {
    }
}
