/*
 * Shows a coupon help screen with four collapsible steps, each made of a down arrow, an up arrow
 * and an info panel. onCreate sets the layout, injects and attaches the presenter, and sets up the
 * toolbar. It then wires each arrow to an expand or collapse handler. Expanding hides the down
 * arrow and shows the up arrow and panel, and collapsing reverses this, so exactly one arrow per
 * step is visible. Every view lookup goes through an id-keyed cache.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHelp

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import javax.inject.Inject
import xb.CouponPresenter

class CouponHelp : BaseActivity() {

    /**
     * Filled lazily by findViewCached and kept for the activity's lifetime, keyed by view id.
     */
    val viewCache = mutableMapOf<Int, View>()

    @Inject
    lateinit var presenter: CouponPresenter<Any>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_help)
        // Must run before anything touches the presenter, because the lateinit field is assigned
        // only by the injection inside.
        injectDependencies()
        setupToolbar()

        (findViewCached(R.id.stepOneArrowDown) as ImageButton).setOnClickListener(this::onStepOneExpandClick)
        (findViewCached(R.id.stepOneArrowUp) as ImageButton).setOnClickListener(this::onStepOneCollapseClick)
        (findViewCached(R.id.stepTwoArrowDown) as ImageButton).setOnClickListener(this::onStepTwoExpandClick)
        (findViewCached(R.id.stepTwoArrowUp) as ImageButton).setOnClickListener(this::onStepTwoCollapseClick)
        (findViewCached(R.id.stepThreeArrowDown) as ImageButton).setOnClickListener(this::onStepThreeExpandClick)
        (findViewCached(R.id.stepThreeArrowUp) as ImageButton).setOnClickListener(this::onStepThreeCollapseClick)
        (findViewCached(R.id.stepFourArrowDown) as ImageButton).setOnClickListener(this::onStepFourExpandClick)
        (findViewCached(R.id.stepFourArrowUp) as ImageButton).setOnClickListener(this::onStepFourCollapseClick)

    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

        }
        return super.onOptionsItemSelected(item)
    }

    // Looks the view up once and keeps it for later calls; views not found are not cached
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        // Callers cast the result with a non-null "as", so every id they pass must exist in the
        // coupon_help layout.
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * Step one's expand and collapse handlers swap the two arrows and toggle the panel together,
     * so the visible arrow always offers the opposite action.
     */
    private fun onStepOneExpandClick(view: View) {
        (findViewCached(R.id.stepOneArrowDown) as ImageButton).visibility = View.GONE
        (findViewCached(R.id.stepOneArrowUp) as ImageButton).visibility = View.VISIBLE
        (findViewCached(R.id.ll_stepOneInfo) as LinearLayout).visibility = View.VISIBLE
    }

    private fun onStepOneCollapseClick(view: View) {
        (findViewCached(R.id.stepOneArrowUp) as ImageButton).visibility = View.GONE
        (findViewCached(R.id.stepOneArrowDown) as ImageButton).visibility = View.VISIBLE
        (findViewCached(R.id.ll_stepOneInfo) as LinearLayout).visibility = View.GONE
    }

    /**
     * Step two follows the same swap as step one, using its own arrows and panel.
     */
    private fun onStepTwoExpandClick(view: View) {
        (findViewCached(R.id.stepTwoArrowDown) as ImageButton).visibility = View.GONE
        (findViewCached(R.id.stepTwoArrowUp) as ImageButton).visibility = View.VISIBLE
        (findViewCached(R.id.ll_stepTwoInfo) as LinearLayout).visibility = View.VISIBLE
    }

    private fun onStepTwoCollapseClick(view: View) {
        (findViewCached(R.id.stepTwoArrowUp) as ImageButton).visibility = View.GONE
        (findViewCached(R.id.stepTwoArrowDown) as ImageButton).visibility = View.VISIBLE
        (findViewCached(R.id.ll_stepTwoInfo) as LinearLayout).visibility = View.GONE
    }

    /**
     * Step three follows the same swap, using its own arrows and panel.
     */
    private fun onStepThreeExpandClick(view: View) {
        (findViewCached(R.id.stepThreeArrowDown) as ImageButton).visibility = View.GONE
        (findViewCached(R.id.stepThreeArrowUp) as ImageButton).visibility = View.VISIBLE
        (findViewCached(R.id.ll_stepThreeInfo) as LinearLayout).visibility = View.VISIBLE
    }

    private fun onStepThreeCollapseClick(view: View) {
        (findViewCached(R.id.stepThreeArrowUp) as ImageButton).visibility = View.GONE
        (findViewCached(R.id.stepThreeArrowDown) as ImageButton).visibility = View.VISIBLE
        (findViewCached(R.id.ll_stepThreeInfo) as LinearLayout).visibility = View.GONE
    }

    /**
     * Step four follows the same swap, using its own arrows and panel.
     */
    private fun onStepFourExpandClick(view: View) {
        (findViewCached(R.id.stepFourArrowDown) as ImageButton).visibility = View.GONE
        (findViewCached(R.id.stepFourArrowUp) as ImageButton).visibility = View.VISIBLE
        (findViewCached(R.id.ll_stepFourInfo) as LinearLayout).visibility = View.VISIBLE
    }

    private fun onStepFourCollapseClick(view: View) {
        (findViewCached(R.id.stepFourArrowUp) as ImageButton).visibility = View.GONE
        (findViewCached(R.id.stepFourArrowDown) as ImageButton).visibility = View.VISIBLE
        (findViewCached(R.id.ll_stepFourInfo) as LinearLayout).visibility = View.GONE
    }

    /**
     * Injection fills the presenter, and onAttach then hands it this activity.
     */
    fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    /**
     * The second toolbar lookup is served from the cache. The title and up arrow are set after
     * setSupportActionBar so they apply to this toolbar.
     */
    fun setupToolbar() {
        (findViewCached(R.id.toolbar) as Toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(findViewCached(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.information)
    }
}
