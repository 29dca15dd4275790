/*
 * Binds a list of FeeTransaction records into RecyclerView cards, one per instalment. Each card
 * shows the instalment name, a total amount, a paid, unpaid or upcoming badge, and a receipt or
 * due date. While binding, the adapter calls its PaymentDetailsPresenter for the cached tax rate,
 * for date formatting and for the due-date check. The inner view holder sends taps on the card and
 * on the edit icon to a Listener, which reaches nobody until setListener is called.
 * updateTransactions refills the list and redraws every row.
 */
package co.valmera.app.ui.tutor.feemanagement.students.paymentdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import helpers.DateFormatUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.utils.NumberFormatUtils;
import co.valmera.app.utils.OnboardingUtils;

import adapters.BaseViewHolder;

import java.util.ArrayList;

import payments.PaymentDetailsPresenter;
import payments.PaymentDetailsView;

public class StudentPaymentDetailsAdapter extends RecyclerView.Adapter<StudentPaymentDetailsAdapter.StudentPaymentDetailsViewHolder> {

    /**
     * Null until setListener is called; both click handlers check for null, so taps are dropped
     * until then.
     */
    public Listener listener;
    public Context context;
    /**
     * Rows are read from this list by position, and updateTransactions refills this same list
     * object in place instead of swapping the reference.
     */
    public ArrayList<FeeTransaction> transactions;
    /**
     * Every bind uses it for the tax rate of unpaid rows and for all date text.
     */
    public PaymentDetailsPresenter<PaymentDetailsView> presenter;

