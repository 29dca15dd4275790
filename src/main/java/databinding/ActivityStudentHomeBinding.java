/*
 * Inflates activity_student_home into a CoordinatorLayout and looks up its pager, bottom
 * navigation, tabs and fab. It then builds a nested LayoutStickyCardBinding over the included
 * card, so the card's children are found only within that subtree.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import co.valmera.app.R;

/**
 * View binding of layout activity_student_home.
 */
public final class ActivityStudentHomeBinding implements ViewBinding {

    private final CoordinatorLayout rootView;
    public final ViewPager viewPagerHome;
    public final BottomNavigationView bottomView;
    public final TabLayout tabLayout;
    public final FloatingActionButton fab;
    public final LayoutStickyCardBinding layoutStickyCard;

    private ActivityStudentHomeBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        viewPagerHome = rootView.findViewById(R.id.view_pager_home);
        bottomView = rootView.findViewById(R.id.bottom_view);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        fab = rootView.findViewById(R.id.fab);
        // The include must exist and be a CardView. A missing id returns null, which
        // LayoutStickyCardBinding.bind casts without error and its constructor then dereferences,
        // throwing NullPointerException. Any other view class throws ClassCastException.
        layoutStickyCard = LayoutStickyCardBinding.bind(rootView.findViewById(R.id.layout_sticky_card));
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivityStudentHomeBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_student_home, null, false));
    }

    public static ActivityStudentHomeBinding bind(View rootView) {
        // The cast runs before construction, so a root that is not a CoordinatorLayout fails here
        // with ClassCastException.
        return new ActivityStudentHomeBinding((CoordinatorLayout) rootView);
    }
}
