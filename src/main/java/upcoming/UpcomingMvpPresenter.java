package upcoming;

import java.util.HashSet;

import mvp.DetachablePresenter;

/**
 * The upcoming-fees tab's presenter: instalments not yet due, page by page, their total, reminders
 * and the batches to filter by. A caretakerId of -1 means no tutor filter; dates may be null.
 */
public interface UpcomingMvpPresenter<V extends UpcomingMvpView> extends DetachablePresenter<V> {

    void resetPaging();

    boolean isHasMore();

    boolean isRefreshing();

    void setSearchQuery(String searchString);

    void fetchSummary(String startDate, String endDate, int caretakerId, HashSet<Integer> batchIds);

    void fetchTransactions(String startDate, String endDate, int caretakerId, HashSet<Integer> batchIds);

    void sendReminder(int recordId, int installmentId, int trainerId);

    void fetchBatches(int tutorId);
}
