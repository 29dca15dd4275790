/*
 * Loads a paged list of unpaid fee transactions, an unpaid-fee summary and a batch list, and sends
 * fee reminders. Each of these is an RxJava request run on the io scheduler and delivered on the
 * ui scheduler to the attached view. isTutor() picks which data-manager call is made: the tutor
 * variant sends the passed tutorId and batch ids, and the other sends the tutor id stored in the
 * data manager. The transactions and summary calls share one progress indicator, which
 * hideProgressIfIdle hides only after both of their loading flags are cleared. When a call fails
 * with a RetrofitException, its error handler packs the call's arguments into a Bundle under an
 * api key, so retryApiCall can replay the same request.
 */
package co.valmera.app.ui.tutor.feemanagement.unpaid;

import android.os.Bundle;

import co.valmera.app.R;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.batch.list.TotalBatchesModel;
import co.valmera.app.data.model.payments.SendReminderModel;
import co.valmera.app.data.model.payments.transactions.FeeTransactionModel;
import co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.OnboardingUtils;

import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import schedulers.SchedulerProvider;

import java.util.Collections;
import java.util.HashSet;

import javax.inject.Inject;

import io.reactivex.Observable;

import contract.UnpaidFeesMvpPresenter;
import contract.UnpaidFeesView;

public class UnpaidFeesPresenter<V extends UnpaidFeesView> extends BasePresenter<V> implements UnpaidFeesMvpPresenter<V> {

    /**
     * Sent with every transactions and summary request. It stays null until setSearchQuery is
     * called.
     */
    public String searchQuery;
    /**
     * Row offset of the next transactions page. It moves forward by 20 after each full page.
     */
    public int transactionOffset = 0;
    /**
     * Paging state that the view reads through getHasMore and getIsLoading.
     */
    public boolean hasMore = true, isLoading = false;
    /**
     * One flag per shared-progress call. Each flag is set when its request starts and cleared in
     * both its success and error handlers.
     */
    public boolean isTransactionsLoading, isSummaryLoading;

    @Inject
    public UnpaidFeesPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public boolean getHasMore() {
        return hasMore;
    }

