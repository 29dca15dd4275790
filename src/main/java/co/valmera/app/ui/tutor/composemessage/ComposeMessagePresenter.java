/*
 * Presenter for the compose-message screen: it builds Gson JSON request bodies, sends them through
 * DataManager with the stored access token, and reports results to the attached view. Each network
 * call subscribes on the io scheduler, observes on the ui scheduler and is added to the shared
 * CompositeDisposable. Each result handler first checks isViewAttached and then hides the matching
 * progress indicator. Most failures save the call's arguments in a Bundle and pass them to
 * handleApiError under a request tag, and retryApiCall uses that same tag and bundle to repeat the
 * call. Attachment URIs are sorted into usable and restricted lists off the main thread.
 */
package co.valmera.app.ui.tutor.composemessage;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import co.valmera.app.utils.CommonUtils;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.batch.list.BatchListModel;
import co.valmera.app.data.model.batch.list.GetBatchesModel;
import co.valmera.app.data.model.chat.Message;
import co.valmera.app.data.model.sms.SmsCountModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.utils.FileUtils;
import co.valmera.app.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

import data.DataManager;

import schedulers.SchedulerProvider;

import io.reactivex.Observable;

import io.reactivex.disposables.CompositeDisposable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import mvp.ComposeMessageMvpPresenter;
import mvp.ComposeMessageMvpView;

