/*
 * Lists the callbacks a chat window screen offers its presenter: rendering the conversation,
 * message list and participants, adding and removing single messages, and unread counts. It also
 * covers clearing selection, progress, toasts, alerts, server responses, report and pinned-message
 * results, and getters for the title, recipient name and host activity.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.PinnedMessageDetails;
import co.valmera.app.data.model.chatV2.ReportChatModel;
import co.valmera.app.ui.base.BaseActivity;

import mvp.MvpView;

import java.util.ArrayList;
import java.util.List;

public interface ChatWindowView extends MvpView {

    void updateConversation(Conversation conversation);
    void showEmptyState();
    String getRecipientName();
    void clearInput();
    /**
     * The boolean travels separately from the list; nothing in this interface ties its value to
     * whether the list is empty.
     */
    void updateMessages(boolean messagesAvailable,ArrayList<MessageV2> messages);
    void addMessage(MessageV2 message);
    void removeMessage(MessageV2 message);
    void showUnreadCount(int first, int second);
    void showParticipants(List<ChatUser> participants);
    void showToast(String message);
    void clearSelection();
    void showAlert(int code, String title, String message);
    void showResponse(BaseResponseModel showResponse);
    void showProgress();
    void hideProgress();
    void showReportResult(ReportChatModel reportChatModel);
    void showPinnedMessage(PinnedMessageDetails pinnedMessageDetails);
    void setAttachmentsVisible(boolean visible);
    void dismissPanel();
    BaseActivity getBaseActivity();

    String getConversationTitle();
}
