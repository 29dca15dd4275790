package xb;

import javax.inject.Inject;

/**
 * The coupon help page's presenter. The page only reads its steps, so the presenter holds the
 * page it is attached to and asks nothing of the server.
 */
public class CouponPresenter<V> {

    private V view;

    @Inject
    public CouponPresenter() {
    }

    public void onAttach(V view) {
        this.view = view;
    }
}
