package co.valmera.app.ui.tutor.couponManagement.couponCourseDetails

import android.os.Bundle
import co.valmera.app.R
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import com.google.gson.Gson
import coupon.CreateCouponPresenter
import coupon.CreateCouponView
import javax.inject.Inject

/**
 * The coupon's last step, in its plainest form: no course is picked here. It sends the coupon of
 * PARAM_COUPON_BUNDLE to the server (an update when PARAM_EDIT_COUPON is set) and finishes once the
 * server has answered; PARAM_COUPON_TYPE names the audience and course choice already in the coupon.
 */
class CouponCourseDetails : BaseActivity(), CreateCouponView {

    @Inject
    lateinit var presenter: CreateCouponPresenter<CreateCouponView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_course_details)
        getActivityComponent().inject(this)
        presenter.onAttach(this)
        val coupon = Gson().fromJson(intent.getStringExtra("PARAM_COUPON_BUNDLE"), CouponCreateModel::class.java)
        presenter.saveCoupon(coupon, intent.getBooleanExtra("PARAM_EDIT_COUPON", false))
    }

    /** The server has answered, with the coupon saved or an error already shown: the step ends. */
    override fun hideProgress() {
        super.hideProgress()
        finish()
    }

    override fun onCouponSaved(response: CouponBaseModel?) {
        showToast(R.string.coupon_saved)
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }
}
