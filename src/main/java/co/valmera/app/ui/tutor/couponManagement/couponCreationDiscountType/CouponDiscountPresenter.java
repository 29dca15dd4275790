/*
 * Serves the coupon's first step: it asks the server for a coupon by code and for a discount
 * check, and checks picked times on the device. Both server calls show progress, run on the io
 * scheduler, answer on the ui one, hide progress and pass the result to the view. A failure goes
 * to handleApiError with a Bundle of the call's argument and a key, which retryApiCall reads to
 * replay the same call.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType;

import android.os.Bundle;

import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel;

import java.util.Calendar;

import data.DataManager;
import extensions.ValueUtils;
import io.reactivex.disposables.CompositeDisposable;
import mvp.MvpView;
import mvp.Presenter;
import schedulers.SchedulerProvider;

/**
 * The first coupon step: the coupon to edit and the percentage check come from the server; the
 * picked times are checked here, to the minute. The screen reaches it through {@link Presenter}.
 */
public class CouponDiscountPresenter<V extends MvpView> extends BasePresenter<V> {

    /**
     * Keys that retryApiCall matches to replay a failed call; the two must differ.
     */
    static final String API_COUPON_DETAILS = "API_COUPON_DETAILS";
    static final String API_DISCOUNT_CHECK = "API_DISCOUNT_CHECK";

    public CouponDiscountPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** A code the server does not know answers null, which the screen reports. */
    public void fetchCouponDetails(String couponCode) {
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().getCouponDetails(getDataManager().getAccessToken(), couponCode)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // The screen may have gone while the request ran; then the answer is dropped
                    // and progress is left as it is.
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onCouponLoaded(response);
                }, throwable -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    RetrofitException error = throwable instanceof RetrofitException ? (RetrofitException) throwable : null;
                    // Only an HTTP 404 means an unknown code; every other HTTP status and any
                    // network failure goes through handleApiError instead, with the chance of a
                    // retry.
                    if (error != null && error.getKind() == RetrofitException.Kind.HTTP && error.getStatusCode() == 404) {
                        getView().onCouponLoaded(null);
                        return;
                    }
                    // The code rides in the Bundle so a replay asks for the same coupon.
                    Bundle bundle = new Bundle();
                    bundle.putString("PARAM_COUPON_CODE", couponCode);
                    handleApiError(error, bundle, API_COUPON_DETAILS);
                }));
    }

    /**
     * Each call builds a fresh provider whose methods read the data manager at call time, so a
     * changed symbol or postfix setting shows on the next read.
     */
    public Presenter.CurrencyProvider currencyProvider() {
        return new Presenter.CurrencyProvider() {
            @Override
            public String currencySymbol() {
                return getDataManager().getCurrencySymbol();
            }

            @Override
            public Boolean isCurrencyPostfix() {
                return ValueUtils.isTrue(getDataManager().getPostfix());
            }
        };
    }

    public void validateDiscount(int percent) {
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().checkCouponDiscount(getDataManager().getAccessToken(), percent)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe((CouponBaseModel response) -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // No data in the answer gives null; otherwise the server's valid flag, itself
                    // possibly null, is passed on as it is.
                    getView().onDiscountValidated(response.getResponse() == null ? null : response.getResponse().getValid());
                }, throwable -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    Bundle bundle = new Bundle();
                    bundle.putInt("PARAM_PERCENT", percent);
                    handleApiError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, bundle, API_DISCOUNT_CHECK);
                }));
    }

    public boolean isStartTimeInvalid(Calendar day, int hour, int minute) {
        // Now is cut to the minute so the current minute still counts: at 10:30:45, a pick of
        // 10:30 gives 10:30:00, not before now, so it is valid; 10:29 is invalid.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        return at(day, hour, minute).before(now);
    }

    public boolean isEndTimeInvalid(Calendar day, Calendar start, int hour, int minute) {
        // The start is rebuilt from its own date, hour and minute, dropping its seconds; the end
        // must be strictly later, so a start of 10:30:59 with an end of 10:30 on the same day is
        // invalid and 10:31 is valid.
        Calendar startMinute = at(start, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));
        return !at(day, hour, minute).after(startMinute);
    }

    private static Calendar at(Calendar day, int hour, int minute) {
        // Works on a clone, so the caller's Calendar keeps its fields.
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    /** Replays a call after the token was refreshed. */
    @Override
    public void retryApiCall(Bundle bundle, String apiName) {
        if (API_COUPON_DETAILS.equals(apiName)) fetchCouponDetails(bundle.getString("PARAM_COUPON_CODE"));
        else if (API_DISCOUNT_CHECK.equals(apiName)) validateDiscount(bundle.getInt("PARAM_PERCENT"));
        else super.retryApiCall(bundle, apiName);
    }
}
