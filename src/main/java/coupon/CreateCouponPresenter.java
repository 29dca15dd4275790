/*
 * Runs coupon calls on the io scheduler and delivers their answers to the attached view on the ui
 * scheduler. A code check counts as available only when the response's available flag is exactly
 * true; anything else is reported as a failed check, including a missing response. Errors go to
 * handleApiError with a bundle of the call's inputs. retryApiCall rebuilds the call from that
 * bundle, chosen by its API name. Saving shows progress first and hides it on success or failure.
 */
package coupon;

import android.os.Bundle;

import co.valmera.app.data.model.coupon.CouponCreateModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel;

import javax.inject.Inject;

import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import schedulers.SchedulerProvider;

/**
 * Asks the server whether a coupon code is free, and stores a new or edited coupon. A newer code
 * check replaces one still running, so only the last typed code is answered.
 */
public class CreateCouponPresenter<V extends CreateCouponView> extends BasePresenter<V> {

    /**
     * Names under which failed calls go to handleApiError, matched again in retryApiCall.
     */
    static final String API_CHECK_CODE = "API_CHECK_COUPON_CODE";
    static final String API_SAVE_COUPON = "API_SAVE_COUPON";

    /**
     * The latest code check; it is disposed before a new one starts.
     */
    private Disposable codeCheck;

    @Inject
    public CreateCouponPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void checkCouponCode(String code) {
        // Disposing the earlier check stops its answer from arriving, so a slow reply for an older
        // code cannot overwrite the newer one.
        if (codeCheck != null) codeCheck.dispose();
        codeCheck = getDataManager().checkCouponCode(getDataManager().getAccessToken(), code)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe((CouponBaseModel response) -> {
                    // The view may have detached while the call ran; the answer is then dropped.
                    if (!isViewAttached()) return;
                    // Boolean.TRUE.equals treats a null available flag as not available.
                    if (response.getResponse() != null && Boolean.TRUE.equals(response.getResponse().getAvailable())) {
                        getView().onCouponCodeAvailable(code);
                    } else {
                        getView().onCouponCheckFailed(response);
                    }
                }, throwable -> {
                    if (!isViewAttached()) return;
                    Bundle bundle = new Bundle();
                    // The code is kept so that retryApiCall can repeat this same check.
                    bundle.putString("PARAM_COUPON_CODE", code);
                    handleApiError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, bundle, API_CHECK_CODE);
                });
        // Also added to the composite, so clearing it ends a check still running.
        getCompositeDisposable().add(codeCheck);
    }

    /** Creates the coupon, or in edit mode updates the one with its code. */
    public void saveCoupon(CouponCreateModel coupon, boolean isEdit) {
        // getView is used without a check, so the view must be attached when saving starts.
        getView().showProgress();
        String token = getDataManager().getAccessToken();
        getCompositeDisposable().add((isEdit ? getDataManager().updateCoupon(token, coupon.getCode(), coupon)
                : getDataManager().createCoupon(token, coupon))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe((CouponBaseModel response) -> {
                    // The answer is dropped if the view detached, and the progress is then not
                    // hidden.
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onCouponSaved(response);
                }, throwable -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    Bundle bundle = new Bundle();
                    // The coupon is stored as Gson JSON text; retryApiCall turns it back into a
                    // new CouponCreateModel with Gson.
                    bundle.putString("PARAM_COUPON", new com.google.gson.Gson().toJson(coupon));
                    // The edit flag is kept so a retry updates or creates, as the first attempt
                    // did.
                    bundle.putBoolean("PARAM_EDIT_COUPON", isEdit);
                    handleApiError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, bundle, API_SAVE_COUPON);
                }));
    }

    /** Replays a call after the token was refreshed. */
    @Override
    public void retryApiCall(Bundle bundle, String apiName) {
        if (API_CHECK_CODE.equals(apiName)) {
            checkCouponCode(bundle.getString("PARAM_COUPON_CODE"));
        } else if (API_SAVE_COUPON.equals(apiName)) {
            // The rebuilt coupon has only what Gson wrote out; edit mode again takes its code from
            // that coupon.
            saveCoupon(new com.google.gson.Gson().fromJson(bundle.getString("PARAM_COUPON"), CouponCreateModel.class),
                    bundle.getBoolean("PARAM_EDIT_COUPON"));
        } else {
            // Any other name goes to the base class.
            super.retryApiCall(bundle, apiName);
        }
    }
}
