package co.valmera.app.utils

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Pictures and colours the server sends for the screens: avatars and images by address, colours
 * as "#RRGGBB" text with a fallback when the text is missing or not a colour.
 */
object AvatarLoader {

    /** The user's picture; without an address the view is cleared and names the user. */
    @JvmStatic
    fun load(imageView: ImageView, imageUrl: String?, name: String?) {
        imageView.contentDescription = name
        if (imageUrl.isNullOrEmpty()) {
            imageView.setImageDrawable(null)
        } else {
            Glide.with(imageView).load(imageUrl).circleCrop().into(imageView)
        }
    }

    /** The image at the address, the placeholder while it loads or when there is none. */
    @JvmStatic
    fun loadImage(imageView: ImageView, imageUrl: String?, @DrawableRes placeholder: Int) {
        if (imageUrl.isNullOrEmpty()) {
            imageView.setImageResource(placeholder)
        } else {
            Glide.with(imageView).load(imageUrl).placeholder(placeholder).into(imageView)
        }
    }

    @JvmStatic
    fun setTextColor(textView: TextView, color: String?, @ColorInt fallback: Int) {
        textView.setTextColor(parse(color) ?: fallback)
    }

    /** The image at the address as the view's background; without one the background stays. */
    @JvmStatic
    fun loadBackground(view: View, imageUrl: String?) {
        if (imageUrl.isNullOrEmpty()) return
        Glide.with(view).load(imageUrl).into(object : CustomViewTarget<View, Drawable>(view) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                view.background = resource
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {}

            override fun onResourceCleared(placeholder: Drawable?) {}
        })
    }

    /** The colour, or the fallback colour when the first is missing or unreadable. */
    @JvmStatic
    fun setTextColors(textView: TextView, color: String?, fallback: String) {
        textView.setTextColor(parse(color) ?: Color.parseColor(fallback))
    }

    @JvmStatic
    fun setBackgroundColor(view: View, color: String?, fallback: String) {
        view.setBackgroundColor(parse(color) ?: Color.parseColor(fallback))
    }

    /** Tints the drawable with the colour and makes it the view's background. */
    @JvmStatic
    fun setDrawableColor(drawable: Drawable?, view: View, color: String?, @ColorInt fallback: Int) {
        val tinted = drawable?.mutate() ?: return
        tinted.colorFilter = PorterDuffColorFilter(parse(color) ?: fallback, PorterDuff.Mode.SRC_IN)
        view.background = tinted
    }

    @JvmStatic
    @ColorInt
    fun getColor(context: Context, @ColorRes colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    private fun parse(color: String?): Int? =
        if (color.isNullOrEmpty()) null else try {
            Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            null
        }
}
