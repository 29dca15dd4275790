/*
 * The calls the unpaid-fees presenter makes back on its screen. They cover the loading state, a
 * loaded page of transactions, the summary, batches to filter by, and messages given as string
 * resource ids.
 */
package contract;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel;

import java.util.List;

import mvp.MvpView;

/**
 * The unpaid-fees tab as its presenter sees it.
 */
public interface UnpaidFeesView extends MvpView {

    void showLoading();

    void hideLoading();

    void onTransactionsLoaded(List<FeeTransaction> transactions);

    void onSummaryLoaded(UnpaidSummaryModel summary);

    void showToast(int resId);

    void onBatchesLoaded(List<BatchList> batches);
}
