package payments;

import co.valmera.app.data.model.payments.studentpayments.StudentPaymentSummary;

import mvp.MvpView;

/**
 * A student's payment details as their presenter sees them.
 */
public interface PaymentDetailsView extends MvpView {

    void showLoading();

    void hideLoading();

    /** The presenter's transactions list was refilled. */
    void showTransactions();

    void showPaymentSummary(StudentPaymentSummary summary);

    void showToast(String message);
}
