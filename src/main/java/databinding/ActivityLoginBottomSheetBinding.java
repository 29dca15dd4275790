/*
 * Inflates activity_login_bottom_sheet and holds its back button, next button and view pager.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.R;

/**
 * View binding of layout activity_login_bottom_sheet.
 */
public final class ActivityLoginBottomSheetBinding implements ViewBinding {

    private final View rootView;
    public final Button btnBack;
    public final Button btnNext;
    public final ViewPager viewPager;

    private ActivityLoginBottomSheetBinding(View rootView, Button btnBack, Button btnNext, ViewPager viewPager) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnNext = btnNext;
        this.viewPager = viewPager;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityLoginBottomSheetBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_login_bottom_sheet, null, false));
    }

    /**
     * Unlike the bindings that look up views in their constructor, this one runs the three lookups
     * here and passes the results in. Each result is null if its id is missing under rootView. The
     * constructor's parameter types set the expected classes, so a mismatch throws
     * ClassCastException before construction.
     */
    public static ActivityLoginBottomSheetBinding bind(View rootView) {
        return new ActivityLoginBottomSheetBinding(rootView, rootView.findViewById(R.id.btn_back),
                rootView.findViewById(R.id.btn_next), rootView.findViewById(R.id.view_pager));
    }
}
