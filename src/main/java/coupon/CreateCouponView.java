package coupon;

import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel;

import mvp.MvpView;

/**
 * The coupon screens that talk to {@link CreateCouponPresenter}: the second step hears whether a
 * typed code is free, the course step that the coupon was saved. Each screen takes its own answers.
 */
public interface CreateCouponView extends MvpView {

    default void onCouponCodeAvailable(String couponCode) {
    }

    /** The code is taken: the model holds the coupon that has it. */
    default void onCouponCheckFailed(CouponBaseModel couponModel) {
    }

    default void onCouponSaved(CouponBaseModel response) {
    }
}
