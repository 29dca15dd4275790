/*
 * Holds an enquiry that Gson reads and writes and that passes between screens as a Parcelable. The
 * Parcel constructor and writeToParcel handle the eleven fields in one fixed order: Strings go
 * through writeString and readString, and the boxed Integer, Long and Boolean fields through
 * writeValue and readValue, which tag each value so that null survives the trip. Every field
 * except assignedLead has a setter.
 */
package co.valmera.app.data.model.enquiry;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A prospective student's enquiry: who asked, about what, where it came from, its status and the
 * next follow-up (type, and its time in epoch ms).
 */
public class Enquiry implements Parcelable {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("subject")
    private String subject;
    @Expose
    @SerializedName("source")
    private String source;
    @Expose
    @SerializedName("status")
    private String status;
    /**
     * Integer with no setter, so it keeps the value Gson or the Parcel gave it.
     */
    @Expose
    @SerializedName("assignedLead")
    private Integer assignedLead;
    @Expose
    @SerializedName("notes")
    private String notes;
    /**
     * The Java name differs from the JSON key "followUpType"; the same holds for
     * recentFollowUpTime ("followUpAt") and sendSms ("sendSMS"), so renaming any of these fields
     * leaves the JSON unchanged.
     */
    @Expose
    @SerializedName("followUpType")
    private String recentFollowUpType;
    /**
     * A boxed Long, so an enquiry with no follow-up time holds null rather than 0.
     */
    @Expose
    @SerializedName("followUpAt")
    private Long recentFollowUpTime;
    @Expose
    @SerializedName("createdAt")
    private Long createdAt;
    @Expose
    @SerializedName("sendSMS")
    private Boolean sendSms;

    public Enquiry() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, since a Parcel has no field names:
     * name, mobile, subject, source, status, assignedLead, notes, follow-up type, follow-up time,
     * createdAt, sendSms.
     */
    protected Enquiry(Parcel in) {
        name = in.readString();
        mobile = in.readString();
        subject = in.readString();
        source = in.readString();
        status = in.readString();
        // readValue returns the tagged value or null; a plain readInt here would not match the
        // tagged writeValue and would shift every later read.
        assignedLead = (Integer) in.readValue(Integer.class.getClassLoader());
        notes = in.readString();
        recentFollowUpType = in.readString();
        recentFollowUpTime = (Long) in.readValue(Long.class.getClassLoader());
        createdAt = (Long) in.readValue(Long.class.getClassLoader());
        sendSms = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeString(subject);
        dest.writeString(source);
        dest.writeString(status);
        // writeValue rather than writeInt, since writeInt would unbox a null assignedLead and
        // throw NullPointerException.
        dest.writeValue(assignedLead);
        dest.writeString(notes);
        dest.writeString(recentFollowUpType);
        dest.writeValue(recentFollowUpTime);
        dest.writeValue(createdAt);
        dest.writeValue(sendSms);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Enquiry> CREATOR = new Creator<Enquiry>() {
        @Override
        public Enquiry createFromParcel(Parcel in) {
            return new Enquiry(in);
        }

        @Override
        public Enquiry[] newArray(int size) {
            return new Enquiry[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getAssignedLead() {
        return assignedLead;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getRecentFollowUpType() {
        return recentFollowUpType;
    }

    public void setRecentFollowUpType(String recentFollowUpType) {
        this.recentFollowUpType = recentFollowUpType;
    }

    public Long getRecentFollowUpTime() {
        return recentFollowUpTime;
    }

    public void setRecentFollowUpTime(Long recentFollowUpTime) {
        this.recentFollowUpTime = recentFollowUpTime;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public Boolean getSendSms() {
        return sendSms;
    }

    public void setSendSms(Boolean sendSms) {
        this.sendSms = sendSms;
    }
}
