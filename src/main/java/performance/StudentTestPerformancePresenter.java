/*
 * Fetches a student's stats for one batch test and a link to attempt it again, with the view's
 * progress shown while each request runs. When a parent is logged in, both requests carry the
 * selected student's id; otherwise the id is null. A failure goes to handleApiError with a bundle
 * and an API name. retryApiCall uses that name to replay the matching request, and a reattempt is
 * replayed from the stored test. The presenter also formats server UTC times for display and reads
 * the organisation's details.
 */
package performance;

import android.os.Bundle;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.tests.student.StudentTestStatsv2;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import schedulers.SchedulerProvider;

/**
 * A student's result in a batch test (a parent sees the selected child's), and a new attempt's link.
 */
public class StudentTestPerformancePresenter<V extends StudentTestPerformanceView> extends BasePresenter<V> {

    static final String API_STUDENT_STATS = "API_STUDENT_STATS";
    static final String API_REATTEMPT = "API_REATTEMPT";
    static final String SERVER_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Kept so that a retry of API_REATTEMPT can repeat the request. It is null until the first
     * reattempt, and in that case the retry falls through to the base.
     */
    private TestBaseModel reattemptTest;

    @Inject
    public StudentTestPerformancePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchTestStats(int batchTestId, String batchCode) {
        // Unlike the result callbacks, this call does not check isViewAttached first.
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().getStudentTestStats(getDataManager().getAccessToken(), batchTestId, batchCode, studentId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(stats -> {
                    // An answer that arrives after the screen detached is dropped without touching
                    // the view.
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onTestStatsFetched(stats);
                }, throwable -> {
                    // The bundle carries both arguments so that retryApiCall can rebuild this
                    // exact call.
                    Bundle bundle = new Bundle();
                    bundle.putInt("PARAM_BATCH_TEST_ID", batchTestId);
                    bundle.putString("PARAM_BATCH_CODE", batchCode);
                    onError(throwable, bundle, API_STUDENT_STATS);
                }));
    }

    public void reattemptTest(TestBaseModel test) {
        reattemptTest = test;
        getView().showProgress();
        // Its failure passes an empty bundle, since the retry takes the test from reattemptTest
        // instead.
        getCompositeDisposable().add(getDataManager().getReattemptLink(getDataManager().getAccessToken(), test.getBatchTestId(), studentId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(link -> onTestLink(link, test), throwable -> onError(throwable, new Bundle(), API_REATTEMPT)));
    }

    private void onTestLink(TestLinkModel link, TestBaseModel test) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        // A response without a link is shown as an error with the server's message.
        if (link.getTestLink() == null) getView().showApiError(link.getMessage());
        else getView().onTestLinkFetched(link.getTestLink(), test);
    }

    private void onError(Throwable throwable, Bundle bundle, String apiName) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        // A failure that is not a RetrofitException is passed on as null.
        handleApiError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, bundle, apiName);
    }

    /** A parent asks for the selected child; a student for themself (null). */
    private Integer studentId() {
        return isParentLoggedIn() ? getDataManager().getSelectedStudentId() : null;
    }

    public boolean isParentLoggedIn() {
        return isParent();
    }

    public OrganizationDetails getOrgDetails() {
        OrganizationDetails details = getDataManager().organization();
        // Never returns null: a missing organisation gives an empty OrganizationDetails.
        // getOrgSettings, below, may return null instead.
        return details != null ? details : new OrganizationDetails();
    }

    /** The organisation's sharing settings (isGenericShare) come with its details. */
    public OrganizationDetails getOrgSettings() {
        return getDataManager().organization();
    }

    /** A server time ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", UTC) as the screen shows it, in local time. */
    public String getFormattedTime(String time) {
        // A missing time shows as "-", and an unparsable time comes back unchanged.
        if (time == null) return "-";
        SimpleDateFormat server = new SimpleDateFormat(SERVER_TIME, Locale.US);
        // The Z in the pattern is a quoted literal, so the zone must be set here. For example, a
        // value ending in T10:00:00.000Z is read as 10:00 UTC and then shown in the device's zone.
        server.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return DateUtils.formatDate(server.parse(time).getTime(), "dd MMM yyyy, hh:mm a");
        } catch (ParseException e) {
            return time;
        }
    }

    @Override
    public void retryApiCall(Bundle bundle, String apiName) {
        if (API_STUDENT_STATS.equals(apiName)) {
            // getInt gives 0 when the key is absent, so only the bundles built in fetchTestStats
            // replay correctly.
            fetchTestStats(bundle.getInt("PARAM_BATCH_TEST_ID"), bundle.getString("PARAM_BATCH_CODE"));
        } else if (API_REATTEMPT.equals(apiName) && reattemptTest != null) {
            reattemptTest(reattemptTest);
        } else {
            super.retryApiCall(bundle, apiName);
        }
    }
}
