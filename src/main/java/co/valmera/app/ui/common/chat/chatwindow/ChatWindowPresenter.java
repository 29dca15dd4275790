/*
 * Keeps a chat screen's state and makes its calls to the data manager. start chooses between
 * fetching the participant's known conversation and opening a new one for a source; both paths end
 * in onConversationLoaded, which stores the conversation, records its id on the participant and
 * pushes title, participants and messages to the view. Every send goes through send, which needs a
 * loaded conversation and on success appends the returned message both here and in the view.
 * Network calls run on the io scheduler, deliver on the ui scheduler and join the composite
 * disposable; onAttach must come before start, which calls getView at once.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import android.text.TextUtils;

import co.valmera.app.R;
import co.valmera.app.data.model.chat.DbMessage;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.ParentMessageDetails;
import co.valmera.app.data.model.chatV2.PinnedMessageDetails;
import co.valmera.app.data.model.chatV2.ReportAbusiveChat;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.CommonUtils;
import co.valmera.app.utils.DateUtils;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callbacks.ResultCallback;
import data.DataManager;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import schedulers.SchedulerProvider;

/**
 * The chat window's presenter: finds or opens the conversation with the participant, loads its
 * messages and sends new ones. Reply, forward, selection and draft state live here for the screen.
 */
public class ChatWindowPresenter<V extends ChatWindowView> extends BasePresenter<V> implements ChatActionsView<V> {

    private DbParticipant participant;
    private Conversation conversation;
    private final ArrayList<MessageV2> messages = new ArrayList<>();
    private final Map<String, String> drafts = new HashMap<>();
    private final Map<String, Integer> attachmentProgress = new HashMap<>();
    private boolean connected;
    private boolean editing;
    private int selectedCount;
    private String replyToId;
    private String highlightedId;
    private int unreadCount;
    private int savedMessages;

    public ChatWindowPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** Opens the chat: the participant's conversation when it has one, else the one for this source. */
    public void start(DbParticipant participant, int source, int sourceId) {
        this.participant = participant;
        String id = participant.getConversationId();
        // A conversation id stored as the text "null" counts as absent, like an empty one, so a
        // new conversation is opened instead.
        if (!TextUtils.isEmpty(id) && !"null".equals(id)) {
            load(getDataManager().getConversation(getDataManager().getAccessToken(), id));
        } else {
            JsonObject params = new JsonObject();
            params.addProperty("participantUserId", participant.getUserId());
            params.addProperty("source", source);
            params.addProperty("sourceId", sourceId);
            load(getDataManager().openConversation(getDataManager().getAccessToken(), params));
        }
    }

    private void load(Observable<Conversation> call) {
        // Progress is shown before subscribing; onConversationLoaded and onError hide it when the
        // view is still attached.
        getView().showProgress();
        getCompositeDisposable().add(call.subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(this::onConversationLoaded, this::onError));
    }

    private void onConversationLoaded(Conversation loaded) {
        // Set before the view check, so connected reflects the last call's outcome even after the
        // screen has gone.
        connected = true;
        if (!isViewAttached()) return;
        setConversation(loaded);
        // Recording the id on the participant means a later start with this participant fetches
        // this conversation instead of opening another.
        participant.setConversationId(loaded.getId());
        messages.clear();
        // The list is replaced, not merged, so refreshView yields exactly the server's messages.
        messages.addAll(loaded.getMessages());
        getView().hideProgress();
        getView().updateConversation(loaded);
        getView().showParticipants(loaded.getParticipants());
        getView().updateMessages(!messages.isEmpty(), messages);
        // updateMessages already shows the empty text for an empty list; showEmptyState shows it
        // once more.
        if (messages.isEmpty()) getView().showEmptyState();
    }

    private void onError(Throwable throwable) {
        connected = false;
        if (!isViewAttached()) return;
        getView().hideProgress();
        // Only a RetrofitException shows a toast, with its message; other errors just hide
        // progress.
        if (throwable instanceof RetrofitException) getView().showToast(((RetrofitException) throwable).getErrorMessage());
    }

