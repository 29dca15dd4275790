/*
 * Declares the operations a chat window's presenter offers on top of DetachablePresenter for a
 * view of type V. These cover connection and conversation queries, message status, selection and
 * deletion, and reply and forward state. They also cover attachments with upload progress, drafts,
 * abuse reports and dialogs, plus text helpers for translation, timestamps, names, file names and
 * media URLs. Every member is abstract, so results and any needed call order come from the
 * implementing class.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import co.valmera.app.data.model.chat.DbMessage;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.ParentMessageDetails;
import co.valmera.app.data.model.chatV2.ReportAbusiveChat;

import mvp.DetachablePresenter;
import mvp.MvpView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import callbacks.ResultCallback;

public interface ChatActionsView<V extends MvpView> extends DetachablePresenter<V> {
    boolean isConnected();
    void attachMedia(String url, ResultCallback callback);
    String translateText(String text);
    void updateStatus(String id, int status);
    DbParticipant getCurrentParticipant();
    String getCurrentUserId();
    void refreshView();
    void addParticipant(DbParticipant participant);
    void highlightMessage(MessageV2 message);
    String formatTimestamp(String timestamp);
    void submitReport(ReportAbusiveChat report);
    boolean isGroupChat();
    Conversation getConversation();
    String getMessagePreview(MessageV2 message);
    void setSelectedCount(int count);
    void setReplyState(boolean replying, String first, String second);
    void setForwardState(boolean forwarding, String first, String second,String third);
    void showMessageOptions(String first, String second, MessageV2 message, int position, int type);
    void showTitle(String title);
    void updateAttachmentProgress(String id, int progress, int total);
    void deleteMessage(String id);
    /**
     * Takes the stored DbMessage form in an ArrayList, while the message methods around it take
     * MessageV2.
     */
    void saveMessages(ArrayList<DbMessage> messages);
    int getMessageCount();
    void setConversation(Conversation conversation);
    void saveDraft(String first, String second);
    void sendAttachment(File file, int type, String name, boolean flag,ParentMessageDetails details);
    void openLink(String link);
    void showAlertDialog(int code, String title, String message);
    String getDisplayLabel(String text);
    boolean canEdit(MessageV2 message);
    void notifyRecipients(String id, List<String> recipients);
    boolean isSelectable(MessageV2 message);
    void showErrorMessage(String message);
    boolean isEditing();
    String formatName(String name);
    int getUnreadCount();
    String extractFileName(String path);
    String localize(String text);
    String resolveMediaUrl(String url);
}
