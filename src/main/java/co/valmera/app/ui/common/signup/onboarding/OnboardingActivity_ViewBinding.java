/*
 * Binds OnboardingActivity's pager, page indicator and loading text from the inflated view, and
 * clears them again on unbind. Each lookup is a required one, so a layout lacking any of the three
 * ids fails at bind time with the quoted field name in the error.
 */
package co.valmera.app.ui.common.signup.onboarding;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.app.R;

import com.rd.PageIndicatorView;

public class OnboardingActivity_ViewBinding implements Unbinder {
  public OnboardingActivity target;

  public OnboardingActivity_ViewBinding(OnboardingActivity target, View source) {
    this.target = target;

    target.view_pager_indicator = Utils.findRequiredViewAsType(source, R.id.view_pager_indicator, "field 'view_pager_indicator'", PageIndicatorView.class);
    target.tv_loading = Utils.findRequiredViewAsType(source, R.id.tv_loading, "field 'tv_loading'", TextView.class);
    // This id comes from a different R class than the other two lookups.
    target.view_pager = Utils.findRequiredViewAsType(source, co.valmera.fec.R.id.view_pager, "field 'view_pager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    OnboardingActivity target = this.target;
    // Unbinding works once; a second call throws because the target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_pager_indicator = null;
    target.tv_loading = null;
    target.view_pager = null;
  }
}
