/*
 * Builds a message screen whose recipients come from the extras or, when absent, from loadBatches,
 * whose batches showBatchList puts in the adapter. Each edit of the text passes it to
 * fetchSmsCount. A picked file goes through the picker's result and processAttachments, and
 * onAttachmentsProcessed keeps the first valid one. Send does one of three things: sends an
 * enquiry SMS, broadcasts the text alone, or uploads the file in a dialog and then broadcasts with
 * its URL. A sent message ends the screen with RESULT_OK.
 */
package co.valmera.app.ui.tutor.composemessage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.batch.list.BatchModel;
import co.valmera.app.data.model.batch.list.GetBatchesModel;
import co.valmera.app.data.model.chat.Message;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.model.sms.SmsCountDetailModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.utils.FileUtils;

import java.util.ArrayList;

import javax.inject.Inject;

import mvp.ComposeMessageMvpPresenter;
import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;
import mvp.ComposeMessageMvpView;
import upload.AttachmentUploadDialog;

/**
 * The tutor writes a message to batches: the recipients as capsules (any but the last can be
 * removed), the text with its SMS count, an attachment (uploaded on send), and send. Extras: "param_recipients" (the
 * Selectable recipients; without it, all the tutor's batches), "param_message_type" (default
 * type_broadcast); an enquiry's "PARAM_ENQUIRY_ID", "PARAM_ENQUIRY_MOBILE" and
 * "CARETAKER_TUTOR_ID" send the text as an SMS to that enquiry instead.
 */
public class ComposeMessageActivity extends BaseActivity implements ComposeMessageMvpView {

    @Inject
    public ComposeMessageMvpPresenter<ComposeMessageMvpView> presenter;

