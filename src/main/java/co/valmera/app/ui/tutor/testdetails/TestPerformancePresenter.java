/*
 * Drives the tutor's test-details screen through RxJava. Each call builds its request from its
 * arguments or the saved ids, runs it on the io scheduler and reports back on the ui scheduler to
 * the attached view, and every subscription goes into the shared CompositeDisposable.
 * fetchTestStats records the batch test id and batch code that uploadMarks and updateTestSections
 * later use, so it has to run before either of them. Failures go to onStatsError or onError, which
 * pass Retrofit errors to the base presenter's handleApiError with an api name. retryApiCall reads
 * that name back and replays only the stats fetch itself.
 */
package co.valmera.app.ui.tutor.testdetails;

import android.os.Bundle;

import co.valmera.app.data.model.tests.TestSections;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.stats.StudentMarks;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;

import javax.inject.Inject;

import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import schedulers.SchedulerProvider;
import testperformance.MvpPresenter;
import testperformance.TestPerformanceView;

/**
 * The tutor's test screen: fetches the test's stats, saves the marks and sections the tutor enters,
 * and deletes the test.
 */
public class TestPerformancePresenter<V extends TestPerformanceView> extends BasePresenter<V> implements MvpPresenter<V> {

    /**
     * These names are passed with an error to handleApiError and read back in retryApiCall; only
     * API_TEST_STATS is replayed here, and the other two go to the base class.
     */
    static final String API_TEST_STATS = "API_TEST_STATS";
    static final String API_UPLOAD_MARKS = "API_UPLOAD_MARKS";
    static final String API_DELETE_TEST = "API_DELETE_TEST";

    /**
     * Saved by fetchTestStats. uploadMarks and updateTestSections send batchTestId, and the
     * refetch in updateTestSections uses both, so before any fetch they still hold 0 and null.
     */
    private int batchTestId;
    private String batchCode;

    @Inject
    public TestPerformancePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public void fetchTestStats(int batchTestId, String batchCode, boolean showLoader) {
        this.batchTestId = batchTestId;
        this.batchCode = batchCode;
        // Only showing the progress is optional; onStatsFetched and onStatsError call hideProgress
        // either way.
        if (showLoader) getView().showProgress();
        getCompositeDisposable().add(getDataManager().getBatchTestStats(getDataManager().getAccessToken(), batchTestId, batchCode)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(this::onStatsFetched, throwable -> onStatsError(batchTestId, batchCode, throwable)));
    }

    private void onStatsFetched(BatchStats stats) {
        // Results can arrive after the view has detached; the check drops them instead of touching
        // the view.
        if (!isViewAttached()) return;
        getView().hideProgress();
        getView().onBatchStatsFetched(stats);
    }

    /** An expired token is refreshed and the fetch replayed; any other failure ends the screen. */
    private void onStatsError(int batchTestId, String batchCode, Throwable throwable) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        // Only an HTTP 401 from Retrofit takes this path, and the cast below holds because
        // isRetryable401 is true only for a RetrofitException. Any other error, including a
        // network failure, shows the stats error.
        if (isRetryable401(throwable)) {
            Bundle bundle = new Bundle();
            // retryApiCall reads these same keys, so the replay uses the same test and batch;
            // renaming the key on one side only would replay the fetch with 0 and null.
            bundle.putInt("PARAM_BATCH_TEST_ID", batchTestId);
            bundle.putString("PARAM_BATCH_CODE", batchCode);
            handleApiError((RetrofitException) throwable, bundle, API_TEST_STATS);
        } else {
            getView().onStatsFetchError();
        }
    }

    @Override
    public void uploadMarks(int isAnswerKey, int noOfQuestions, ArrayList<StudentMarks> marks, boolean stopAnswerKeyModification,
                            HashSet<Integer> selectedStudentIds) {
        JsonObject params = new JsonObject();
        params.addProperty("isAnswerKey", isAnswerKey);
        params.addProperty("numberOfQuestions", noOfQuestions);
        params.addProperty("stopAnswerKeyModification", stopAnswerKeyModification);
        // Gson turns the list into a JSON array of objects built from the fields of StudentMarks.
        params.add("marks", new Gson().toJsonTree(marks));
        JsonArray selected = new JsonArray();
        // A null set still sends an empty selectedStudentIds array, so the key is always present.
        if (selectedStudentIds != null) for (Integer id : selectedStudentIds) selected.add(id);
        params.add("selectedStudentIds", selected);
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().uploadTestMarks(getDataManager().getAccessToken(), batchTestId, params)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // The view is always told true here; a failure reaches onError instead.
                    getView().onMarksUploaded(true);
                }, throwable -> onError(throwable, API_UPLOAD_MARKS)));
    }

    @Override
    public void updateTestSections(int type, ArrayList<TestSections> sectionsList, int testType) {
        JsonObject params = new JsonObject();
        params.addProperty("type", type);
        params.addProperty("testType", testType);
        params.add("sections", new Gson().toJsonTree(sectionsList));
        getView().showProgress();
        // Errors go to onError with a null api name, so nothing identifies this call for a retry.
        getCompositeDisposable().add(getDataManager().updateTestSections(getDataManager().getAccessToken(), batchTestId, params)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // After the sections are saved, the stats are fetched again with the saved ids
                    // and the loader shown, so the view refreshes through onBatchStatsFetched.
                    fetchTestStats(batchTestId, batchCode, true);
                }, throwable -> onError(throwable, null)));
    }

    @Override
    public void deleteTest(int batchTestId, String batchCode) {
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().deleteTest(getDataManager().getAccessToken(), batchTestId, batchCode)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onTestDeleted();
                }, throwable -> onError(throwable, API_DELETE_TEST)));
    }

    private void onError(Throwable throwable, String apiName) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        // A throwable that is not a RetrofitException reaches handleApiError as null, and the
        // empty Bundle carries no ids, so a retry has only the api name to go on.
        handleApiError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, new Bundle(), apiName);
    }

    private static boolean isRetryable401(Throwable throwable) {
        // The && short-circuits, so the status code is read only for HTTP-kind errors.
        return throwable instanceof RetrofitException && ((RetrofitException) throwable).getKind() == RetrofitException.Kind.HTTP
                && ((RetrofitException) throwable).getStatusCode() == 401;
    }

    @Override
    public boolean isCurrentUser(int userId) {
        // True when the id equals the user id that DataManager holds.
        return getDataManager().getUserId() == userId;
    }

    /** Replays the stats fetch after the token was refreshed; marks and deletion are asked again by the tutor. */
    @Override
    public void retryApiCall(Bundle bundle, String apiName) {
        if (API_TEST_STATS.equals(apiName)) {
            // Restores the test and batch from the keys onStatsError wrote, then fetches again
            // with the loader shown.
            fetchTestStats(bundle.getInt("PARAM_BATCH_TEST_ID"), bundle.getString("PARAM_BATCH_CODE"), true);
        } else {
            super.retryApiCall(bundle, apiName);
        }
    }
}
