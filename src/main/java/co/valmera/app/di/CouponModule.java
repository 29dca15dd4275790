package co.valmera.app.di;

import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponDiscountPresenter;

import dagger.Binds;
import dagger.Module;
import mvp.MvpView;
import mvp.Presenter;

/**
 * The coupon screens' presenters, bound to the contracts the screens inject.
 */
@Module
public abstract class CouponModule {

    @Binds
    abstract Presenter<MvpView> bindCouponDiscountPresenter(CouponDiscountPresenter<MvpView> presenter);
}
