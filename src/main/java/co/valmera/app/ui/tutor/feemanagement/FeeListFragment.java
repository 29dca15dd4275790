/*
 * Holds the shared logic of the two fee tabs: a total, a paged instalment list, search, a batch
 * filter and reminders. A subclass connects the abstract hooks to its own presenter. onCreateView
 * binds the views, attaches the presenter, wires the list and listeners and calls reload. reload
 * and loadNextPage ask the presenter for data, which comes back through showTotal, showPage and
 * showBatchFilter. The appendPage flag, set before each transaction fetch, tells showPage whether
 * to replace the rows or add to them. selectedBatchIds is the filter passed to every fetch.
 */
package co.valmera.app.ui.tutor.feemanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import co.valmera.app.R;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.transactions.FeeSummary;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.tutor.feemanagement.students.paymentdetails.StudentPaymentDetailsActivity;
import co.valmera.app.utils.NumberFormatUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.HashSet;
import java.util.List;

/**
 * What the unpaid and upcoming tabs share: the total, the instalment list that loads its next page
 * when scrolled to its end, search, the batch filter, reminders, and a row opening the student's
 * payments. Each tab's presenter does the loading; the views are bound by the tab's _ViewBinding.
 */
public abstract class FeeListFragment extends BaseFragment implements FeeTransactionsAdapter.Listener {

    /**
     * Public so the tab's view binding can assign them; they are null until onCreateView binds.
     */
    public TextView tv_total_label;
    public TextView tv_total_amount;
    public TextView tv_filter;
    public TextView tv_no_transactions;
    public NestedScrollView nestedScrollView;
    public SwipeRefreshLayout swipe_refresh_layout;
    public LinearLayout layout_search;
    public SearchView search_view;
    public TextView tv_search;
    public View searchLayout;
    public View llHeader;

    public FeeTransactionsAdapter adapter;
    /**
     * The applied batch filter, passed to every summary and transaction fetch. Only the Apply
     * button in showBatchFilter changes it; an empty set shows the plain filter label.
     */
    public final HashSet<Integer> selectedBatchIds = new HashSet<>();
    /** The page on its way follows the rows shown (true) or replaces them. */
    private boolean appendPage;

    /** Injects and attaches the tab's presenter. */
    public abstract void attachPresenter();

    public abstract RecyclerView getList();

    public abstract int getTotalLabel();

    public abstract int getTutorId();

    public abstract void setSearchQuery(String query);

    public abstract void resetPaging();

    public abstract boolean canLoadMore();

    public abstract void fetchSummary(HashSet<Integer> batchIds);

    public abstract void fetchTransactions(HashSet<Integer> batchIds);

    public abstract void fetchBatches(int tutorId);

