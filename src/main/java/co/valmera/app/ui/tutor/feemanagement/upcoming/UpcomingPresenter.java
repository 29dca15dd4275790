/*
 * Loads a fee summary and pages of upcoming fee transactions, sends fee reminders and fetches the
 * batch list, delivering each result to the attached view on the UI scheduler. Summary and
 * transaction requests run independently, and the shared loading indicator is hidden only after
 * both of their flags clear. pageOffset and hasMore track paging at 20 items per page. Each
 * failure packs its request parameters into a Bundle under a tag, and retryApiCall uses that tag
 * to issue the same request again.
 */
package co.valmera.app.ui.tutor.feemanagement.upcoming;

import android.os.Bundle;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.batch.list.TotalBatchesModel;
import co.valmera.app.data.model.payments.SendReminderModel;
import co.valmera.app.data.model.payments.transactions.FeeTransactionModel;
import co.valmera.app.data.model.payments.transactions.UpcomingSummaryModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.OnboardingUtils;
import co.valmera.app.utils.DateUtils;

import java.util.Collections;
import java.util.HashSet;

import javax.inject.Inject;

import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import schedulers.SchedulerProvider;
import upcoming.UpcomingMvpPresenter;
import upcoming.UpcomingMvpView;

public class UpcomingPresenter<V extends UpcomingMvpView> extends BasePresenter<V> implements UpcomingMvpPresenter<V> {

    /**
     * Offset of the next transactions page. It advances by 20 after each full page, and
     * resetPaging sets it back to 0.
     */
    public int pageOffset = 0;
    /**
     * The two loading flags let hideLoadingIfIdle keep the indicator visible while either request
     * is still in flight.
     */
    public boolean hasMore = true, transactionsLoading, summaryLoading;
    public boolean refreshing = false;
    /**
     * Sent with both summary and transaction requests, and it stays in effect until setSearchQuery
     * changes it.
     */
    public String searchQuery;

    @Inject
    public UpcomingPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    private void onSummarySuccess(UpcomingSummaryModel upcomingSummaryModel) throws Exception {
        if (!isViewAttached()) return;
        getView().showUpcomingSummary(upcomingSummaryModel);
        summaryLoading = false;
        hideLoadingIfIdle();
    }

    /**
     * Saves the original arguments under the keys that retryApiCall reads for the API_SUMMARY tag,
     * so a retry repeats the request with the same filters.
     */
    private void onSummaryError(String startDate, String endDate, int caretakerId, HashSet<Integer> selectedBatches, Throwable throwable) throws Exception {
        if (!isViewAttached()) return;
        summaryLoading = false;
        hideLoadingIfIdle();

        Bundle bundle = new Bundle();
        bundle.putString("PARAM_START_DATE", startDate);
        bundle.putString("PARAM_END_DATE", endDate);
        bundle.putInt("CARETAKER_TUTOR_ID", caretakerId);
        bundle.putSerializable("SELECTED_BATCH_IDS", selectedBatches);

        handleApiError((RetrofitException) throwable, bundle, "API_SUMMARY");
    }


    /**
     * Decides paging from the page size. For example, at offset 0 a page of 20 items moves the
     * offset to 20 and keeps hasMore true; if the next call then returns 7 items, hasMore turns
     * false and the offset stays at 20.
     */
    private void onTransactionsSuccess(FeeTransactionModel feeTransactionModel) throws Exception {
        if (!isViewAttached()) return;

        // a page of 20 means more transactions may follow
        if (feeTransactionModel.getTransactionList().size() < 20) {
            setHasMore(false);
        } else {
            setHasMore(true);
            pageOffset += 20;
        }

        transactionsLoading = false;
        hideLoadingIfIdle();
        // Refreshing is cleared before the list reaches the view, so isRefreshing() already
        // returns false while the view handles showTransactions.
        setRefreshing(false);
        getView().showTransactions(feeTransactionModel.getTransactionList());
    }

