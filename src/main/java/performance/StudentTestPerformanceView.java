package performance;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.student.StudentTestStatsv2;

import mvp.MvpView;

/**
 * The student's (or parent's) test result screen as its presenter sees it.
 */
public interface StudentTestPerformanceView extends MvpView {

    void onTestStatsFetched(StudentTestStatsv2 model);

    void onBatchStatsFetched(BatchStats batchStats, boolean notUploaded);

    void onTestLinkFetched(TestLinkModel.TestLink testLink, TestBaseModel testModel);

    /** No result to show: absent, or marks not uploaded yet (false). */
    void showNoStats(boolean service);
}
