/*
 * Connects a SelectedItemsViewHolder to its item view. It finds the remove icon and name label by
 * id, stores them in the holder's fields, and routes debounced clicks on the remove icon to
 * onRemoveItemClicked. The constructor must run before the holder touches those fields, and unbind
 * reverses each step.
 */
package co.valmera.app.ui.tutor.composemessage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.fec.R;

public class SelectedItemsAdapter$SelectedItemsViewHolder_ViewBinding implements Unbinder {
  private SelectedItemsAdapter.SelectedItemsViewHolder target;

  private View sourceView;

  @UiThread
  public SelectedItemsAdapter$SelectedItemsViewHolder_ViewBinding(
      final SelectedItemsAdapter.SelectedItemsViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_remove, "field 'iv_remove' and method 'onRemoveItemClicked'");
    target.iv_remove = Utils.castView(view, R.id.iv_remove, "field 'iv_remove'", ImageView.class);
    // The clickable view is kept so unbind can detach its listener.
    sourceView = view;
    // DebouncingOnClickListener drops a tap that follows another too quickly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveItemClicked();
      }
    });
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectedItemsAdapter.SelectedItemsViewHolder target = this.target;
    // A second unbind fails fast instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_remove = null;
    target.tv_name = null;

    sourceView.setOnClickListener(null);
    sourceView = null;
  }
}
