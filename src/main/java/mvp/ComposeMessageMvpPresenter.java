/*
 * Declares what the compose-message screen may ask of its presenter. It covers counting SMS for a
 * message and recipient type, the three ways of sending (a broadcast to picked items, an enquiry
 * SMS, or a raw JSON request body), loading batches, and sorting picked attachment URIs. It
 * extends DetachablePresenter, so the screen attaches it before using it.
 */
package mvp;

import android.net.Uri;

import co.valmera.app.data.model.chat.Message;
import co.valmera.app.ui.base.Selectable;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/** The compose-message screen's presenter: SMS count, the three ways of sending, attachments. */
public interface ComposeMessageMvpPresenter<V extends ComposeMessageMvpView> extends DetachablePresenter<V> {

    void fetchSmsCount(String message, String type, String batchName);

    String getFooterText();

    String getBlurredImageUrl(String url);

    void sendBroadcast(ArrayList<Selectable> items, Message message);

    void sendEnquirySms(String message, String mobile, int enquiryId, int caretakerId);

    void loadBatches();

    int getRecipientCount(String type);

    void incrementSmsCount(String type);

    int getSmsCount();

    void sendMessage(JsonObject requestBody);

    String getFileExtension(String filePath);

    String getFileName(String filePath);

    void processAttachments(ArrayList<Uri> uris, String footer);
}
