/*
 * Keeps the list the caller passed in and edits that same list in place on clear, add, update and
 * remove, so the caller sees every change. Whether a row shows is decided per position at bind
 * time, which is why setShowAll and setEditable rebind every row.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.utils.CommonUtils;

import java.util.ArrayList;

/**
 * A homework's files (the tutor's, the remarks' or the student's answers): a row each with its
 * name; a tap opens an uploaded one. Unless shown all, rows past the first two are hidden (the
 * count stays whole). While editable, each row can be removed; the removal listener hears of it
 * before the row goes.
 */
public class AttachmentsAdapter extends RecyclerView.Adapter<AttachmentsAdapter.Row> {

    /**
     * Rows at positions 0 and 1 always show; rows from position 2 on show only with showAll.
     */
    public static final int COLLAPSED_COUNT = 2;

    public interface AdapterListener {
        void onAttachmentRemoved(Attachment attachment);
    }

    private final Context context;
    private final ArrayList<Attachment> attachments;
    private final String batchId;
    private AdapterListener listener;
    private String homeworkId;
    private boolean showAll;
    private boolean editable;

    public AttachmentsAdapter(Context context, ArrayList<Attachment> attachments, String batchId, AdapterListener host) {
        this.context = context;
        this.attachments = attachments;
        this.batchId = batchId;
        this.listener = host;
    }

    public void setHomeworkDetails(String homeworkId, String studentId) {
        this.homeworkId = homeworkId;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    public void clear() {
        attachments.clear();
        notifyDataSetChanged();
    }

    public void addAttachments(ArrayList<Attachment> added) {
        attachments.addAll(added);
        notifyDataSetChanged();
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * position must be within the list, or ArrayList.set throws IndexOutOfBoundsException; only
     * that one row is rebound.
     */
    public void updateAttachment(int position, Attachment attachment) {
        attachments.set(position, attachment);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(context).inflate(R.layout.item_homework_attachment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        Attachment attachment = attachments.get(position);
        row.name.setText(attachment.getFileName());
        // Example: 5 files with showAll false. Positions 0 and 1 show, positions 2 to 4 become
        // GONE with zero height, and getItemCount still reports 5.
        boolean shown = showAll || position < COLLAPSED_COUNT;
        row.itemView.setVisibility(shown ? View.VISIBLE : View.GONE);
        // Layout params are reset on every bind because rows are recycled: a row hidden at
        // position 3 may be reused at position 0 and must get its height back.
        row.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                shown ? ViewGroup.LayoutParams.WRAP_CONTENT : 0));
        // The remove icon needs both editable and a listener, so when it is shown, its click below
        // has a listener to call.
        row.remove.setVisibility(editable && listener != null ? View.VISIBLE : View.GONE);
        row.itemView.setOnClickListener(v -> {
            // A null or blank address is ignored, so a tap on such a row does nothing.
            if (attachment.getUrl() != null && !attachment.getUrl().trim().isEmpty()) CommonUtils.openUrl(context, attachment.getUrl());
        });
        row.remove.setOnClickListener(v -> {
            // Uses the current adapter position, not the bound one, because earlier removals shift
            // rows. NO_POSITION means the row is mid-update, and the click is dropped.
            int at = row.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) return;
            listener.onAttachmentRemoved(attachments.get(at));
            attachments.remove(at);
            // A full rebind rather than a single removal, so the collapse cut moves. Example: with
            // showAll false, removing position 0 of 3 brings the old third row to position 1,
            // where it now shows.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    static class Row extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView remove;

        Row(View view) {
            super(view);
            name = view.findViewById(R.id.tv_attachment_name);
            remove = view.findViewById(R.id.iv_remove_attachment);
        }
    }
}
