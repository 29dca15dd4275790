/*
 * Fills FeeListFragment's hooks for the upcoming tab with UpcomingPresenter calls. The presenter's
 * callbacks are forwarded into the base class's showPage, showTotal and showBatchFilter. Every
 * fetch uses the presenter's selected tutor id and the base class's batch filter.
 */
package co.valmera.app.ui.tutor.feemanagement.upcoming;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.UpcomingSummaryModel;
import co.valmera.app.ui.tutor.feemanagement.FeeListFragment;

import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;

import upcoming.UpcomingMvpView;

/**
 * The payments screen's upcoming tab: instalments not yet due and their total.
 */
public class UpcomingFragment extends FeeListFragment implements UpcomingMvpView {

    /**
     * Assigned by the tab's view binding; getList hands it to the base class.
     */
    public RecyclerView recyclerUpcoming;

    @Inject
    public UpcomingPresenter<UpcomingMvpView> presenter;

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
        return recyclerUpcoming;
    }

    @Override
    public int getTotalLabel() {
        return R.string.total_upcoming;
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
        // Called by reload before the summary and first-page fetches, so paging starts again from
        // the first page.
        presenter.resetPaging();
    }

    @Override
    public boolean canLoadMore() {
        // More pages exist and the presenter is not refreshing; otherwise each scroll step at the
        // bottom would ask again.
        return presenter.isHasMore() && !presenter.isRefreshing();
    }

    @Override
    public void fetchSummary(HashSet<Integer> batchIds) {
        // The first two arguments are passed as null; the tutor id and the batch filter select the
        // upcoming total.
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
    public void showUpcomingSummary(UpcomingSummaryModel summary) {
        // The inner summary is passed on; if it is null, showTotal shows 0.
        showTotal(summary.getSummary());
    }

    @Override
    public void showTransactions(List<FeeTransaction> transactions) {
        // Whether the rows are replaced or appended is decided by the base class's page flag.
        showPage(transactions);
    }

    @Override
    public void showBatches(List<BatchList> batches) {
        // Opens the filter sheet with the batches fetched after a tap on the filter label.
        showBatchFilter(batches);
    }
}
