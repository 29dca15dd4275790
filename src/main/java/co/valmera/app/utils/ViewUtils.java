package co.valmera.app.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Small changes to views: a chip's colour, a text's colours, whether a text is cut off.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Fills the drawable (a shape, or any other as a tint) with the colour. */
    public static void setDrawableColor(Drawable drawable, int color) {
        if (drawable == null) return;
        Drawable mutable = drawable.mutate();
        if (mutable instanceof GradientDrawable) ((GradientDrawable) mutable).setColor(color);
        else DrawableCompat.setTint(mutable, color);
    }

    /** The text's colour and its link colour, as "#AARRGGBB" or "#RRGGBB". */
    public static void setTextColors(TextView view, String textColor, String linkColor) {
        view.setTextColor(ColorStateList.valueOf(Color.parseColor(textColor)));
        view.setLinkTextColor(Color.parseColor(linkColor));
    }

    /** True when the laid-out text ends in an ellipsis or is cut at its line limit. */
    public static boolean isEllipsized(TextView view) {
        Layout layout = view.getLayout();
        if (layout == null) return false;
        int lines = layout.getLineCount();
        return lines > 0 && (layout.getEllipsisCount(lines - 1) > 0 || lines > view.getMaxLines());
    }
}
