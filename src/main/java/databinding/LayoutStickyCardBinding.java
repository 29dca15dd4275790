/*
 * Wraps an already inflated layout_sticky_card whose root is a CardView and looks up its course
 * image, title, emblem and CTA texts and close icon. Only bind exists; ActivityStudentHomeBinding
 * calls it on its included card.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import co.valmera.app.R;

/**
 * View binding of layout layout_sticky_card: the student home's sticky course card.
 */
public final class LayoutStickyCardBinding implements ViewBinding {

    private final CardView rootView;
    public final CardView cardStickyCourse;
    public final ImageView ivCourse;
    public final TextView tvTitle;
    public final TextView tvEmblem;
    public final TextView tvCta;
    public final ImageView ivClose;

    private LayoutStickyCardBinding(CardView rootView) {
        this.rootView = rootView;
        // Not a lookup: this field is the root itself, so it and getRoot return the same object.
        cardStickyCourse = rootView;
        ivCourse = rootView.findViewById(R.id.iv_course);
        tvTitle = rootView.findViewById(R.id.tv_title);
        tvEmblem = rootView.findViewById(R.id.tv_emblem);
        tvCta = rootView.findViewById(R.id.tv_cta);
        ivClose = rootView.findViewById(R.id.iv_close);
    }

    @Override
    public CardView getRoot() {
        return rootView;
    }

    public static LayoutStickyCardBinding bind(View rootView) {
        return new LayoutStickyCardBinding((CardView) rootView);
    }
}