public class ComposeMessagePresenter<V extends ComposeMessageMvpView> extends BasePresenter<V>
        implements ComposeMessageMvpPresenter<V> {

    @Inject
    public ComposeMessagePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * The type must be non-null. It is sent upper-cased, but the batch-name test compares the
     * original string, so only the exact lowercase values "type_announcement" and
     * "type_announcement_edit" add batchName. For example, type "type_announcement" gives
     * {"message": ..., "type": "TYPE_ANNOUNCEMENT", "batchName": ...}.
     */
    public final JsonObject buildAnnouncementBody(String message, String type, String batchName) {
        JsonObject params = new JsonObject();
        params.addProperty("message", message);
        params.addProperty("type", type.toUpperCase());

        if (type.equals("type_announcement") ||
                type.equals("type_announcement_edit")) {
            params.addProperty("batchName", batchName);
        }
        return params;
    }

    /**
     * Sends one recipient id per selected item, in list order, plus the message type.
     * attachmentUrl and messageText are left out entirely when they are null or empty, so a
     * text-only message carries no attachmentUrl key.
     */
    public final JsonObject buildBroadcastBody(ArrayList<Selectable> items, Message message) {
        JsonObject params = new JsonObject();
        JsonArray selectedIds = new JsonArray();
        for (Selectable item : items) {
            selectedIds.add(item.getItemId());
        }
        params.add("recipients", selectedIds);
        params.addProperty("messageType", message.getMessageType());
        if (!TextUtils.isEmpty(message.getAttachmentUrl())) {
            params.addProperty("attachmentUrl", message.getAttachmentUrl());
        }
        if (!TextUtils.isEmpty(message.getMessage())) {
            params.addProperty("messageText", message.getMessage());
        }
        return params;
    }



    /**
     * The enquiry and caretaker ids travel as separate request arguments, not in this body.
     */
    public final JsonObject buildEnquiryBody(String message, String mobile) {
        JsonObject body = new JsonObject();
        body.addProperty("messageText", message);
        body.addProperty("mobile", mobile);
        return body;
    }


    /**
     * The same three arguments are captured by the error handler, so a retry rebuilds an identical
     * announcement body.
     */
    @Override
    public void fetchSmsCount(String message, String type, String batchName) {
        getCompositeDisposable().add(
                getDataManager().getSmsCountDetails(getDataManager().getAccessToken(), buildAnnouncementBody(message, type, batchName))
                        .subscribeOn(getSchedulerProvider().io())
                        .observeOn(getSchedulerProvider().ui())
                        .subscribe(smsCountModel -> onSmsCountLoaded(smsCountModel),
                                throwable -> onSmsCountError(message, type, batchName, throwable))
        );
    }

    /**
     * A detail model is shown only when it is non-null; a response without one just clears the
     * loading state.
     */
    private void onSmsCountLoaded(SmsCountModel smsCountModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
        if (smsCountModel.getSmsCountDetailModel() != null)
            getView().showSmsCountDetails(smsCountModel.getSmsCountDetailModel());
    }



    /**
     * These bundle keys must stay identical to the ones read in the "API_SMS_COUNT" retry case, or
     * a retry gets null values. Errors that are not RetrofitException only hide the loader.
     */
    private void onSmsCountError(String message, String type, String batchName, Throwable throwable) throws Exception {
        if (!isViewAttached())
            return;
        getView().hideLoading();
        Bundle bundle = new Bundle();
        bundle.putString("param_message", message);
        bundle.putString("param_message_type", type);
        bundle.putString("param batch name", batchName);
        if (throwable instanceof RetrofitException)
            handleApiError((RetrofitException) throwable, bundle, "API_SMS_COUNT");

    }

    @Override
    public String getFooterText() {
        return null;
    }

    /**
     * The blur segment is handed to DateUtils.insertTransformation with the offset just past
     * "upload/", which is its index plus the marker's 7 characters. For ".../upload/v1/a.jpg" that
     * offset points at "v1".
     */
    @Override
    public String getBlurredImageUrl(String url) {
        return DateUtils.insertTransformation(url, "w_300,h_300,e_blur:500/", url.indexOf("upload/") + 7);
    }

    /**
     * Broadcast uses the send-progress indicator rather than the general loader. The recipients
     * and message are kept for the retry bundle.
     */
    @Override
    public void sendBroadcast(ArrayList<Selectable> items, Message message) {
        getCompositeDisposable().add(
                getDataManager().broadcastMessage(getDataManager().getAccessToken(), buildBroadcastBody(items, message))
                        .subscribeOn(getSchedulerProvider().io())
                        .observeOn(getSchedulerProvider().ui())
                        .subscribe(baseResponseModel -> onBroadcastSent(baseResponseModel),
                                throwable -> onBroadcastError(items, message, throwable))
        );
    }

    private void onBroadcastSent(BaseResponseModel baseResponseModel) throws Exception {
        if (!isViewAttached())
            return;
        getView().hideSendProgress();
        getView().onBroadcastSuccess();

    }

    /**
     * putParcelableArrayList and putParcelable accept these values only because Selectable and
     * Message are Parcelable. The retry case reads them back under the same keys.
     */
    private void onBroadcastError(ArrayList<Selectable> items, Message message, Throwable throwable) throws Exception {
        if (!isViewAttached())
            return;
        getView().hideSendProgress();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("param_recipients", items);
        bundle.putParcelable("param_message", message);
        if (throwable instanceof RetrofitException)
            handleApiError((RetrofitException) throwable, bundle, "Send_Broadcast_API");
    }


    /**
     * A caretakerId of -1 means none and is sent as null. The raw -1 is what gets saved for retry,
     * so the retried call goes through the same mapping.
     */
    @Override
    public void sendEnquirySms(String message, String mobile, int enquiryId, int caretakerId) {
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().sendEnquirySmsRequest(getDataManager().getAccessToken(), enquiryId, caretakerId == -1 ? null : caretakerId, buildEnquiryBody(message, mobile))
                .subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(baseResponseModel -> onEnquirySmsSent(baseResponseModel),
                        throwable -> onEnquirySmsError(message, enquiryId, caretakerId, mobile, throwable)));
    }

    private void onEnquirySmsSent(BaseResponseModel responseModel) {
        if (!isViewAttached()) return;
        getView().hideLoading();
        getView().onMessageSent();
    }

    /**
     * The enquiry and caretaker ids are saved as ints under the keys the "API_SEND_ENQUIRY_SMS"
     * retry case reads.
     */
    private void onEnquirySmsError(String message, int enquiryId, int caretakerId, String mobile, Throwable throwable) {
        if (!isViewAttached()) return;
        getView().hideLoading();
        Bundle bundleArgs = new Bundle();
        bundleArgs.putString("param_message", message);
        bundleArgs.putInt("PARAM_ENQUIRY_ID", enquiryId);
        bundleArgs.putInt("CARETAKER_TUTOR_ID", caretakerId);
        bundleArgs.putString("PARAM_ENQUIRY_MOBILE", mobile);
        if (throwable instanceof RetrofitException)
            handleApiError((RetrofitException) throwable, bundleArgs, "API_SEND_ENQUIRY_SMS");
    }

    @Override
    public void loadBatches() {
        getView().showLoading();
        getCompositeDisposable().add(
                getDataManager().getBatches(getDataManager().getAccessToken(), 1)
                        .subscribeOn(getSchedulerProvider().io())
                        .observeOn(getSchedulerProvider().ui())
                        .subscribe(getBatchesModel -> onBatchesLoaded(getBatchesModel), throwable -> onBatchesError(throwable))
        );
    }

    private void onBatchesLoaded(GetBatchesModel getBatchesModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
        getView().showBatches(getBatchesModel);
    }

    /**
     * Failures pass a null bundle because the matching retry case needs no arguments.
     */
    private void onBatchesError(Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
        if (throwable instanceof RetrofitException)
            handleApiError((RetrofitException) throwable, null, "API_GET_BATCHES");
    }

    /**
     * Tags are matched exactly and case-sensitively, and an unknown tag does nothing. The two
     * batch cases never read the bundle, which is null for them.
     */
    @Override
    public void retryApiCall(Bundle bundle, String requestTag) {
        switch (requestTag) {
            case "API_SMS_COUNT":
                fetchSmsCount(bundle.getString("param_message"), bundle.getString("param_message_type"), bundle.getString("param batch name"));
                break;
            case "API_GET_BATCHES":
                loadBatches();
                break;
            case "Send_Broadcast_API":
                sendBroadcast(bundle.getParcelableArrayList("param_recipients"), bundle.getParcelable("param_message"));
                break;
            case "API_SEND_ENQUIRY_SMS":
                sendEnquirySms(bundle.getString("param_message"),
                        bundle.getString("PARAM_ENQUIRY_MOBILE"),
                        bundle.getInt("PARAM_ENQUIRY_ID"),
                        bundle.getInt("CARETAKER_TUTOR_ID"));
                break;
            case "Batch_List_API":
                loadBatchList();
                break;
        }
    }

    @Override
    public int getRecipientCount(String type) {
        return getDataManager().getRecipientCount(type);
    }

    @Override
    public void incrementSmsCount(String type) {
        int currentCount = getDataManager().getRecipientCount(type);
        getDataManager().setSmsSentCount(type, currentCount + 1);
    }

    @Override
    public int getSmsCount() {
        return getDataManager().getRemainingSms();
    }

    /**
     * The caller supplies the whole request body. Errors only clear the loader: no retry tag is
     * registered for this call, so nothing is re-sent.
     */
    @Override
    public void sendMessage(JsonObject requestBody) {
        getView().showLoading();
        getCompositeDisposable().add(
                getDataManager().sendMessageRequest(getDataManager().getAccessToken(), requestBody)
                        .subscribeOn(getSchedulerProvider().io())
                        .observeOn(getSchedulerProvider().ui())
                        .subscribe(this::onSmsSent, this::onSmsSendError)
        );

    }

    private void onSmsSent(BaseResponseModel baseResponseModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
        getView().onMessageSent();
    }

    private void onSmsSendError(Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
    }


    /**
     * Unlike loadBatches, this passes no extra argument, and the view receives only the model's
     * data payload.
     */
    public void loadBatchList() {
        getView().showLoading();
        getCompositeDisposable().add(
                getDataManager().getBatchList(getDataManager().getAccessToken())
                        .subscribeOn(getSchedulerProvider().io())
                        .observeOn(getSchedulerProvider().ui())
                        .subscribe(batchListModel -> onBatchListLoaded(batchListModel), throwable -> onBatchListError(throwable))
        );
    }

    private void onBatchListLoaded(BatchListModel batchListModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
        getView().showBatchList(batchListModel.getData());
    }

    private void onBatchListError(Throwable throwable) throws Exception {
        if (!isViewAttached()) return;

        getView().hideLoading();
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, null, "Batch_List_API");
        }
    }



    /**
     * Returns the extension with its dot, counted from the last dot: "/docs/report.v2.pdf" gives
     * ".pdf".
     */
    @Override
    public String getFileExtension(String filePath) {
        return filePath.substring(filePath.lastIndexOf("."));
    }

    /**
     * Everything after the last slash is returned: "/docs/report.pdf" gives "report.pdf". With no
     * slash, lastIndexOf gives -1, so the whole string comes back.
     */
    @Override
    public String getFileName(String filePath) {
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }


    /**
     * The loader is shown only if a view is attached. The footer plays no part in filtering and is
     * handed to the view unchanged.
     */
    @Override
    public void processAttachments(ArrayList<Uri> uris, String footer) {
        if (isViewAttached()) {
            getView().showLoading();
        }
        //running filtering in a background thread
        getCompositeDisposable().add(splitAttachments(uris)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(result -> onAttachmentsFiltered(footer, result),
                        throwable -> onAttachmentsFilterError(throwable)));
    }

    //we try to separate that can be reached by us and also supported file formats
    public final Observable<Pair<ArrayList<Uri>, ArrayList<Uri>>> splitAttachments(ArrayList<Uri> attachments) {
        // fromCallable defers the work until subscription, so path lookups and file checks run on
        // the io scheduler the caller chose. Each URI lands in at most one list: resolvable,
        // existing, unrestricted files are valid, and existing restricted files go to the second
        // list. URIs with no resolvable path, or whose file does not exist, are dropped from both
        // lists. Input order is kept in each list.
        return Observable.fromCallable(() -> {
        ArrayList<Uri> validAttachments = new ArrayList<>();
        ArrayList<Uri> unauthorizedAttachments = new ArrayList<>();

        for (Uri uri : attachments) {
            String filePath = FileUtils.getFilePath(ValmeraApplication.context, uri.toString());
            if (filePath != null) {
                File file = new File(filePath);
                if (file.exists() && !CommonUtils.isRestricted(file)) {
                    validAttachments.add(uri);
                } else {
                    if (file.exists())
                        unauthorizedAttachments.add(uri);
                }
            }

        }
        return new Pair<>(validAttachments, unauthorizedAttachments);
        });
    }

    /**
     * pair.first holds the usable attachments and pair.second the restricted ones.
     */
    private void onAttachmentsFiltered(String footer, Pair<ArrayList<Uri>, ArrayList<Uri>> pair) throws Exception {
        if (isViewAttached()) {
            getView().onAttachmentsProcessed(pair.first, pair.second, footer);
            getView().hideLoading();
        }

    }

    /**
     * Any failure during filtering reports null to onAttachmentsFailed, so the view gets no detail
     * about which URI failed.
     */
    private void onAttachmentsFilterError(Throwable throwable) throws Exception {
        if (isViewAttached()) {
            getView().hideLoading();
            getView().onAttachmentsFailed(null);
        }

    }





}