    private void onTransactionsError(String startDate, String endDate, int caretakerId, HashSet<Integer> selectedBatches, Throwable throwable) throws Exception {
        if (!isViewAttached()) return;

        transactionsLoading = false;
        hideLoadingIfIdle();
        setRefreshing(false);

        Bundle bundle = new Bundle();
        bundle.putString("PARAM_START_DATE", startDate);
        bundle.putString("PARAM_END_DATE", endDate);
        bundle.putInt("CARETAKER_TUTOR_ID", caretakerId);
        bundle.putSerializable("SELECTED_BATCH_IDS", selectedBatches);

        // Uses the same keys as onSummaryError under the API_TRANSACTIONS tag. The error path
        // leaves pageOffset unchanged, so a retry asks for the same page again.
        handleApiError((RetrofitException) throwable, bundle, "API_TRANSACTIONS");
    }

    private void onReminderSuccess(SendReminderModel sendReminderModel) throws Exception {
        if (!isViewAttached()) return;
        getView().showToast(ValmeraApplication.context.getString(R.string.reminder_sent_successfully));
        // Reminder requests do not touch the summary and transaction flags, so this path hides the
        // indicator directly.
        getView().hideLoading();
    }

    /**
     * Stores the reminder ids under the keys that retryApiCall reads for API_REMINDER. The trainer
     * id is stored as CARETAKER_TUTOR_ID.
     */
    private void onReminderError(int recordId, int installmentId, int caretakerId, Throwable throwable) throws Exception {
        if (!isViewAttached()) return;

        getView().hideLoading();

        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_RECORD_ID", recordId);
        bundle.putInt("PARAM_INSTALLMENT_ID", installmentId);
        bundle.putInt("CARETAKER_TUTOR_ID", caretakerId);

        handleApiError((RetrofitException) throwable, bundle, "API_REMINDER");
    }


    /**
     * Orders batches by name while ignoring case, by comparing lowercase copies. For example,
     * "algebra" against "Biology" compares "algebra" with "biology" and returns a negative value,
     * so Algebra sorts first.
     */
    public static int compareBatchesByName(BatchList batch1, BatchList batch2) {
        return batch1.getName().toLowerCase().compareTo(batch2.getName().toLowerCase());
    }

    private void onBatchesSuccess(TotalBatchesModel response) throws Exception {
        if (!isViewAttached()) return;
        getView().hideLoading();
        if (response != null && response.getTotalBatches() != null && response.getTotalBatches().getBatchesList() != null) {
            // Sorts the response's list in place, then passes that same list to the view.
            java.util.Collections.sort(response.getTotalBatches().getBatchesList(), (s1, s2) -> compareBatchesByName(s1, s2));
            getView().showBatches(response.getTotalBatches().getBatchesList());
        }

    }

    private void onBatchesError(Throwable throwable) throws Exception {
        if (!isViewAttached()) return;
        getView().hideLoading();
    }

    /**
     * Hides the indicator through the one-argument overload first. Only a RetrofitException then
     * goes to handleApiError, with the tutor id saved for an API_BATCHES retry; any other error
     * ends here.
     */
    private void onBatchesError(int tutorId, Throwable throwable) throws Exception {
        onBatchesError(throwable);
        if (!isViewAttached() || !(throwable instanceof RetrofitException)) return;

        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_TUTOR_ID", tutorId);

        handleApiError((RetrofitException) throwable, bundle, "API_BATCHES");
    }

    @Override
    public void resetPaging() {
        pageOffset = 0;
    }

    @Override
    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public void setSearchQuery(String searchString) {
        this.searchQuery = searchString;
    }

    @Override
    public void fetchSummary(String startDate, String endDate, int caretakerId, HashSet<Integer> batchIds) {
        summaryLoading = true;
        getView().showLoading();
        getCompositeDisposable().add(
                isTutor() ?
                        getDataManager().getUpcomingSummaryByBatches(getDataManager().getAccessToken(), searchQuery, startDate, endDate, caretakerId == -1 ? null : caretakerId, DateUtils.joinIds(batchIds))
                                .subscribeOn(getSchedulerProvider().io())
                                .observeOn(getSchedulerProvider().ui())
                                .subscribe(response -> onSummarySuccess(response), throwable -> onSummaryError(startDate, endDate, caretakerId, batchIds, throwable))
                        : getDataManager().getUpcomingSummary(getDataManager().getAccessToken(), searchQuery, startDate, endDate, getDataManager().getCaretakerTutorId() == -1 ? null : getDataManager().getCaretakerTutorId())
                        .subscribeOn(getSchedulerProvider().io())
                        .observeOn(getSchedulerProvider().ui())
                        .subscribe(response -> onSummarySuccess(response), throwable -> onSummaryError(startDate, endDate, caretakerId, batchIds, throwable)));
    }