    /** Sends the typed text; an empty one is refused before any call. */
    public void sendText(String text) {
        // Null, empty or whitespace-only text is refused; "  " trims to empty and never reaches
        // the server.
        if (text == null || text.trim().isEmpty()) {
            getView().showErrorResource(R.string.type_a_message);
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty("text", text.trim());
        // The reply target set by setReplyState is cleared only after a successful send, so a
        // failed send keeps it for the next try.
        if (replyToId != null) params.addProperty("parentMessageId", replyToId);
        send(params, null);
    }

    private void send(JsonObject params, ResultCallback callback) {
        // Before a conversation has loaded there is no id to send to, so the send is refused and
        // the callback is never called.
        if (conversation == null) {
            getView().showErrorResource(R.string.something_went_wrong);
            return;
        }
        getCompositeDisposable().add(getDataManager().sendChatMessage(getDataManager().getAccessToken(), conversation.getId(), params)
                .subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(message -> {
                    connected = true;
                    // The message joins this list even when the view is detached, so getMessages
                    // and getMessageCount stay current.
                    messages.add(message);
                    replyToId = null;
                    // The callback hears the outcome before the view check, so a caller of
                    // attachMedia is told even after the screen has gone.
                    if (callback != null) callback.onResult(true);
                    if (!isViewAttached()) return;
                    getView().clearInput();
                    getView().addMessage(message);
                }, throwable -> {
                    // On failure the callback gets false, then onError marks the chat disconnected
                    // and may toast.
                    if (callback != null) callback.onResult(false);
                    onError(throwable);
                }));
    }

    public ArrayList<MessageV2> getMessages() {
        return messages;
    }

    // ChatActionsView
    @Override
    public boolean isConnected() {
        return connected;
    }

    /** Sends a message that carries the uploaded file's URL; the callback says whether it went. */
    @Override
    public void attachMedia(String url, ResultCallback callback) {
        JsonObject params = new JsonObject();
        params.addProperty("attachmentUrl", url);
        send(params, callback);
    }

    @Override
    public String translateText(String text) {
        return text;
    }

    @Override
    public void updateStatus(String id, int status) {
        // Every message whose id equals the given one gets the status; with no match nothing
        // changes.
        for (MessageV2 message : messages) if (message.getId().equals(id)) message.setStatus(status);
    }

    @Override
    public DbParticipant getCurrentParticipant() {
        return participant;
    }

    @Override
    public String getCurrentUserId() {
        return String.valueOf(getDataManager().getUserId());
    }

    @Override
    public void refreshView() {
        // Reloading goes through load, so the message list, title and participants are pushed
        // again; before the first load nothing happens.
        if (conversation != null) load(getDataManager().getConversation(getDataManager().getAccessToken(), conversation.getId()));
    }

    @Override
    public void addParticipant(DbParticipant participant) {
        // Replaces the current participant instead of adding to a list.
        this.participant = participant;
    }

    @Override
    public void highlightMessage(MessageV2 message) {
        highlightedId = message.getId();
        getView().showPinnedMessage(new PinnedMessageDetails(message));
    }

    /** Epoch milliseconds as "dd MMM, hh:mm a"; other text as it is. */
    @Override
    public String formatTimestamp(String timestamp) {
        // A non-numeric value such as "" or "null" throws NumberFormatException and is returned
        // unchanged.
        try {
            return DateUtils.formatDate(Long.parseLong(timestamp), "dd MMM, hh:mm a");
        } catch (NumberFormatException e) {
            return timestamp;
        }
    }

    @Override
    public void submitReport(ReportAbusiveChat report) {
        JsonObject params = new JsonObject();
        params.addProperty("messageId", report.getMessageId());
        params.addProperty("reason", report.getReason());
        getCompositeDisposable().add(getDataManager().reportChat(getDataManager().getAccessToken(), conversation.getId(), params)
                .subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(answer -> {
                    if (isViewAttached()) getView().showReportResult(answer);
                }, this::onError));
    }

    @Override
    public boolean isGroupChat() {
        // More than two participants counts as a group; a two-person conversation, or none loaded
        // yet, gives false.
        return conversation != null && conversation.getParticipants().size() > 2;
    }

    @Override
    public Conversation getConversation() {
        return conversation;
    }

    @Override
    public String getMessagePreview(MessageV2 message) {
        // An empty text with attachment ".../files/report.pdf" gives the preview "report.pdf".
        return TextUtils.isEmpty(message.getText()) ? extractFileName(message.getAttachmentUrl()) : message.getText();
    }

    @Override
    public void setSelectedCount(int count) {
        selectedCount = count;
        // The view's selection is cleared only when the count reaches zero.
        if (count == 0) getView().clearSelection();
    }

    /** Replying: the next message answers the message with this id (first); second is unused here. */
    @Override
    public void setReplyState(boolean replying, String first, String second) {
        // Turning reply off drops the target, so the next message answers nothing.
        replyToId = replying ? first : null;
    }

    @Override
    public void setForwardState(boolean forwarding, String first, String second, String third) {
        // isEditing reports this last forwarding flag.
        editing = forwarding;
    }

    @Override
    public void showMessageOptions(String first, String second, MessageV2 message, int position, int type) {
        highlightMessage(message);
    }

    @Override
    public void showTitle(String title) {
        getView().updateConversation(conversation);
    }

    @Override
    public void updateAttachmentProgress(String id, int progress, int total) {
        // Stores a whole percentage, with the product done in long so a large progress cannot
        // overflow int; 512 of 2048 stores 25, and a total of 0 stores 0.
        attachmentProgress.put(id, total == 0 ? 0 : (int) (progress * 100L / total));
    }

    @Override
    public void deleteMessage(String id) {
        // A copy is iterated so removing from messages cannot break the loop; every message with
        // the id is removed and each one is reported to the view.
        for (MessageV2 message : new ArrayList<>(messages)) {
            if (message.getId().equals(id)) {
                messages.remove(message);
                getView().removeMessage(message);
            }
        }
    }

    @Override
    public void saveMessages(ArrayList<DbMessage> saved) {
        // Only the count of saved messages is kept.
        savedMessages = saved.size();
    }

    @Override
    public int getMessageCount() {
        return messages.size();
    }

    @Override
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public void saveDraft(String conversationId, String text) {
        drafts.put(conversationId, text);
    }

    /** Uploads the file, then sends its name as the message text with the uploaded file's url, replying where details name a message. */
    @Override
    public void sendAttachment(File file, int type, String name, boolean flag, ParentMessageDetails details) {
        getCompositeDisposable().add(getDataManager().uploadFile(getDataManager().getAccessToken(), file)
                .subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(uploaded -> {
                    JsonObject params = new JsonObject();
                    params.addProperty("text", name);
                    // The upload response must hold a "data" object with a "url" string; the given
                    // name becomes the message text.
                    params.addProperty("attachmentUrl", uploaded.getAsJsonObject("data").get("url").getAsString());
                    if (details != null) params.addProperty("parentMessageId", details.getMessageId());
                    // send still needs a loaded conversation; if none has loaded when the upload
                    // ends, the message is refused.
                    send(params, null);
                }, this::onError));
    }

    @Override
    public void openLink(String link) {
        CommonUtils.openUrl(getView().getActivityContext(), link);
    }

    @Override
    public void showAlertDialog(int code, String title, String message) {
        getView().showAlert(code, title, message);
    }

    @Override
    public String getDisplayLabel(String text) {
        return text == null ? "" : text.trim();
    }

    /** Only one's own messages can be edited. */
    @Override
    public boolean canEdit(MessageV2 message) {
        // The sender id is compared with the logged-in user's id; the chat window uses this to
        // label one's own messages.
        return message.getSenderId() == getDataManager().getUserId();
    }

    @Override
    public void notifyRecipients(String id, List<String> recipients) {
        // The number of recipients becomes the value getUnreadCount returns.
        unreadCount = recipients.size();
    }

    @Override
    public boolean isSelectable(MessageV2 message) {
        // A message without an id cannot be selected.
        return message.getId() != null;
    }

    @Override
    public void showErrorMessage(String message) {
        getView().showToast(message);
    }

    @Override
    public boolean isEditing() {
        return editing;
    }

    @Override
    public String formatName(String name) {
        return name == null ? "" : name.trim();
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public String extractFileName(String path) {
        // The text after the last slash: "a/b/c.png" gives "c.png", and a path with no slash comes
        // back whole because lastIndexOf gives -1 and substring starts at 0.
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public String localize(String text) {
        return text;
    }

    @Override
    public String resolveMediaUrl(String url) {
        return url;
    }
}
