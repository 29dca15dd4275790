package contract;

import java.util.HashSet;

import mvp.DetachablePresenter;

/**
 * The unpaid-fees tab's presenter: overdue instalments page by page, their total, reminders and
 * the batches to filter by. A tutorId of -1 means no tutor filter; dates may be null.
 */
public interface UnpaidFeesMvpPresenter<V extends UnpaidFeesView> extends DetachablePresenter<V> {

    boolean getHasMore();

    boolean getIsLoading();

    void resetPagination();

    void fetchTransactions(String startDate, String endDate, int tutorId, HashSet<Integer> selectedBatchIds);

    void fetchSummary(String startDate, String endDate, int tutorId, HashSet<Integer> selectedBatchIds);

    void setSearchQuery(String searchQuery);

    void sendReminder(int recordId, int installmentId, int tutorId);

    void fetchBatches(int tutorId);
}
