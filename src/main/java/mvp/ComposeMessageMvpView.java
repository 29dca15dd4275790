/*
 * Lists the callbacks a compose-message presenter drives on its screen: loaders, SMS count
 * details, send outcomes, batches and the split of attachments.
 */
package mvp;

import android.net.Uri;

import co.valmera.app.data.model.batch.list.BatchModel;
import co.valmera.app.data.model.batch.list.GetBatchesModel;
import co.valmera.app.data.model.sms.SmsCountDetailModel;

import java.util.ArrayList;

/** The compose-message screen as its presenter sees it. */
public interface ComposeMessageMvpView extends MvpView {

    /**
     * Redeclaring these without bodies makes MvpView's default showLoading and hideLoading
     * abstract again, so every implementing screen must write its own.
     */
    void showLoading();

    void hideLoading();

    void hideSendProgress();

    void showSmsCountDetails(SmsCountDetailModel smsCountDetailModel);

    void onBroadcastSuccess();

    void onMessageSent();

    void showBatches(GetBatchesModel getBatchesModel);

    void showBatchList(ArrayList<BatchModel> batches);

    void onAttachmentsProcessed(ArrayList<Uri> validAttachments, ArrayList<Uri> unauthorizedAttachments, String footer);

    void onAttachmentsFailed(String message);
}
