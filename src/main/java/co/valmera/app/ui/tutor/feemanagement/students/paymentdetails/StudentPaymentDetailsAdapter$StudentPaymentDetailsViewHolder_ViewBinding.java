/*
 * Connects a StudentPaymentDetailsViewHolder to its row layout. The constructor looks up each
 * required view by id, stores it in the holder's fields, and installs click listeners that call
 * the holder's two tap handlers. unbind reverses all of this and may run only once; the two
 * clickable views are kept here so their listeners can be removed.
 */
package co.valmera.app.ui.tutor.feemanagement.students.paymentdetails;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.R;

public class StudentPaymentDetailsAdapter$StudentPaymentDetailsViewHolder_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  public StudentPaymentDetailsAdapter.StudentPaymentDetailsViewHolder target;

  public View cvInstalmentView;

  public View ivEditInstallmentView;

  public StudentPaymentDetailsAdapter$StudentPaymentDetailsViewHolder_ViewBinding(final StudentPaymentDetailsAdapter.StudentPaymentDetailsViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is missing from the layout, and the description text
    // names the field and method that need it.
    view = Utils.findRequiredView(source, R.id.cv_instalment, "field 'cv_instalment' and method 'onInstalmentClicked'");
    target.cv_instalment = Utils.castView(view, R.id.cv_instalment, "field 'cv_instalment'", CardView.class);
    cvInstalmentView = view;
    // DebouncingOnClickListener ignores repeated clicks in quick succession, so a fast double tap
    // runs onInstalmentClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInstalmentClicked();
      }
    });
    target.tv_installment_name = Utils.findRequiredViewAsType(source, R.id.tv_installment_name, "field 'tv_installment_name'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_edit_installment, "field 'iv_edit_installment' and method 'onOptionsInstalmentClicked'");
    target.iv_edit_installment = Utils.castView(view, R.id.iv_edit_installment, "field 'iv_edit_installment'", ImageView.class);
    ivEditInstallmentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionsInstalmentClicked();
      }
    });
    target.tv_instalment_status = Utils.findRequiredViewAsType(source, R.id.tv_instalment_status, "field 'tv_instalment_status'", TextView.class);
    target.tv_total_amount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tv_total_amount'", TextView.class);
    target.tv_date_heading = Utils.findRequiredViewAsType(source, R.id.tv_date_heading, "field 'tv_date_heading'", TextView.class);
    target.tv_receipt_date = Utils.findRequiredViewAsType(source, R.id.tv_receipt_date, "field 'tv_receipt_date'", TextView.class);
  }

  @Override
  public void unbind() {
    StudentPaymentDetailsAdapter.StudentPaymentDetailsViewHolder target = this.target;
    // A second call throws rather than quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cv_instalment = null;
    target.tv_installment_name = null;
    target.iv_edit_installment = null;
    target.tv_instalment_status = null;
    target.tv_total_amount = null;
    target.tv_date_heading = null;
    target.tv_receipt_date = null;

    // Removing the listeners drops their references to the holder, so the views can no longer call
    // into it after unbinding.
    cvInstalmentView.setOnClickListener(null);
    cvInstalmentView = null;
    ivEditInstallmentView.setOnClickListener(null);
    ivEditInstallmentView = null;
  }
}
