/*
 * Fills FeeListFragment's hooks for the unpaid tab with UnpaidFeesPresenter calls. The presenter's
 * callbacks are forwarded into the base class's showPage, showTotal and showBatchFilter. Every
 * fetch uses the presenter's selected tutor id and the base class's batch filter.
 */
package co.valmera.app.ui.tutor.feemanagement.unpaid;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel;
import co.valmera.app.ui.tutor.feemanagement.FeeListFragment;

import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;

import contract.UnpaidFeesView;

/**
 * The payments screen's unpaid tab: overdue instalments and their total.
 */
public class UnpaidFragment extends FeeListFragment implements UnpaidFeesView {

    /**
     * Assigned by the tab's view binding; getList hands it to the base class.
     */
    public RecyclerView recyclerUnpaid;

    @Inject
    public UnpaidFeesPresenter<UnpaidFeesView> presenter;

    @Override
    public void attachPresenter() {
        // Called by the base class after binding. Injection must come before onAttach.
        getActivityComponent().inject(this);
        presenter.onAttach(this);
    }

    @Override
    public void onDestroyView() {
        // Detached before the views go, so late presenter answers do not reach released views.
        presenter.onDetach();
        super.onDestroyView();
    }

    @Override
    public RecyclerView getList() {
        return recyclerUnpaid;
    }

    @Override
    public int getTotalLabel() {
        return R.string.total_unpaid;
    }

    @Override
    public int getTutorId() {
        return presenter.getSelectedTutorId();
    }

    @Override
    public void setSearchQuery(String query) {
        presenter.setSearchQuery(query);
    }

    @Override
    public void resetPaging() {
        presenter.resetPagination();
    }

    @Override
    public boolean canLoadMore() {
        // More pages exist and no load is running; this stops the scroll listener asking for the
        // same page twice.
        return presenter.getHasMore() && !presenter.getIsLoading();
    }

    @Override
    public void fetchSummary(HashSet<Integer> batchIds) {
        // The first two arguments are passed as null; the tutor id and the batch filter select the
        // overdue total.
        presenter.fetchSummary(null, null, getTutorId(), batchIds);
    }

    @Override
    public void fetchTransactions(HashSet<Integer> batchIds) {
        presenter.fetchTransactions(null, null, getTutorId(), batchIds);
    }

    @Override
    public void fetchBatches(int tutorId) {
        presenter.fetchBatches(tutorId);
    }

    @Override
    public void sendReminder(FeeTransaction transaction) {
        // The reminder names the fee by its user fee id and instalment id, for the selected tutor.
        presenter.sendReminder(transaction.getUserFeeId(), transaction.getId(), getTutorId());
    }

    @Override
    public void onTransactionsLoaded(List<FeeTransaction> transactions) {
        // Whether the rows are replaced or appended is decided by the base class's page flag.
        showPage(transactions);
    }

    @Override
    public void onSummaryLoaded(UnpaidSummaryModel summary) {
        // The inner summary is passed on; if it is null, showTotal shows 0.
        showTotal(summary.getSummary());
    }

    @Override
    public void onBatchesLoaded(List<BatchList> batches) {
        showBatchFilter(batches);
    }
}