    public StudentPaymentDetailsAdapter(Context context, ArrayList<FeeTransaction> transactions, PaymentDetailsPresenter<PaymentDetailsView> presenter) {
        this.context = context;
        this.transactions = transactions;
        this.presenter = presenter;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public void onBindViewHolder(StudentPaymentDetailsViewHolder holder, int position) {
        FeeTransaction transaction = transactions.get(position);

        // Inactive instalments get the same label plus the INACTIVE status name in brackets. For
        // example, number 2 named "Term fee" becomes the instalment string, then "2 Term fee (",
        // that status name and ")".
        if (transaction.getIsActive() == OnboardingUtils.TriState.YES.getValue()) {
            holder.tv_installment_name.setText(context.getString(R.string.instalment).concat(String.valueOf(transaction.getInstalmentNumber())).concat(" ").concat(transaction.getTransactionName()));
        } else {
            String text = context.getString(R.string.instalment).concat(String.valueOf(transaction.getInstalmentNumber())).concat(" ").concat(transaction.getTransactionName()).concat(" (").concat(OnboardingUtils.ActiveStatus.INACTIVE.getName()).concat(")");
            holder.tv_installment_name.setText(text);
        }

        // When fees exclude tax, the shown total adds tax on top of the discounted amount. Paid
        // rows use the rate stored on the transaction and unpaid rows use the presenter's cached
        // rate. With a rate of 18 and a discounted amount of 1000, the tax is 18 * 1000 / 100 =
        // 180 and the card shows 1180. Any other tax type shows the discounted amount unchanged.
        if (transaction.getTaxType() == OnboardingUtils.TaxType.FEES_EXCLUDING_TAX.getValue()) {
            double taxApplied = transaction.getIsPaid() == OnboardingUtils.TriState.YES.getValue() ? transaction.getTaxValue() : presenter.getCachedFloat();
            double taxAmountTotal = taxApplied * transaction.getDiscountedAmount() / 100;
            double totalAmount = transaction.getDiscountedAmount() + taxAmountTotal;
            holder.tv_total_amount.setText(NumberFormatUtils.Companion.getInstance().getSeparatedIndianCurrency(String.valueOf(totalAmount)));
        } else {
            holder.tv_total_amount.setText(NumberFormatUtils.Companion.getInstance().getSeparatedIndianCurrency(String.valueOf(transaction.getDiscountedAmount())));
        }

        // Both branches set all three colours because holders are reused; otherwise a row first
        // bound as inactive would keep grey text when rebound to an active transaction.
        if (transaction.getIsActive() == OnboardingUtils.TriState.YES.getValue()) {
            holder.tv_installment_name.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.tv_total_amount.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.tv_receipt_date.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            holder.tv_installment_name.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText));
            holder.tv_total_amount.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText));
            holder.tv_receipt_date.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText));
        }

        // Paid rows show the receipt date. Unpaid rows show the due date and turn red only once
        // the due day is before today, so a row due today still reads as upcoming. Every branch
        // sets both the badge text and its background, so recycled holders never carry a stale
        // badge.
        if (transaction.getIsPaid() == OnboardingUtils.TriState.YES.getValue()) {
            holder.tv_instalment_status.setText(R.string.paid_caps);
            holder.tv_instalment_status.setBackgroundColor(ContextCompat.getColor(context, R.color.present_green));
            holder.tv_date_heading.setText(R.string.receipt_date);
            holder.tv_receipt_date.setText(presenter.formatDate(transaction.getReceiptDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateFormatUtils.DAY_FORMAT));
        } else {
            holder.tv_date_heading.setText(R.string.due_date);
            holder.tv_receipt_date.setText(presenter.formatDate(transaction.getDueDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateFormatUtils.DAY_FORMAT));
            if (presenter.isDueDatePassed(transaction.getDueDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")) {
                holder.tv_instalment_status.setText(R.string.unpaid);
                holder.tv_instalment_status.setBackgroundColor(ContextCompat.getColor(context, R.color.absent_red));
            } else {
                holder.tv_instalment_status.setText(R.string.upcoming_caps);
                holder.tv_instalment_status.setBackgroundColor(ContextCompat.getColor(context, R.color.tutor_pro));
            }
        }
    }

    @Override
    public StudentPaymentDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_transaction_student, parent, false);
        return new StudentPaymentDetailsViewHolder(context, view);
    }

    /**
     * Clears and refills the adapter's own list, then redraws all rows, since no per-item change
     * is worked out.
     */
    public void updateTransactions(ArrayList<FeeTransaction> transactions) {
        this.transactions.clear();
        this.transactions.addAll(transactions);
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Each callback receives the FeeTransaction at the tapped row's current adapter position.
     */
    public interface Listener {

        void onInstalmentClick(FeeTransaction feeTransaction);

        void onOptionsInstalmentClick(FeeTransaction feeTransaction);

    }

    public class StudentPaymentDetailsViewHolder extends BaseViewHolder {

        @BindView(R.id.cv_instalment)
        public CardView cv_instalment;

        @BindView(R.id.tv_installment_name)
        public TextView tv_installment_name;

        @BindView(R.id.iv_edit_installment)
        public ImageView iv_edit_installment;

        @BindView(R.id.tv_instalment_status)
        public TextView tv_instalment_status;

        @BindView(R.id.tv_total_amount)
        public TextView tv_total_amount;

        @BindView(R.id.tv_date_heading)
        public TextView tv_date_heading;

        @BindView(R.id.tv_receipt_date)
        public TextView tv_receipt_date;

        public StudentPaymentDetailsViewHolder(Context context, View itemView) {
            super(context, itemView);
            // Binding fills the @BindView fields and attaches the two @OnClick handlers below to
            // the card and the edit icon.
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.cv_instalment)
        public void onInstalmentClicked() {
            // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while a row is being
            // removed or is not yet laid out, so such taps are ignored instead of indexing the
            // list out of range.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition != -1 && listener != null) {
                listener.onInstalmentClick(transactions.get(adapterPosition));
            }
        }

        @OnClick(R.id.iv_edit_installment)
        public void onOptionsInstalmentClicked() {
            // Same guard as the card tap, reporting the edit icon tap instead.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition != -1 && listener != null) {
                listener.onOptionsInstalmentClick(transactions.get(adapterPosition));
            }
        }

    }

}
