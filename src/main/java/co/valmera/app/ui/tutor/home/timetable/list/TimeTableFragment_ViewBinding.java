/*
 * Connects TimeTableFragment's view fields to the views in its layout and routes three taps to the
 * fragment's methods. The constructor looks up each view by id in the given root and stores it on
 * the fragment. For the date text, the filter icon and the search text it also sets a click
 * listener that calls the fragment. unbind reverses this once, nulling the fields and removing
 * those listeners.
 */
package co.valmera.app.ui.tutor.home.timetable.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.R;

/**
 * Binds TimeTableFragment's @BindView fields and @OnClick methods, as ButterKnife's processor would
 * write it; ButterKnife.bind finds it by name.
 */
public class TimeTableFragment_ViewBinding implements Unbinder {
  private TimeTableFragment target;

  /**
   * Kept only so that unbind can remove the date text's click listener.
   */
  private View dateView;

  /**
   * Holds the tvSearch text view, not the svTimeTable SearchView, and serves only to remove that
   * view's listener in unbind; filterView does the same for the filter icon.
   */
  private View searchView;

  private View filterView;

  public TimeTableFragment_ViewBinding(final TimeTableFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with a message naming the field when the id is missing or the
    // view has another type, so the layout must contain every one of these ids.
    target.rv_date_select = Utils.findRequiredViewAsType(source, R.id.rv_date_select, "field 'rv_date_select'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_date, "field 'tv_date' and method 'onDateTextClicked'");
    target.tv_date = Utils.castView(view, R.id.tv_date, "field 'tv_date'", TextView.class);
    dateView = view;
    // The debouncing listener drops clicks that arrive before the re-enable it posts to the main
    // thread has run, so a quick double tap calls onDateTextClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDateTextClicked();
      }
    });
    target.rv_timetable = Utils.findRequiredViewAsType(source, R.id.rv_timetable, "field 'rv_timetable'", RecyclerView.class);
    target.iv_date = Utils.findRequiredViewAsType(source, R.id.iv_date, "field 'iv_date'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.ll_no_timetable_items = Utils.findRequiredViewAsType(source, R.id.ll_no_timetable_items, "field 'll_no_timetable_items'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_filter, "field 'iv_filter' and method 'onFilterClicked'");
    target.iv_filter = Utils.castView(view, R.id.iv_filter, "field 'iv_filter'", ImageView.class);
    filterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterClicked();
      }
    });
    target.tv_filter = Utils.findRequiredViewAsType(source, R.id.tv_filter, "field 'tv_filter'", TextView.class);
    target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", LinearLayout.class);
    target.svTimeTable = Utils.findRequiredViewAsType(source, R.id.svTimeTable, "field 'svTimeTable'", SearchView.class);
    view = Utils.findRequiredView(source, R.id.tvSearch, "field 'tvSearch' and method 'onSearchClicked'");
    target.tvSearch = Utils.castView(view, R.id.tvSearch, "field 'tvSearch'", TextView.class);
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClicked();
      }
    });
    target.llSearchLayout = Utils.findRequiredViewAsType(source, R.id.llSearchLayout, "field 'llSearchLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    TimeTableFragment target = this.target;
    // A second call throws here, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target marks the binding as used up for the check above.
    this.target = null;

    target.rv_date_select = null;
    target.tv_date = null;
    target.rv_timetable = null;
    target.iv_date = null;
    target.progressBar = null;
    target.ll_no_timetable_items = null;
    target.iv_filter = null;
    target.tv_filter = null;
    target.ll_help_videos = null;
    target.svTimeTable = null;
    target.tvSearch = null;
    target.llSearchLayout = null;

    // Removing the listeners drops the references to the fragment that the views held through
    // them.
    dateView.setOnClickListener(null);
    dateView = null;
    filterView.setOnClickListener(null);
    filterView = null;
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
