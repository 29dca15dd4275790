/*
 * Carries a batch's test between the server, wizard steps and screens. Gson fills it from the
 * server. JsonParcels writes the whole object as one JSON string into a parcel and rebuilds it
 * through CREATOR, and copy makes an independent twin by the same round trip. Because parcelling
 * and copying both use a plain Gson, which ignores @Expose, every field travels without parcel
 * code of its own, including the two declared at the bottom.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A test of a batch: its type (online, offline, practice), what it covers (subject, chapter,
 * topics) and when it runs (times as ISO-8601 UTC strings). Parcelled as its JSON.
 */
public class TestBaseModel implements Parcelable {

    /**
     * Boxed, so a missing id stays null and can be told from 0; Gson leaves unboxed fields such as
     * userId or batchId at 0 when their key is absent.
     */
    @Expose
    @SerializedName("batchTestId")
    private Integer batchTestId;
    @Expose
    @SerializedName("testName")
    private String testName;
    @Expose
    @SerializedName("userId")
    private int userId;
    @Expose
    @SerializedName("tutorName")
    private String tutorName;
    @Expose
    @SerializedName("batchId")
    private int batchId;
    @Expose
    @SerializedName("batchCode")
    private String batchCode;
    @Expose
    @SerializedName("batchName")
    private String batchName;
    @Expose
    @SerializedName("subjectId")
    private int subjectId;
    @Expose
    @SerializedName("subjectName")
    private String subjectName;
    /**
     * Boxed like batchTestId: a missing chapter reads as null, not as chapter 0.
     */
    @Expose
    @SerializedName("chapterId")
    private Integer chapterId;
    @Expose
    @SerializedName("chapterName")
    private String chapterName;
    /**
     * Null when the server sends no list. After copy this is a new list, so adding topics to the
     * copy leaves the original's list untouched.
     */
    @Expose
    @SerializedName("topicIds")
    private ArrayList<Integer> topicIds;
    @Expose
    @SerializedName("testType")
    private int testType;
    @Expose
    @SerializedName("onlineTestType")
    private int onlineTestType;
    @Expose
    @SerializedName("cmsTestId")
    private String cmsTestId;
    @Expose
    @SerializedName("resultCheck")
    private int resultCheck;
    @Expose
    @SerializedName("resultSMS")
    private int resultSMS;
    /**
     * Boxed, so it has three states: null when absent, true or false.
     */
    @Expose
    @SerializedName("sendSMS")
    private Boolean sendSMS;
    @Expose
    @SerializedName("startTime")
    private String startTime;
    @Expose
    @SerializedName("endTime")
    private String endTime;
    @Expose
    @SerializedName("resultTime")
    private String resultTime;
    /**
     * Boxed Long: null when the server omits it, rather than 0.
     */
    @Expose
    @SerializedName("numberOfAttempts")
    private Long numberOfAttempts;

    public TestBaseModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes this whole object as one JSON string, so there is no field order to keep in step
        // with a reader, and a new field is parcelled as soon as it is declared. Gson's default
        // settings leave null fields out of the JSON, and they come back as null.
        JsonParcels.write(dest, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds the test by parsing that one string back into a TestBaseModel, so any field Gson
     * can read survives the trip.
     */
    public static final Creator<TestBaseModel> CREATOR = JsonParcels.creator(TestBaseModel.class);

    /** A copy that a wizard step edits, leaving the host's test as it was until the step is done. */
    public TestBaseModel copy() {
        // Serialising then parsing yields new objects throughout, the topicIds list included, so
        // edits to the copy never reach the original. A fresh Gson here has the same plain
        // settings as the one JsonParcels uses.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), TestBaseModel.class);
    }

    public Integer getBatchTestId() {
        return batchTestId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTutorName() {
        return tutorName;
    }

    public void setTutorName(String tutorName) {
        this.tutorName = tutorName;
    }

    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public Integer getChapterId() {
        return chapterId;
    }

    public void setChapterId(Integer chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public ArrayList<Integer> getTopicIds() {
        return topicIds;
    }

    public void setTopicIds(ArrayList<Integer> topicIds) {
        this.topicIds = topicIds;
    }

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public int getOnlineTestType() {
        return onlineTestType;
    }

    public void setOnlineTestType(int onlineTestType) {
        this.onlineTestType = onlineTestType;
    }

    public String getCmsTestId() {
        return cmsTestId;
    }

    public void setCmsTestId(String cmsTestId) {
        this.cmsTestId = cmsTestId;
    }

    public int getResultCheck() {
        return resultCheck;
    }

    public void setResultCheck(int resultCheck) {
        this.resultCheck = resultCheck;
    }

    public int getResultSMS() {
        return resultSMS;
    }

    public void setResultSMS(int resultSMS) {
        this.resultSMS = resultSMS;
    }

    public Boolean getSendSMS() {
        return sendSMS;
    }

    public void setSendSMS(Boolean sendSMS) {
        this.sendSMS = sendSMS;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getResultTime() {
        return resultTime;
    }

    public void setResultTime(String resultTime) {
        this.resultTime = resultTime;
    }

    public Long getNumberOfAttempts() {
        return numberOfAttempts;
    }

    public void setNumberOfAttempts(Long numberOfAttempts) {
        this.numberOfAttempts = numberOfAttempts;
    }

    // Test results: whether the student attempted it, and whether it went to the whole batch
    @Expose
    @SerializedName("isAttempted")
    private int isAttempted;

    /**
     * Set through setIsAllSelected and, like every other field, carried in the JSON that parcels
     * and copies use.
     */
    @Expose
    @SerializedName("isAllSelected")
    private int isAllSelected;

    /**
     * A plain int, so it is 0 both when the server sends 0 and when it omits the key.
     */
    public int getIsAttempted() {
        return isAttempted;
    }

    public void setIsAllSelected(int isAllSelected) {
        this.isAllSelected = isAllSelected;
    }
}
