/*
 * Binds the views of the upcoming-fees screen to the fields of an UpcomingFragment and routes
 * clicks on the filter label and the search layout to the fragment's handlers. The constructor
 * looks up each view in the given source view and keeps the two clickable views so that unbind can
 * detach their listeners. unbind then clears the fragment's view fields and may run only once for
 * each binding.
 */
package co.valmera.app.ui.tutor.feemanagement.upcoming;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.R;

public class UpcomingFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and a null value marks the binding as already cleared.
   */
  public UpcomingFragment target;

  /**
   * Kept only so that unbind can remove the click listener from the filter view.
   */
  public View filterView;

  public View searchLayoutView;

  public UpcomingFragment_ViewBinding(final UpcomingFragment target, View source) {
    this.target = target;

    View view;
    target.tv_total_label = Utils.findRequiredViewAsType(source, R.id.tv_total_label, "field 'tv_total_label'", TextView.class);
    target.tv_total_amount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tv_total_amount'", TextView.class);
    // A required lookup fails when the id is absent from the source view, so every view bound here
    // must exist in the fragment's layout. Some ids come from the co.valmera.fec resource class
    // rather than the app's own R.
    view = Utils.findRequiredView(source, co.valmera.fec.R.id.tv_filter, "field 'tv_filter' and method 'onFilterClicked'");
    target.tv_filter = Utils.castView(view, co.valmera.fec.R.id.tv_filter, "field 'tv_filter'", TextView.class);
    filterView = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier click is still being
    // handled, so a rapid double tap calls onFilterClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterClicked();
      }
    });
    target.tv_no_transactions = Utils.findRequiredViewAsType(source, R.id.tv_no_transactions, "field 'tv_no_transactions'", TextView.class);
    target.recyclerUpcoming = Utils.findRequiredViewAsType(source, R.id.rv_unpaid_upcoming, "field 'recyclerUpcoming'", RecyclerView.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, co.valmera.fec.R.id.nested_scroll_view, "field 'nestedScrollView'", NestedScrollView.class);
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, co.valmera.fec.R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, co.valmera.fec.R.id.layout_search, "field 'layout_search' and method 'onSearchClicked'");
    target.layout_search = Utils.castView(view, co.valmera.fec.R.id.layout_search, "field 'layout_search'", LinearLayout.class);
    searchLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClicked();
      }
    });
    target.search_view = Utils.findRequiredViewAsType(source, co.valmera.fec.R.id.search_view, "field 'search_view'", SearchView.class);
    target.tv_search = Utils.findRequiredViewAsType(source, co.valmera.fec.R.id.tv_search, "field 'tv_search'", TextView.class);
    // searchLayout and llHeader are bound as plain View, so no cast is applied.
    target.searchLayout = Utils.findRequiredView(source, R.id.search_layout, "field 'searchLayout'");
    target.llHeader = Utils.findRequiredView(source, co.valmera.fec.R.id.ll_header, "field 'llHeader'");
  }

  @Override
  public void unbind() {
    UpcomingFragment target = this.target;
    // A second call throws because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_total_label = null;
    target.tv_total_amount = null;
    target.tv_filter = null;
    target.tv_no_transactions = null;
    target.recyclerUpcoming = null;
    target.nestedScrollView = null;
    target.swipe_refresh_layout = null;
    target.layout_search = null;
    target.search_view = null;
    target.tv_search = null;
    target.searchLayout = null;
    target.llHeader = null;

    // The anonymous click listeners capture the fragment, so removing them here drops the last
    // references this binding holds to it.
    filterView.setOnClickListener(null);
    filterView = null;
    searchLayoutView.setOnClickListener(null);
    searchLayoutView = null;
  }
}