    private SelectedItemsAdapter recipientsAdapter;
    private EditText etMessage;
    private TextView tvSmsCount, tvAttachments;
    private Button bSend;
    private String type;
    /**
     * Holds at most one URI, because onAttachmentsProcessed replaces it with the first valid pick.
     */
    private final ArrayList<Uri> attachments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_message);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.compose_message);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // The type goes into every SMS count request and into incrementSmsCount after a send.
        type = getIntent().hasExtra("param_message_type") ? getIntent().getStringExtra("param_message_type") : "type_broadcast";
        etMessage = findViewById(R.id.et_message);
        tvSmsCount = findViewById(R.id.tv_sms_count);
        tvAttachments = findViewById(R.id.tv_attachments);
        bSend = findViewById(R.id.b_send);

        ArrayList<Selectable> recipients = getIntent().getParcelableArrayListExtra("param_recipients");
        // Without the extra, the adapter starts empty and gets its items only through
        // showBatchList.
        recipientsAdapter = new SelectedItemsAdapter(this, recipients == null ? new ArrayList<>() : recipients, true);
        RecyclerView rvRecipients = findViewById(R.id.rv_recipients);
        rvRecipients.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvRecipients.setAdapter(recipientsAdapter);
        // An enquiry sends to the single number in PARAM_ENQUIRY_MOBILE, so the recipient strip is
        // hidden.
        findViewById(R.id.ll_recipients).setVisibility(isEnquiry() ? View.GONE : View.VISIBLE);

        // The presenter is null until injection, so the text watcher, the send button and
        // loadBatches, which all use it, are wired only after this line.
        getActivityComponent().inject(this);
        presenter.onAttach(this);

        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A blank text clears the count without a call; any other edit passes the whole
                // text again.
                if (s.toString().trim().isEmpty()) tvSmsCount.setText("");
                else presenter.fetchSmsCount(s.toString(), type, null);
            }
        });
        // The picker allows one file and opens with the current one already selected; its result
        // returns through onActivityResult.
        findViewById(R.id.b_attach).setOnClickListener(v -> FilePickerBuilder.getInstance().setMaxCount(1)
                .setSelectedFiles(new ArrayList<>(attachments)).sortDocumentsBy(SortingTypes.NAME).pickFile(this));
        bSend.setOnClickListener(v -> send());
        if (recipients == null && !isEnquiry()) presenter.loadBatches();
    }

    private boolean isEnquiry() {
        return getIntent().hasExtra("PARAM_ENQUIRY_ID");
    }

    /** An empty message with no attachment is refused before any call. */
    private void send() {
        String text = etMessage.getText().toString().trim();
        // Example: blank text with a file goes ahead for a broadcast but is refused for an
        // enquiry, because the enquiry path sends text only and ignores the file.
        if (text.isEmpty() && (attachments.isEmpty() || isEnquiry())) {
            showToast(R.string.type_a_message);
            return;
        }
        if (isEnquiry()) {
            presenter.sendEnquirySms(text, getIntent().getStringExtra("PARAM_ENQUIRY_MOBILE"),
                    getIntent().getIntExtra("PARAM_ENQUIRY_ID", -1), getIntent().getIntExtra("CARETAKER_TUTOR_ID", -1));
            return;
        }
        // Disabled only on the broadcast path, to block a second tap while sending;
        // hideSendProgress turns it back on after a failed or cancelled upload.
        bSend.setEnabled(false);
        if (attachments.isEmpty()) {
            presenter.sendBroadcast(recipientsAdapter.items, new Message(1, text, null));
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        // Only the first URI is uploaded, and it is all the list ever holds. Its URI string is
        // turned into a file path for the upload dialog.
        paths.add(FileUtils.getFilePath(this, attachments.get(0).toString()));
        new AttachmentUploadDialog(this, paths, presenter.getDataManager(), new AttachmentUploadDialog.UploadCallback() {
            @Override
            public void onUploadComplete(ArrayList<Attachment> uploaded) {
                // An empty result, or a first item not marked UPLOADED, counts as a failure: the
                // button is re-enabled and nothing is sent.
                if (uploaded.isEmpty() || uploaded.get(0).getIsUploaded() != Attachment.UPLOADED) {
                    hideSendProgress();
                    showToast(R.string.failed_to_upload);
                } else {
                    // The first Message argument is 2 here with the uploaded URL, and 1 on the
                    // path without an attachment.
                    presenter.sendBroadcast(recipientsAdapter.items, new Message(2, text, uploaded.get(0).getUrl()));
                }
            }

            @Override
            public void onUploadCancelled() {
                hideSendProgress();
            }
        }, false).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 234 with RESULT_OK and data is handled; anything else, including a
        // cancelled pick, leaves the attachment as it was.
        if (requestCode != 234 || resultCode != Activity.RESULT_OK || data == null) return;
        ArrayList<Uri> uris = data.getParcelableArrayListExtra("SELECTED_DOCS");
        if (uris != null && !uris.isEmpty()) presenter.processAttachments(uris, presenter.getFooterText());
    }

    @Override
    protected void onDestroy() {
        // The null check is needed because presenter stays null if onCreate stopped before
        // injection.
        if (presenter != null) presenter.onDetach();
        super.onDestroy();
    }

    @Override
    public void hideSendProgress() {
        bSend.setEnabled(true);
    }

    @Override
    public void showSmsCountDetails(SmsCountDetailModel details) {
        tvSmsCount.setText(getString(R.string.sms_count_details, details.getSmsPerRecipient(), details.getRemainingSms()));
    }

    @Override
    public void onBroadcastSuccess() {
        onMessageSent();
    }

    @Override
    public void onMessageSent() {
        // The count for this message type is raised before the screen closes, and RESULT_OK tells
        // the caller that a message went out.
        presenter.incrementSmsCount(type);
        showToast(R.string.message_sent);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showBatches(GetBatchesModel getBatchesModel) {
        showBatchList(getBatchesModel.getBatches());
    }

    @Override
    public void showBatchList(ArrayList<BatchModel> batches) {
        recipientsAdapter.setItems(new ArrayList<>(batches));
    }

    @Override
    public void onAttachmentsProcessed(ArrayList<Uri> valid, ArrayList<Uri> unauthorized, String footer) {
        // With no valid pick, the previous attachment stays; the name list below is rebuilt from
        // what is kept, one name per line.
        if (!valid.isEmpty()) {
            attachments.clear();
            attachments.add(valid.get(0));
        }
        StringBuilder names = new StringBuilder();
        for (Uri uri : attachments) names.append(names.length() == 0 ? "" : "\n").append(presenter.getFileName(uri.toString()));
        tvAttachments.setText(names);
        // The toast gives how many of the picked files were refused.
        if (!unauthorized.isEmpty()) showToast(getString(R.string.attachments_not_supported, unauthorized.size()));
    }

    @Override
    public void onAttachmentsFailed(String message) {
        showError(message);
    }
}
