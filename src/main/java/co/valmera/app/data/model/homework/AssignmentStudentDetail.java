/*
 * Gson reads a student's homework detail into these fields by their JSON names, and the getters
 * return the fields unchanged; no code here sets them. The boxed dates and canSubmit stay null
 * when the server omits them, while batchOwnerUserId falls back to 0. The three Attachment lists
 * share one type, so the task's files, the tutor's remark files and the student's answers differ
 * only by key.
 */
package co.valmera.app.data.model.homework;

import co.valmera.app.data.model.notices.history.Attachment;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A homework as its student (or the student's parent) sees it: the task, the tutor's files and
 * remarks, the student's answers and where the submission stands.
 */
public class AssignmentStudentDetail {

    @SerializedName("topic")
    private String topic;

    @SerializedName("tutorName")
    private String tutorName;

    /**
     * Boxed Long, so a missing date stays null, and unboxing it straight into a long throws
     * NullPointerException; the same holds for submittedOn.
     */
    @SerializedName("submissionDate")
    private Long submissionDate;

    @SerializedName("submittedOn")
    private Long submittedOn;

    @SerializedName("status")
    private String status;

    @SerializedName("statusValueToShow")
    private String statusValueToShow;

    @SerializedName("statusColor")
    private String statusColor;

    @SerializedName("notes")
    private String notes;

    @SerializedName("tutorRemarks")
    private String tutorRemarks;

    @SerializedName("attachments")
    private ArrayList<Attachment> attachments;

    @SerializedName("remarksAttachments")
    private ArrayList<Attachment> remarksAttachments;

    @SerializedName("answers")
    private ArrayList<Attachment> answers;

    /**
     * Primitive int, so an absent key reads as 0.
     */
    @SerializedName("batchOwnerUserId")
    private int batchOwnerUserId;

    @SerializedName("conversationId")
    private String conversationId;

    /**
     * Boxed, so null (not sent) is kept apart from an explicit false.
     */
    @SerializedName("canSubmit")
    private Boolean canSubmit;

    public String getTopic() {
        return topic;
    }

    public String getTutorName() {
        return tutorName;
    }

    public Long getSubmissionDate() {
        return submissionDate;
    }

    public Long getSubmittedOn() {
        return submittedOn;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusValueToShow() {
        return statusValueToShow;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public String getNotes() {
        return notes;
    }

    public String getTutorRemarks() {
        return tutorRemarks;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public ArrayList<Attachment> getRemarksAttachments() {
        return remarksAttachments;
    }

    public ArrayList<Attachment> getAnswers() {
        return answers;
    }

    public int getBatchOwnerUserId() {
        return batchOwnerUserId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public Boolean getCanSubmit() {
        return canSubmit;
    }
}
