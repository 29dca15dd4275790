/*
 * Shows one student's fee totals and instalment cards; the student comes from the launching
 * intent. onCreate injects and attaches the presenter, hands it the student, sets up an empty
 * adapter, then starts three loads. The presenter answers through showPaymentSummary,
 * showTransactions and onFeeSettingsLoaded, in whatever order they finish. Tapping a card or its
 * options icon goes through offerReminder: a confirmation dialog whose Send button asks the
 * presenter to send the reminder.
 */
package co.valmera.app.ui.tutor.feemanagement.students.paymentdetails;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.payments.studentpayments.StudentPaymentSummary;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.NumberFormatUtils;
import co.valmera.app.utils.OnboardingUtils;

import java.util.ArrayList;

import javax.inject.Inject;

import payments.PaymentDetailsView;
import w7.ConfirmationDialog;
import x7.ConfirmationDialogListener;

/**
 * A student's payment details: the fee totals (tax included) and one card per instalment. Tapping
 * an unpaid instalment, or its options icon, offers to send the student a reminder of it.
 * Extra PARAM_STUDENT: the StudentBaseModel.
 */
public class StudentPaymentDetailsActivity extends BaseActivity implements PaymentDetailsView, StudentPaymentDetailsAdapter.Listener {

    /**
     * Intent extra key for the StudentPaymentDetailsActivity parcelable; FeeListFragment sets it
     * when a row is tapped.
     */
    public static final String PARAM_STUDENT = "param_student";

    @Inject
    public StudentPaymentDetailsPresenter<PaymentDetailsView> presenter;

    public StudentPaymentDetailsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_payment_details);
        // Injection must come before onAttach, which uses the injected presenter.
        getActivityComponent().inject(this);
        presenter.onAttach(this);

        StudentBaseModel student = getIntent().getParcelableExtra(PARAM_STUDENT);
        // Without a student the screen closes. The presenter is already attached, and onDestroy
        // still detaches it.
        if (student == null) {
            finish();
            return;
        }
        setTitle(student.getName());
        // Set before the loads, since the reminder text below reads the student back from the
        // presenter.
        presenter.setStudent(student);

        // Starts with no rows; showTransactions fills it when the presenter answers.
        adapter = new StudentPaymentDetailsAdapter(this, new ArrayList<>(), presenter);
        adapter.setListener(this);
        RecyclerView list = findViewById(R.id.rv_instalments);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        // Unpaid cards of fees that exclude tax add the tax percent of the fee settings.
        presenter.loadFeeSettings(presenter.getSelectedTutorId());
        presenter.loadSummary(presenter.getSelectedTutorId());
        presenter.loadTransactions(null, presenter.getSelectedTutorId());
    }

    @Override
    protected void onDestroy() {
        presenter.onDetach();
        super.onDestroy();
    }

    @Override
    public void showTransactions() {
        adapter.updateTransactions(presenter.getTransactions());
    }

    @Override
    public void onFeeSettingsLoaded() {
        // Redraws the cards already shown, so fee settings that arrive after the instalments still
        // apply to them.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showPaymentSummary(StudentPaymentSummary summary) {
        // A null summary leaves the totals as they were.
        if (summary == null) return;
        showAmount(R.id.tv_total_fees, R.string.total_fees, summary.getTotalAmount());
        showAmount(R.id.tv_paid_amount, R.string.paid_amount, summary.getPaidAmount());
        showAmount(R.id.tv_pending_amount, R.string.pending_amount, summary.getPendingAmount());
        showAmount(R.id.tv_overdue_amount, R.string.overdue_amount, summary.getOverdueAmount());
    }

    /**
     * Writes "label: amount": an amount of 1500.0 goes to the formatter as the string "1500.0".
     */
    private void showAmount(int viewId, int label, double amount) {
        ((TextView) findViewById(viewId)).setText(getString(label) + ": "
                + NumberFormatUtils.Companion.getInstance().getSeparatedIndianCurrency(String.valueOf(amount)));
    }

    @Override
    public void onInstalmentClick(FeeTransaction feeTransaction) {
        offerReminder(feeTransaction);
    }

    @Override
    public void onOptionsInstalmentClick(FeeTransaction feeTransaction) {
        offerReminder(feeTransaction);
    }

    /** Paid and inactive instalments need no reminder. */
    private void offerReminder(FeeTransaction transaction) {
        // A reminder is offered only when the instalment is not marked paid and is marked active.
        // An unknown active state counts as not active.
        if (transaction.getIsPaid() == OnboardingUtils.TriState.YES.getValue()
                || transaction.getIsActive() != OnboardingUtils.TriState.YES.getValue()) {
            return;
        }
        // Cancel and Send buttons, a title, and a message naming the student and the instalment in
        // the same "label number name" form as the list rows.
        ConfirmationDialog dialog = ConfirmationDialog.newInstance(getString(R.string.cancel), getString(R.string.send),
                getString(R.string.send_reminder), getString(R.string.send_reminder_message, presenter.getStudent().getName(),
                        getString(R.string.instalment) + transaction.getInstalmentNumber() + " " + transaction.getTransactionName()));
        dialog.setListener(new ConfirmationDialogListener() {
            @Override
            public void onPositiveClick() {
                // The dialog closes before the request, so a second tap cannot send again from the
                // same dialog.
                dialog.dismiss();
                presenter.sendReminder(transaction, presenter.getSelectedTutorId());
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), ConfirmationDialog.TAG);
    }
}
