package co.valmera.app.ui.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.di.ActivityComponent;
import co.valmera.app.utils.AppConstants;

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
        showMessage(getString(resId));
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
        showMessage(message != null ? message : getString(R.string.some_error));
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
}
