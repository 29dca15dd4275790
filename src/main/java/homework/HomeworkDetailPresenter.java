/*
 * Fetches one homework's detail and posts the student's answer files, either as a first submission
 * or as a resubmission that also names stored answers to delete. Every request carries the stored
 * access token, runs on the io scheduler, delivers on the ui scheduler and is added to the shared
 * CompositeDisposable. Both submissions go through submit. Every failure goes through onError,
 * which hides progress and shows the server's message only for a RetrofitException.
 */
package homework;

import android.webkit.MimeTypeMap;

import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.CommonUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import data.DataManager;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import rebus.permissionutils.PermissionEnum;
import schedulers.SchedulerProvider;

/** Loads a homework for its student or parent and submits or resubmits the student's answers. */
public class HomeworkDetailPresenter<V extends HomeworkDetailView> extends BasePresenter<V> {

    /**
     * Built by the injector; the three collaborators go to BasePresenter, and this class reaches
     * them only through its getters.
     */
    @Inject
    public HomeworkDetailPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchHomeworkDetail(int homeworkId) {
        // Progress is shown before subscribing; the success branch below or onError hides it
        // again.
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().getHomeworkDetail(getDataManager().getAccessToken(), homeworkId)
                .subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(detail -> {
                    // The answer can arrive after the screen detached; returning here skips every
                    // view call, hideProgress included.
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().showHomeworkDetail(detail);
                }, this::onError));
    }

    public boolean isParentLogin() {
        return isParent();
    }

    /** Whether voice memos may be recorded (OnboardingUtils.TriState value). */
    public int getVoiceMemoStatus() {
        return getDataManager().getVoiceNotesEnabled();
    }

    public List<PermissionEnum> buildPermissions(String... permissions) {
        return CommonUtils.buildPermissionList(permissions);
    }

    /** The file's MIME type from its extension; null when unknown. */
    public String getMimeType(String path) {
        if (path == null) return null;
        // lastIndexOf gives -1 when there is no dot, so +1 gives 0 and the whole path becomes the
        // extension: "notes.PDF" gives "pdf", "a.b/file" gives "b/file". Locale.ROOT keeps the
        // lowercasing the same on every device locale.
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // Falls back to URLConnection's guess from the full name when MimeTypeMap knows no type;
        // the result stays null if neither knows one.
        return type != null ? type : URLConnection.guessContentTypeFromName(path);
    }

    public void submitHomework(int homeworkId, ArrayList<Attachment> attachments) {
        JsonObject body = new JsonObject();
        // The body is {"fileUrls": [url, ...]} in attachment order; an empty list sends an empty
        // array.
        body.add("fileUrls", files(attachments));
        submit(getDataManager().submitHomework(getDataManager().getAccessToken(), homeworkId, body), false);
    }

    /** Sends the new answers and the ids of the stored answers the student removed. */
    public void resubmitHomework(int homeworkId, ArrayList<Attachment> attachments, ArrayList<Attachment> deleted) {
        JsonObject body = new JsonObject();
        body.add("fileUrls", files(attachments));
        JsonArray deletedIds = new JsonArray();
        // Each removed attachment adds its id; an empty deleted list still sends
        // "deletedAnswerIds" as an empty array.
        for (Attachment attachment : deleted) deletedIds.add(attachment.getId());
        body.add("deletedAnswerIds", deletedIds);
        // true reaches showSubmitSuccess, so the view can tell a resubmission from a first
        // submission.
        submit(getDataManager().resubmitHomework(getDataManager().getAccessToken(), homeworkId, body), true);
    }

    /**
     * Collects each attachment's URL, keeping list order; both submit paths build "fileUrls" with
     * it.
     */
    private static JsonArray files(ArrayList<Attachment> attachments) {
        JsonArray files = new JsonArray();
        for (Attachment attachment : attachments) files.add(attachment.getUrl());
        return files;
    }

    /**
     * call is the request the DataManager has already built; isResubmit is only passed through to
     * the view on success.
     */
    private void submit(Observable<?> call, boolean isResubmit) {
        getView().showProgress();
        getCompositeDisposable().add(call.subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(answer -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().showSubmitSuccess(isResubmit);
                }, throwable -> {
                    onError(throwable);
                    // The submit button is re-enabled after a failure so the student can try
                    // again, but only while the view is still attached.
                    if (isViewAttached()) getView().enableSubmitButton();
                }));
    }

    private void onError(Throwable throwable) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        // Any other throwable only hides progress, and no message is shown.
        if (throwable instanceof RetrofitException) getView().showErrorMessage(((RetrofitException) throwable).getErrorMessage());
    }
}
