package s6;

import android.os.Bundle;

import co.valmera.app.data.model.jwplayer.SubscriberData;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

import javax.inject.Inject;

import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import schedulers.SchedulerProvider;

/**
 * The online player: the signed address of hosted content, and the watch statistics (counts and
 * views) and subscriber events the server keeps.
 */
public class PlaybackPresenter<V extends PlaybackView> extends BasePresenter<V> {

    static final String API_SIGNED_URL = "API_SIGNED_URL";

    @Inject
    public PlaybackPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchVideoUrl(String url, String contentId) {
        getCompositeDisposable().add(getDataManager().getSignedUrl(getDataManager().getAccessToken(), url, contentId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(signed -> {
                    if (isViewAttached()) getView().onSignedUrlFetched(signed);
                }, throwable -> {
                    if (!isViewAttached()) return;
                    Bundle bundle = new Bundle();
                    bundle.putString("PARAM_URL", url);
                    bundle.putString("PARAM_CONTENT_ID", contentId);
                    handleApiError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, bundle, API_SIGNED_URL);
                }));
    }

    /** eventKind 1 counts a view start, 2 reports a view's watched time (-1 when uncapped) and position. */
    public void sendVideoStats(String contentId, long availableMs, int count, long completedMs, int eventKind) {
        JsonObject params = new JsonObject();
        params.addProperty("availableDuration", availableMs);
        params.addProperty("count", count);
        params.addProperty("completedDuration", completedMs);
        params.addProperty("eventKind", eventKind);
        getCompositeDisposable().add(getDataManager().sendVideoStats(getDataManager().getAccessToken(), contentId, params)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> { }, BasePresenter::ignoreError));
    }

    public void sendSubscriberData(SubscriberData data) {
        getCompositeDisposable().add(getDataManager().sendSubscriberData(getDataManager().getAccessToken(),
                        new Gson().toJsonTree(data).getAsJsonObject())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> { }, BasePresenter::ignoreError));
    }

    /** A playback error goes to the analytics log with the device's details. */
    public void sendErrorEvent(HashMap<String, Object> props) {
        if (isViewAttached()) getView().sendPlayerErrorEvent(null, props);
    }

    public OrganizationDetails getOrganizationDetails() {
        return getDataManager().organization();
    }

    /** Picture in picture is allowed wherever the device offers it. */
    public boolean isPipEnabled() {
        return true;
    }

    /** Back on screen: the organisation's list of blocked apps is checked again by the screen itself. */
    public void onViewResumed() {
    }

    @Override
    public void retryApiCall(Bundle bundle, String apiName) {
        if (API_SIGNED_URL.equals(apiName)) fetchVideoUrl(bundle.getString("PARAM_URL"), bundle.getString("PARAM_CONTENT_ID"));
        else super.retryApiCall(bundle, apiName);
    }
}