    public abstract void sendReminder(FeeTransaction transaction);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unpaid_upcoming, container, false);
        // Binding comes first because every step below uses the bound view fields.
        setUnbinder(ButterKnife.bind(this, view));
        // The presenter must be attached before reload at the end of this method, since every
        // fetch goes through it.
        attachPresenter();
        tv_total_label.setText(getTotalLabel());
        adapter = new FeeTransactionsAdapter(requireContext(), this);
        getList().setLayoutManager(new LinearLayoutManager(requireContext()));
        getList().setAdapter(adapter);
        swipe_refresh_layout.setOnRefreshListener(this::reload);
        tv_no_transactions.setOnClickListener(v -> reload());
        // Triggers at the bottom: with content 3000 px tall in a 1200 px viewport, any y of 1800
        // or more asks for the next page. It fires on every scroll step there, so loadNextPage
        // relies on canLoadMore to avoid duplicate requests.
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, x, y, oldX, oldY) -> {
            View content = v.getChildAt(0);
            if (content != null && y >= content.getMeasuredHeight() - v.getMeasuredHeight()) loadNextPage();
        });
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; the text has
                // already been searched on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // A blank or whitespace-only query is sent as null. Every keystroke starts a full
                // reload from the first page.
                setSearchQuery(query.trim().isEmpty() ? null : query.trim());
                reload();
                return true;
            }
        });
        reload();
        return view;
    }

    /** The total and the first page again, as the search and filter now stand. */
    public void reload() {
        // Cleared so the first page that arrives replaces the rows instead of adding to them.
        appendPage = false;
        resetPaging();
        fetchSummary(selectedBatchIds);
        fetchTransactions(selectedBatchIds);
    }

    public void loadNextPage() {
        // The subclass answers false when there are no more pages or a load is still running.
        if (!canLoadMore()) return;
        appendPage = true;
        fetchTransactions(selectedBatchIds);
    }

    public void showPage(List<FeeTransaction> page) {
        adapter.setTransactions(page, appendPage);
        // Reset after use, so only a page asked for by loadNextPage is appended.
        appendPage = false;
        // Checked after the page is applied, so an appended empty page does not hide rows already
        // shown.
        tv_no_transactions.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public void showTotal(FeeSummary summary) {
        // A null summary shows a total of 0.
        tv_total_amount.setText(NumberFormatUtils.Companion.getInstance()
                .getSeparatedIndianCurrency(String.valueOf(summary == null ? 0 : summary.getTotalAmount())));
    }

    /** A sheet of the batches, the filtered ones checked; Apply reloads with the checked ones. */
    public void showBatchFilter(List<BatchList> batches) {
        BottomSheetDialog sheet = new BottomSheetDialog(requireContext());
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Converts 12 dp to pixels: at a density of 2.0 this gives 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        // The ticks change a working copy, so closing the sheet without Apply leaves the filter as
        // it was.
        HashSet<Integer> checked = new HashSet<>(selectedBatchIds);
        for (BatchList batch : batches) {
            MaterialCheckBox box = new MaterialCheckBox(requireContext());
            box.setText(batch.getName());
            box.setChecked(checked.contains(batch.getId()));
            box.setOnCheckedChangeListener((b, isChecked) -> {
                if (isChecked) checked.add(batch.getId());
                else checked.remove(batch.getId());
            });
            content.addView(box);
        }
        Button apply = new Button(requireContext());
        apply.setText(R.string.apply);
        apply.setOnClickListener(v -> {
            sheet.dismiss();
            selectedBatchIds.clear();
            selectedBatchIds.addAll(checked);
            // With three batches chosen, the label is filter_count formatted with 3.
            tv_filter.setText(selectedBatchIds.isEmpty() ? getString(R.string.filter) : getString(R.string.filter_count, selectedBatchIds.size()));
            reload();
        });
        content.addView(apply);
        sheet.setContentView(content);
        sheet.show();
    }

    public void onFilterClicked() {
        // Only asks for the batches; the sheet opens when the presenter answers through
        // showBatchFilter.
        fetchBatches(getTutorId());
    }

    public void onSearchClicked() {
        tv_search.setVisibility(View.GONE);
        search_view.setVisibility(View.VISIBLE);
        search_view.requestFocus();
    }

    @Override
    public void onTransactionClicked(FeeTransaction transaction) {
        // A row with no student does nothing on tap.
        if (transaction.getStudent() == null) return;
        startActivity(new Intent(requireContext(), StudentPaymentDetailsActivity.class)
                .putExtra(StudentPaymentDetailsActivity.PARAM_STUDENT, transaction.getStudent()));
    }

    @Override
    public void onRemindClicked(FeeTransaction transaction) {
        sendReminder(transaction);
    }

    public void showLoading() {
        // Null-checked so that a loading callback that comes while the views are not bound does
        // nothing.
        if (swipe_refresh_layout != null) swipe_refresh_layout.setRefreshing(true);
    }

    public void hideLoading() {
        if (swipe_refresh_layout != null) swipe_refresh_layout.setRefreshing(false);
    }

    public void showToast(String message) {
        showMessage(message);
    }

    /** A failed load says why; an empty list then offers to reload. */
    @Override
    public void showErrorResource(int resId) {
        super.showErrorResource(resId);
        showRetry();
    }

    @Override
    public void showApiError(String message) {
        super.showApiError(message);
        showRetry();
    }

    private void showRetry() {
        // The reload label appears only when no rows are shown; rows already loaded stay without
        // it.
        if (adapter != null && tv_no_transactions != null && adapter.getItemCount() == 0) tv_no_transactions.setVisibility(View.VISIBLE);
    }
}
