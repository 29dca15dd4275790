/*
 * Receives a bitmap from a Glide request and sets it as the icon of the activity's bottom
 * navigation menu item whose id is itemId; ParentHomeActivity uses it for its http retry.
 */
package co.valmera.app.ui.parent.home

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

import com.bumptech.glide.request.target.SimpleTarget

import com.bumptech.glide.request.transition.Transition

class IconLoadTarget(private val activity: ParentHomeActivity, private val itemId: Int) : SimpleTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val menuItem = activity.binding.bottomView.menu.findItem(itemId)
        if (menuItem != null) {
            menuItem.icon = BitmapDrawable(activity.resources, resource)
        }
    }
}