    @Override
    public void fetchTransactions(String startDate, String endDate, int caretakerId, HashSet<Integer> batchIds) {
        transactionsLoading = true;
        getView().showLoading();
        setRefreshing(true);

        getCompositeDisposable().add(
                isTutor() ? getDataManager()
                        .getFeeTransactionsByBatches(getDataManager().getAccessToken(), OnboardingUtils.FeeStatus.UPCOMING.getValue(), searchQuery, 20, pageOffset, startDate, endDate, caretakerId != -1 ? caretakerId : null, DateUtils.joinIds(batchIds))
                        .subscribeOn(getSchedulerProvider().io())
                        .observeOn(getSchedulerProvider().ui())
                        .subscribe(response -> onTransactionsSuccess(response), throwable -> onTransactionsError(startDate, endDate, caretakerId, batchIds, throwable))
                        : getDataManager().getFeeTransactions(getDataManager().getAccessToken(), OnboardingUtils.FeeStatus.UPCOMING.getValue(), searchQuery, 20, pageOffset, startDate, endDate, getDataManager().getCaretakerTutorId() == -1 ? null : getDataManager().getCaretakerTutorId())
                        .subscribeOn(getSchedulerProvider().io())
                        .observeOn(getSchedulerProvider().ui())
                        .subscribe(response -> onTransactionsSuccess(response), throwable -> onTransactionsError(startDate, endDate, caretakerId, batchIds, throwable)));
    }

    @Override
    public void sendReminder(int recordId, int installmentId, int trainerId) {
        getView().showLoading();

        getCompositeDisposable().add(getDataManager()
                .sendFeeReminder(getDataManager().getAccessToken(), recordId, installmentId, trainerId == -1 ? null : trainerId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> onReminderSuccess(response), throwable -> onReminderError(recordId, installmentId, trainerId, throwable)));
    }

    @Override
    public void retryApiCall(Bundle bundle, String tag) {
        // Tags that match no case are ignored. The batch ids come back from the bundle as the
        // Serializable that the error handlers stored, and are cast back to HashSet.
        switch (tag) {
            case "API_TRANSACTIONS":
                fetchTransactions(bundle.getString("PARAM_START_DATE"),
                        bundle.getString("PARAM_END_DATE"),
                        bundle.getInt("CARETAKER_TUTOR_ID"),
                        (HashSet<Integer>) bundle.getSerializable("SELECTED_BATCH_IDS"));
                break;

            case "API_REMINDER":
                sendReminder(bundle.getInt("PARAM_RECORD_ID"),
                        bundle.getInt("PARAM_INSTALLMENT_ID"),
                        bundle.getInt("CARETAKER_TUTOR_ID"));
                break;

            case "API_SUMMARY":
                fetchSummary(bundle.getString("PARAM_START_DATE"),
                        bundle.getString("PARAM_END_DATE"),
                        bundle.getInt("CARETAKER_TUTOR_ID"),
                        (HashSet<Integer>) bundle.getSerializable("SELECTED_BATCH_IDS"));
                break;

            case "API_BATCHES":
                fetchBatches(bundle.getInt("PARAM_TUTOR_ID"));
                break;
        }
    }

    /**
     * For example, the summary arrives first and clears summaryLoading, but transactionsLoading is
     * still true, so the indicator stays until the transactions response clears that flag too.
     */
    public final void hideLoadingIfIdle() {
        if (!transactionsLoading && !summaryLoading) {
            getView().hideLoading();
        }
    }

    @Override
    public void fetchBatches(int tutorId) {
        getView().showLoading();

        getCompositeDisposable().add(getDataManager()
                .getTotalBatches(getDataManager().getAccessToken(), tutorId == -1 ? null : tutorId + "", null)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> onBatchesSuccess(response), throwable -> onBatchesError(tutorId, throwable)));
    }
}
