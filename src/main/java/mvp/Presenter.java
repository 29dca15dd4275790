package mvp;

import java.util.Calendar;

/**
 * The first coupon step's presenter: loads a coupon to edit, checks a percentage with the server
 * and the picked times against now and the start, and gives the organisation's currency.
 */
public interface Presenter<V extends MvpView> extends DetachablePresenter<V> {

    /** The organisation's currency symbol and whether it follows the amount. */
    interface CurrencyProvider {
        String currencySymbol();

        Boolean isCurrencyPostfix();
    }

    default void attachView(V view) {
        onAttach(view);
    }

    /** Answers through {@link MvpView#onCouponLoaded}. */
    void fetchCouponDetails(String couponCode);

    CurrencyProvider currencyProvider();

    /** Answers through {@link MvpView#onDiscountValidated}: true, false, or null when the check failed. */
    void validateDiscount(int percent);

    /** True when the picked day at hour:minute lies before the current minute. */
    boolean isStartTimeInvalid(Calendar day, int hour, int minute);

    /** True when the picked day at hour:minute is not after the start. */
    boolean isEndTimeInvalid(Calendar day, Calendar start, int hour, int minute);
}
