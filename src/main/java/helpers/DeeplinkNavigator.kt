package helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.ui.common.contacts.ContactPickerActivity
import co.valmera.app.ui.common.drawer.DrawerBaseActivity
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity
import co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewActivity

/**
 * Opens the screen a deeplink names; a deeplink to a screen not named here opens nothing.
 */
object DeeplinkNavigator {

    @JvmStatic
    fun openDeeplink(context: Context, deeplinkModel: DeeplinkModel?, roleId: Int?) {
        when (deeplinkModel?.screen) {
            "SCREEN_MATERIAL" -> FreeResourcesActivity.start(context, deeplinkModel.paramOne, deeplinkModel.paramTwo)
            "SCREEN_PAYMENTS" -> (context as? DrawerBaseActivity)?.openPayments()
            else -> getDeeplinkIntent(context, deeplinkModel, roleId)?.let {
                if (context !is Activity) it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(it)
            }
        }
    }

    /** The intent of the screen a deeplink names, for screens started for a result; null for others. */
    @JvmStatic
    fun getDeeplinkIntent(context: Context, deeplinkModel: DeeplinkModel?, roleId: Int?): Intent? =
        when (deeplinkModel?.screen) {
            // the store's course page (paramOne: its address), as after a payment
            "COURSE_OVERVIEW_WEBVIEW" -> StoreCommonWebViewActivity.createIntent(context, deeplinkModel.paramOne, true)
            "UTIL_CONTACTS" -> Intent(context, ContactPickerActivity::class.java)
            // a web page's image (paramOne: its address) goes to the app the user shares it with
            "UTIL_SHARE_IMAGE" -> Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, deeplinkModel.paramOne), null)
            else -> null
        }

    /** Plays a help video: its address opens in the device's viewer. */
    @JvmStatic
    fun openHelpVideo(activity: Activity?, helpVideo: HelpVideoData?) {
        val url = helpVideo?.url ?: return
        activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** Opens a deeplink that waited for the user to be in. */
    @JvmStatic
    fun handleDeeplink(deeplinkModel: DeeplinkModel) {
        ValmeraApplication.context?.let { openDeeplink(it, deeplinkModel, null) }
    }

    // Bulk-upload error list
    /** Opens the organisation's help and support: the deeplink its details carry, for this role. */
    @JvmStatic
    fun openHelpAndSupport(context: Context, orgId: String?, userType: Int?) {
        val organization = (context.applicationContext as ValmeraApplication).component.dataManager().organization()
        openDeeplink(context, organization?.helpAndSupport?.deeplink, userType)
    }
}
