package co.valmera.app.ui.tutor.feemanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.utils.NumberFormatUtils;

import helpers.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

import adapters.BaseViewHolder;

/**
 * The rows of the unpaid and upcoming tabs: one instalment each, with its student, amount (tax
 * included) and due day. A row opens the student's payments; "Remind" sends a reminder.
 */
public class FeeTransactionsAdapter extends RecyclerView.Adapter<FeeTransactionsAdapter.TransactionViewHolder> {

    public interface Listener {
        void onTransactionClicked(FeeTransaction transaction);

        void onRemindClicked(FeeTransaction transaction);
    }

    private final Context context;
    private final Listener listener;
    private final ArrayList<FeeTransaction> transactions = new ArrayList<>();

    public FeeTransactionsAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Replaces the rows (a first page) or appends a later page. */
    public void setTransactions(List<FeeTransaction> page, boolean append) {
        if (!append) transactions.clear();
        transactions.addAll(page);
        notifyDataSetChanged();
    }

    public List<FeeTransaction> getTransactions() {
        return transactions;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TransactionViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_fee_transaction, parent, false));
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        FeeTransaction transaction = transactions.get(position);
        holder.studentName.setText(transaction.getStudent() == null ? "" : transaction.getStudent().getName());
        String instalment = context.getString(R.string.instalment) + transaction.getInstalmentNumber() + " " + transaction.getTransactionName();
        holder.instalment.setText(transaction.getBatchName() == null ? instalment : instalment + " · " + transaction.getBatchName());
        holder.due.setText(context.getString(R.string.due_date) + " " + DateFormatUtils.convertDate(transaction.getDueDate(),
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateFormatUtils.DAY_FORMAT));
        holder.amount.setText(NumberFormatUtils.Companion.getInstance().getSeparatedIndianCurrency(String.valueOf(transaction.getTotalAmount())));
        holder.itemView.setOnClickListener(v -> listener.onTransactionClicked(transaction));
        holder.remind.setOnClickListener(v -> listener.onRemindClicked(transaction));
    }

    public static class TransactionViewHolder extends BaseViewHolder {
        final TextView studentName, instalment, due, amount, remind;

        TransactionViewHolder(Context context, View itemView) {
            super(context, itemView);
            studentName = itemView.findViewById(R.id.tv_student_name);
            instalment = itemView.findViewById(R.id.tv_fee_instalment);
            due = itemView.findViewById(R.id.tv_fee_due);
            amount = itemView.findViewById(R.id.tv_fee_amount);
            remind = itemView.findViewById(R.id.tv_remind);
        }
    }
}