    @Override
    public boolean getIsLoading() {
        return isLoading;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    @Override
    public void resetPagination() {
        // Only the offset is reset. hasMore keeps its value until the next page arrives.
        transactionOffset = 0;
    }

    @Override
    public void fetchTransactions(String startDate, String endDate, int tutorId, HashSet<Integer> selectedBatchIds) {
        // The flag is set before the request goes out, so a summary that finishes first cannot
        // hide the shared progress early.
        isTransactionsLoading = true;
        getView().showLoading();
        setIsLoading(true);

        Observable<FeeTransactionModel> transactionsApi;
        if (isTutor()) {
            // The page size of 20 must match the check in onTransactionsSuccess. A tutorId of -1
            // is sent as null, meaning no tutor filter, and the batch ids are joined into a single
            // value by DateUtils.joinIds.
            transactionsApi = getDataManager().getTutorFeeTransactions(getDataManager().getAccessToken(), OnboardingUtils.FeeStatus.UNPAID.getValue(), searchQuery, 20, transactionOffset, startDate, endDate, tutorId == -1 ? null : tutorId, DateUtils.joinIds(selectedBatchIds));
        }
        else {
            // This path ignores the tutorId argument and the batch ids, and takes the tutor id
            // from the data manager, where -1 also becomes null.
            transactionsApi = getDataManager().getFeeTransactions(getDataManager().getAccessToken(), OnboardingUtils.FeeStatus.UNPAID.getValue(), searchQuery, 20, transactionOffset, startDate, endDate, getDataManager().getSelectedTutorId() == -1 ? null : getDataManager().getSelectedTutorId());
        }

        // The subscription is added to the composite disposable so it can be disposed together
        // with the other calls.
        getCompositeDisposable().add(transactionsApi
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe(feeTransactionsModel ->
                    onTransactionsSuccess(feeTransactionsModel),
                throwable -> onTransactionsError(startDate, endDate, tutorId, selectedBatchIds, throwable)));
    }

    private void onTransactionsSuccess(FeeTransactionModel feeTransactionsModel) throws Exception {
        // Returns early when no view is attached, because every later step calls getView().
        if (!isViewAttached()) {
            return;
        }

        // A short page means the end of the list. For example, 20 rows at offset 0 set hasMore to
        // true and the offset to 20, while 7 rows set hasMore to false and leave the offset
        // unchanged.
        if (feeTransactionsModel.getTransactionList().size() < 20) {
            setHasMore(false);
        } else {
            setHasMore(true);
            transactionOffset += 20;
        }

        isTransactionsLoading = false;
        hideProgressIfIdle();
        setIsLoading(false);
        // The view receives only this page's rows.
        getView().onTransactionsLoaded(feeTransactionsModel.getTransactionList());
    }

    private void onTransactionsError(String startDate, String endDate, int tutorId, HashSet<Integer> selectedBatchIds,
                                     Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        isTransactionsLoading = false;
        hideProgressIfIdle();
        setIsLoading(false);

        // These keys match the ones retryApiCall reads back for "API_TRANSACTIONS".
        Bundle p = new Bundle();
        p.putString("PARAM_START_DATE", startDate);
        p.putString("PARAM_END_DATE", endDate);
        p.putInt("CARETAKER_TUTOR_ID", tutorId);
        p.putSerializable("SELECTED_BATCH_IDS", selectedBatchIds);

        // Other errors only clear the loading state, and no retry is offered.
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, p, "API_TRANSACTIONS");
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    @Override
    public void fetchSummary(String startDate, String endDate, int tutorId, HashSet<Integer> selectedBatchIds) {
        // Marks the summary as pending so that hideProgressIfIdle keeps the progress visible until
        // the summary finishes.
        isSummaryLoading = true;
        getView().showLoading();

        Observable<UnpaidSummaryModel> summaryApi;
        if (isTutor()) {
            // The summary takes the same filters as the transactions but has no page size or
            // offset.
            summaryApi = getDataManager().getTutorUnpaidSummary(getDataManager().getAccessToken(), searchQuery, startDate, endDate, tutorId == -1 ? null : tutorId, DateUtils.joinIds(selectedBatchIds));
        }
        else {
            summaryApi = getDataManager().getUnpaidSummary(getDataManager().getAccessToken(), searchQuery, startDate, endDate, getDataManager().getSelectedTutorId() == -1 ? null : getDataManager().getSelectedTutorId());
        }

        getCompositeDisposable().add(summaryApi
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe(unpaidSummaryModel ->
                    onSummarySuccess(unpaidSummaryModel),
                throwable -> onSummaryError(startDate, endDate, tutorId, selectedBatchIds, throwable)));
    }

    @Override
    public void sendReminder(int recordId, int installmentId, int tutorId) {
        // Reminders do not use either loading flag.
        getView().showLoading();

        getCompositeDisposable().add(getDataManager().sendFeeReminder(getDataManager().getAccessToken(), recordId, installmentId, tutorId == -1 ? null : tutorId)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe(sendReminderModel ->
                    onReminderSuccess(sendReminderModel),
                throwable -> onReminderError(recordId, installmentId, tutorId, throwable)));
    }

    @Override
    public void retryApiCall(Bundle p, String apiKey) {
        // Replays a failed call from the Bundle built by its error handler. An unknown key does
        // nothing, and an absent int key reads back as 0.
        switch (apiKey) {
            case "API_SUMMARY":
                fetchSummary(
                        p.getString("PARAM_START_DATE"),
                        p.getString("PARAM_END_DATE"),
                        p.getInt("CARETAKER_TUTOR_ID"),
                        (HashSet<Integer>) p.getSerializable("SELECTED_BATCH_IDS")
                );
                break;

            case "API_TRANSACTIONS":
                fetchTransactions(
                        p.getString("PARAM_START_DATE"),
                        p.getString("PARAM_END_DATE"),
                        p.getInt("CARETAKER_TUTOR_ID"),
                        (HashSet<Integer>) p.getSerializable("SELECTED_BATCH_IDS")
                );
                break;

            case "API_REMINDER":
                sendReminder(
                        p.getInt("PARAM_RECORD_ID"),
                        p.getInt("PARAM_INSTALLMENT_ID"),
                        p.getInt("CARETAKER_TUTOR_ID")
                );
                break;

            case "API_BATCHES":
                fetchBatches(p.getInt("CARETAKER_TUTOR_ID"));
                break;
        }
    }

    private void onSummarySuccess(UnpaidSummaryModel unpaidSummaryModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        // The summary is handed to the view before the flag is cleared and the progress check
        // runs.
        getView().onSummaryLoaded(unpaidSummaryModel);

        isSummaryLoading = false;
        hideProgressIfIdle();
    }

    private void onSummaryError(String startDate, String endDate, int tutorId, HashSet<Integer> selectedBatchIds,
                                Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        isSummaryLoading = false;
        hideProgressIfIdle();

        Bundle p = new Bundle();
        p.putString("PARAM_START_DATE", startDate);
        p.putString("PARAM_END_DATE", endDate);
        p.putInt("CARETAKER_TUTOR_ID", tutorId);
        p.putSerializable("SELECTED_BATCH_IDS", selectedBatchIds);

        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, p, "API_SUMMARY");
        }
    }

    // Hides the progress only once both the summary and the transactions calls have finished.
    public final void hideProgressIfIdle() {
        // For example, if the summary finishes while isTransactionsLoading is still true, the
        // progress stays until the transactions callback clears that flag.
        if (!(isTransactionsLoading || isSummaryLoading)) {
            getView().hideLoading();
        }
    }

    private void onReminderSuccess(SendReminderModel sendReminderModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        getView().showToast(R.string.reminder_sent_successfully_double_exclamation);
        getView().hideLoading();
    }

    private void onReminderError(int recordId, int installmentId, int tutorId, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        getView().hideLoading();

        // These keys match the ones read in retryApiCall for "API_REMINDER".
        Bundle p = new Bundle();
        p.putInt("PARAM_RECORD_ID", recordId);
        p.putInt("PARAM_INSTALLMENT_ID", installmentId);
        p.putInt("CARETAKER_TUTOR_ID", tutorId);

        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, p, "API_REMINDER");
        }
    }

    @Override
    public void fetchBatches(int tutorId) {
        getView().showLoading();

        // The tutor id is sent as a string, or as null for -1. The last argument is always null
        // here.
        getCompositeDisposable().add(getDataManager().getBatches(getDataManager().getAccessToken(), tutorId == -1 ? null : String.valueOf(tutorId), null)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(batchesModel ->
                        onBatchesSuccess(batchesModel),
                    throwable -> onBatchesError(tutorId, throwable)));
    }

    private void onBatchesSuccess(TotalBatchesModel batchesModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        getView().hideLoading();

        // Each level of the response is checked for null. If any level is missing, the progress is
        // still hidden but the view gets no batches.
        if (batchesModel != null && batchesModel.getTotalBatches() != null && batchesModel.getTotalBatches().getBatchesList() != null) {
            // Sorts the list in place before the view receives it.
            Collections.sort(batchesModel.getTotalBatches().getBatchesList(),
                    (o1, o2) -> compareBatchesByName(o1, o2));

            getView().onBatchesLoaded(batchesModel.getTotalBatches().getBatchesList());
        }
    }

    /**
     * Compares names after lowercasing them, so "algebra" comes before "Biology", whereas a plain
     * compareTo would put "Biology" first because 'B' is less than 'a'. Both names must be
     * non-null.
     */
    public static int compareBatchesByName(BatchList a, BatchList b) {
        return a.getName().toLowerCase().compareTo(b.getName().toLowerCase());
    }

    private void onBatchesError(Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        getView().hideLoading();
    }

    /**
     * Hides the progress through the single-argument overload, then builds the retry Bundle. It
     * checks isViewAttached again because the overload's early return does not end this method.
     */
    private void onBatchesError(int tutorId, Throwable throwable) throws Exception {
        onBatchesError(throwable);

        Bundle p = new Bundle();
        p.putInt("CARETAKER_TUTOR_ID", tutorId);

        if (isViewAttached() && throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, p, "API_BATCHES");
        }
    }
}
