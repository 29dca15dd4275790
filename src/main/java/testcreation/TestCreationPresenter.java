/*
 * Drives the assign-test wizard through three server calls: batch details, batch settings and
 * saving a test. Each call is subscribed on the io scheduler, observed on the ui scheduler and
 * held in the shared CompositeDisposable, and its results reach the view only while the view is
 * attached. On failure, each call stores its inputs in a Bundle under a fixed api name and passes
 * them to handleApiError; retryApiCall reads the same keys back to repeat the call, so the keys
 * and names in both places must match. Both updateTest and saveTest end in send, which posts a
 * JSON body through saveTest.
 */
package testcreation;

import android.os.Bundle;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.batch.details.BatchDetailsModel;
import co.valmera.app.data.model.batch.settings.BatchSettingsModel;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.model.tests.CreateTestResponse;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import javax.inject.Inject;

import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import schedulers.SchedulerProvider;

/**
 * The assign-test wizard's presenter: the batch with its subjects, the batch's settings, and the
 * test sent to the server (a practice paper with its marks, duration and uploaded files).
 */
public class TestCreationPresenter<V extends TestCreationView> extends BasePresenter<V> {

    /**
     * These names tag a failed call for handleApiError and select the matching branch in
     * retryApiCall.
     */
    static final String API_BATCH = "API_BATCH";
    static final String API_BATCH_SETTINGS = "API_BATCH_SETTINGS";
    static final String API_SAVE_TEST = "API_SAVE_TEST";

    @Inject
    public TestCreationPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public int getUserId() {
        return getDataManager().getUserId();
    }

    public String getTutorName() {
        return getDataManager().getUserName();
    }

    public boolean isTutorAccount() {
        return isTutor();
    }

    public OrganizationDetails getOrganizationDetails() {
        return getOrganization();
    }

    /** The batch and its subjects: onBatchesLoaded, then onLoadSubjects. */
    public void loadBatch(String batchCode) {
        // The loader shown here is hidden by onBatchLoaded on success or by onError on failure.
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().getBatchDetails(getDataManager().getAccessToken(), batchCode)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(this::onBatchLoaded, throwable -> {
                    // The batch code is kept under PARAM_BATCH_CODE so that retryApiCall can call
                    // loadBatch again with it.
                    Bundle bundle = new Bundle();
                    bundle.putString("PARAM_BATCH_CODE", batchCode);
                    onError(throwable, bundle, API_BATCH);
                }));
    }

    private void onBatchLoaded(BatchDetailsModel model) {
        if (!isViewAttached()) return;
        getView().hideLoading();
        // Batches are handed to the view before subjects.
        getView().onBatchesLoaded(model.getData().getBatches());
        getView().onLoadSubjects(model.getData().getSubjects());
    }

    public void loadBatchSettings(int batchId, int courseId) {
        // No loader is shown for settings, and a reply whose data is null is dropped, so the view
        // hears nothing in that case.
        getCompositeDisposable().add(getDataManager().getBatchSettings(getDataManager().getAccessToken(), batchId, courseId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe((BatchSettingsModel model) -> {
                    if (isViewAttached() && model.getData() != null) getView().onBatchSettingsLoaded(model.getData());
                }, throwable -> {
                    Bundle bundle = new Bundle();
                    bundle.putInt("PARAM_BATCH_ID", batchId);
                    bundle.putInt("PARAM_COURSE_ID", courseId);
                    onError(throwable, bundle, API_BATCH_SETTINGS);
                }));
    }

    /** Sends the test as the wizard configured it. */
    public void updateTest(TestBaseModel test) {
        // Gson serialises the model's fields as they stand, so whatever the wizard set on the test
        // is what the server receives.
        send(new Gson().toJsonTree(test).getAsJsonObject());
    }

    /** Sends a practice test with its paper: the uploaded files, marks and duration. */
    public void saveTest(ArrayList<Attachment> attachments, TestBaseModel test, double totalMarks, double negativeMarks,
                         double passingMarks, int durationMinutes) {
        // The test's own fields form the body, and the paper's fields are added on top, replacing
        // any member of the same name. For example, two attachments give a two-element
        // questionPaperUrls array, and a 90-minute paper gives duration 90.
        JsonObject body = new Gson().toJsonTree(test).getAsJsonObject();
        JsonArray urls = new JsonArray();
        // The urls keep the order of the attachments list.
        for (Attachment attachment : attachments) urls.add(attachment.getUrl());
        body.add("questionPaperUrls", urls);
        body.addProperty("totalMarks", totalMarks);
        body.addProperty("negativeMarks", negativeMarks);
        body.addProperty("passingMarks", passingMarks);
        body.addProperty("duration", durationMinutes);
        send(body);
    }

    private void send(JsonObject body) {
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().saveTest(getDataManager().getAccessToken(), body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe((CreateTestResponse response) -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().onTestCreated(response.getData().getTest(), response.getData().getShareabilityData());
                }, throwable -> {
                    Bundle bundle = new Bundle();
                    // The whole body is kept as a JSON string because a Bundle cannot hold a
                    // JsonObject; retryApiCall parses it back and resends it unchanged.
                    bundle.putString("PARAM_TEST", body.toString());
                    onError(throwable, bundle, API_SAVE_TEST);
                }));
    }

    private void onError(Throwable throwable, Bundle bundle, String apiName) {
        // A detached view gets neither hideLoading nor the error.
        if (!isViewAttached()) return;
        getView().hideLoading();
        // Only a RetrofitException is passed on; any other throwable reaches handleApiError as
        // null.
        handleApiError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, bundle, apiName);
    }

    @Override
    public void retryApiCall(Bundle bundle, String apiName) {
        // An api name that matches none of the three constants does nothing.
        if (API_BATCH.equals(apiName)) loadBatch(bundle.getString("PARAM_BATCH_CODE"));
        else if (API_BATCH_SETTINGS.equals(apiName)) loadBatchSettings(bundle.getInt("PARAM_BATCH_ID"), bundle.getInt("PARAM_COURSE_ID"));
        else if (API_SAVE_TEST.equals(apiName)) send(JsonParser.parseString(bundle.getString("PARAM_TEST")).getAsJsonObject());
    }
}
