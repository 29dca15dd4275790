package mvp;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.StringRes;

import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel;
import co.valmera.app.ui.base.Selectable;

import java.util.ArrayList;

/**
 * What a presenter may ask of its screen. {@link co.valmera.app.ui.base.BaseActivity} answers
 * all of it; screens override what they show differently.
 */
public interface MvpView {

    void showProgress();

    void hideProgress();

    void showErrorResource(@StringRes int resId);

    void showApiError(String message);

    void showMessageRes(@StringRes int resId);

    void showErrorMessage(String message);

    void onRetryableError(Bundle bundle, String apiName, String state);

    void onLogout();

    void onLoggedOut();

    void navigateToLogin();

    void onOrgDetailsLoaded();

    void onFeeSettingsLoaded();

    void showFeeSettings(FeeSettingsModel model);

    void hideFeeLoader();

    void onLeadCreated(CreateLeadResponse response);

    Context getActivityContext();

    int getOrgId();

    // Enquiries: a request's loader, its message, the tutors to pick from and the screen's close
    default void showLoading() {
        showProgress();
    }

    default void hideLoading() {
        hideProgress();
    }

    default void showMessage(@StringRes int resId) {
        showMessageRes(resId);
    }

    default void showItems(ArrayList<? extends Selectable> items) {
    }

    default void closeWithSuccess() {
    }

    // Coupons: the first step's answers (screens that ask nothing of coupons ignore them)
    default void onCouponLoaded(CouponBaseModel response) {
    }

    default void onDiscountValidated(Boolean isValid) {
    }
}
