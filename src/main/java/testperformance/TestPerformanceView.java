package testperformance;

import co.valmera.app.data.model.tests.stats.BatchStats;

import mvp.MvpView;

/**
 * The tutor's test screen as its presenter sees it: stats arrive, marks are saved, the test is
 * deleted, or the stats cannot be had.
 */
public interface TestPerformanceView extends MvpView {

    void onBatchStatsFetched(BatchStats batchStats);

    void onMarksUploaded(boolean forceRefresh);

    void onTestDeleted();

    void onStatsFetchError();
}
