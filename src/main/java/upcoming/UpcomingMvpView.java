/*
 * Receives the upcoming-fees tab's data from its presenter: the summary, the fee transactions, the
 * batches for the filter, the loading state and short messages.
 */
package upcoming;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.UpcomingSummaryModel;

import java.util.List;

import mvp.MvpView;

/**
 * The upcoming-fees tab as its presenter sees it.
 */
public interface UpcomingMvpView extends MvpView {

    void showLoading();

    void hideLoading();

    void showUpcomingSummary(UpcomingSummaryModel summary);

    void showTransactions(List<FeeTransaction> transactions);

    void showToast(String message);

    void showBatches(List<BatchList> batches);
}
