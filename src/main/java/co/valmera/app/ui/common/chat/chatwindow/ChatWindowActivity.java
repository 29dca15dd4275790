/*
 * Shows one conversation: onCreate reads the participant from the intent, builds the toolbar, list
 * and send button, then injects and attaches the presenter and asks it to start with the source
 * extras. From then on the presenter drives the screen through the view callbacks: it pushes the
 * whole message list, appends each sent message, removes deleted ones and sets the title and the
 * participants' subtitle. The inner adapter asks the presenter how to label, preview and time each
 * message it binds.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.PinnedMessageDetails;
import co.valmera.app.data.model.chatV2.ReportChatModel;
import co.valmera.app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A conversation with one participant ("Participant_Parcel"): its messages, oldest first, and a
 * box to send a new one. "CONVERSATION_SOURCE" and "CONVERSATION_SOURCE_ID" say where it was
 * started from (1: a batch's homework) when no conversation exists yet.
 */
public class ChatWindowActivity extends BaseActivity implements ChatWindowView {

    @Inject
    public ChatWindowPresenter<ChatWindowView> presenter;

    private Toolbar toolbar;
    private TextView tvEmpty;
    private EditText etMessage;
    private RecyclerView rvMessages;
    private final MessagesAdapter adapter = new MessagesAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_window);
        // Without a participant there is nothing to open, so the screen reports an error and
        // finishes before any view setup or injection.
        DbParticipant participant = getIntent().getParcelableExtra("Participant_Parcel");
        if (participant == null) {
            showToast(R.string.something_went_wrong);
            finish();
            return;
        }
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(participant.getName());
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        tvEmpty = findViewById(R.id.tv_empty);
        etMessage = findViewById(R.id.et_message);
        rvMessages = findViewById(R.id.rv_messages);
        rvMessages.setLayoutManager(new LinearLayoutManager(this));
        rvMessages.setAdapter(adapter);
        // The text is read at the moment of the tap; the presenter trims it and refuses blank
        // input.
        findViewById(R.id.iv_send).setOnClickListener(v -> presenter.sendText(etMessage.getText().toString()));

        // Injection must come before onAttach and start, since presenter is null until this line;
        // the send listener above only reads presenter when tapped.
        getActivityComponent().inject(this);
        presenter.onAttach(this);
        // Missing extras default to 0; the presenter uses these two values only when the
        // participant has no conversation id.
        presenter.start(participant, getIntent().getIntExtra("CONVERSATION_SOURCE", 0),
                getIntent().getIntExtra("CONVERSATION_SOURCE_ID", 0));
    }

    @Override
    protected void onDestroy() {
        // presenter is still null when onCreate returned early for a missing participant, because
        // injection never ran.
        if (presenter != null) presenter.onDetach();
        super.onDestroy();
    }

    @Override
    public void updateConversation(Conversation conversation) {
        // When the conversation has no title, the participant's name set in onCreate stays as the
        // title.
        if (conversation != null && conversation.getTitle() != null) toolbar.setTitle(conversation.getTitle());
    }

    @Override
    public void showEmptyState() {
        tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public String getRecipientName() {
        DbParticipant participant = presenter.getCurrentParticipant();
        return participant == null ? null : participant.getName();
    }

    @Override
    public void clearInput() {
        etMessage.setText("");
    }

    @Override
    public void updateMessages(boolean messagesAvailable, ArrayList<MessageV2> messages) {
        tvEmpty.setVisibility(messagesAvailable ? View.GONE : View.VISIBLE);
        // The adapter gets its own copy, so the later addMessage and removeMessage calls change
        // only this copy, while the presenter keeps its list separately.
        adapter.messages = new ArrayList<>(messages);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void addMessage(MessageV2 message) {
        tvEmpty.setVisibility(View.GONE);
        adapter.messages.add(message);
        // Only the new last row is announced and then scrolled to, so a just-sent message is
        // visible.
        adapter.notifyItemInserted(adapter.messages.size() - 1);
        rvMessages.scrollToPosition(adapter.messages.size() - 1);
    }

    @Override
    public void removeMessage(MessageV2 message) {
        // List.remove takes out the first entry equal to the message, then the whole list is
        // redrawn.
        adapter.messages.remove(message);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showUnreadCount(int first, int second) {
    }

    @Override
    public void showParticipants(List<ChatUser> participants) {
        StringBuilder names = new StringBuilder();
        // The separator is skipped while the builder is still empty, so users "A" and "B" give the
        // subtitle "A, B"; an empty list clears it.
        for (ChatUser user : participants) names.append(names.length() == 0 ? "" : ", ").append(user.getName());
        toolbar.setSubtitle(names.toString());
    }

    @Override
    public void clearSelection() {
    }

    @Override
    public void showAlert(int code, String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show();
    }

    @Override
    public void showResponse(BaseResponseModel response) {
        showMessage(response.getMessage());
    }

    @Override
    public void showReportResult(ReportChatModel reportChatModel) {
        showMessage(reportChatModel.getMessage());
    }

    @Override
    public void showPinnedMessage(PinnedMessageDetails pinnedMessageDetails) {
    }

    @Override
    public void setAttachmentsVisible(boolean visible) {
    }

    @Override
    public void dismissPanel() {
        hideKeyboard();
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public String getConversationTitle() {
        // String.valueOf turns a null title into the text "null".
        return String.valueOf(toolbar.getTitle());
    }

    /** The messages: sender, text and time; one's own are marked "You". */
    private class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.Row> {
        /**
         * Starts empty and is replaced wholesale by updateMessages; addMessage and removeMessage
         * edit it in place.
         */
        ArrayList<MessageV2> messages = new ArrayList<>();

        @NonNull
        @Override
        public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Row row, int position) {
            MessageV2 message = messages.get(position);
            // canEdit compares the sender with the logged-in user, so one's own messages are
            // labelled with the "you" string instead of a sender name.
            boolean own = presenter.canEdit(message);
            row.sender.setText(own ? getString(R.string.you) : message.getSenderName());
            // The preview falls back to the attachment's file name when the message has no text.
            row.text.setText(presenter.getMessagePreview(message));
            // createdAt is turned into text so formatTimestamp can parse it as epoch milliseconds;
            // anything non-numeric is shown as it is.
            row.time.setText(presenter.formatTimestamp(String.valueOf(message.getCreatedAt())));
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        class Row extends RecyclerView.ViewHolder {
            final TextView sender, text, time;

            Row(View view) {
                super(view);
                sender = view.findViewById(R.id.tv_sender);
                text = view.findViewById(R.id.tv_text);
                time = view.findViewById(R.id.tv_time);
            }
        }
    }
}
