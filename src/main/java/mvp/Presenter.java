package mvp;

import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponDiscountPresenter;

import java.util.Calendar;

import javax.inject.Inject;

import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import rebus.permissionutils.PermissionEnum;
import schedulers.SchedulerProvider;

/**
 * The presenter that two screens inject under this one name: the common web view (the user's hash
 * for the page's address, the permissions a page asks for, the current user) and the first coupon
 * step (the coupon to edit, the percentage check, the picked times, the currency), whose calls the
 * coupon step's presenter makes.
 */
public class Presenter<V> {

    /** The organisation's currency symbol and whether it follows the amount. */
    public interface CurrencyProvider {
        String currencySymbol();

        Boolean isCurrencyPostfix();
    }

    private final DataManager dataManager;
    private final CouponDiscountPresenter<MvpView> store;
    private V view;

    @Inject
    public Presenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        this.dataManager = dataManager;
        this.store = new CouponDiscountPresenter<>(dataManager, schedulerProvider, compositeDisposable);
    }

    public void onAttach(V view) {
        this.view = view;
        if (view instanceof MvpView) store.onAttach((MvpView) view);
    }

    public void attachView(V view) {
        onAttach(view);
    }

    // The common web view
    public String getHash() {
        return dataManager.getHash();
    }

    public PermissionEnum[] getPermissions(String... permissions) {
        return store.checkPermissions(permissions);
    }

    public PermissionEnum[] getPermissionArray(String... permissions) {
        return store.checkPermissions(permissions);
    }

    public UserBaseModel getCurrentUser() {
        return store.getCurrentUser();
    }

    // The first coupon step
    /** Answers through {@link MvpView#onCouponLoaded}. */
    public void fetchCouponDetails(String couponCode) {
        store.fetchCouponDetails(couponCode);
    }

    public CurrencyProvider currencyProvider() {
        return store.currencyProvider();
    }

    /** Answers through {@link MvpView#onDiscountValidated}: true, false, or null when the check failed. */
    public void validateDiscount(int percent) {
        store.validateDiscount(percent);
    }

    /** True when the picked day at hour:minute lies before the current minute. */
    public boolean isStartTimeInvalid(Calendar day, int hour, int minute) {
        return store.isStartTimeInvalid(day, hour, minute);
    }

    /** True when the picked day at hour:minute is not after the start. */
    public boolean isEndTimeInvalid(Calendar day, Calendar start, int hour, int minute) {
        return store.isEndTimeInvalid(day, start, hour, minute);
    }
}
