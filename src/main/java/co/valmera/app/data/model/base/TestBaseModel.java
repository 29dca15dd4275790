package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A test given to a batch: its kind (TestMode), source (QuizSource), times and attempts. Parcelled
 * into the test screens.
 */
public class TestBaseModel implements Parcelable {

    @Expose
    @SerializedName("batchTestId")
    private int batchTestId;

    @Expose
    @SerializedName("testName")
    private String testName;

    @Expose
    @SerializedName("tutorName")
    private String tutorName;

    @Expose
    @SerializedName("batchCode")
    private String batchCode;

    @Expose
    @SerializedName("testType")
    private int testType;

    @Expose
    @SerializedName("onlineTestType")
    private int onlineTestType;

    @Expose
    @SerializedName("startTime")
    private String startTime;

    @Expose
    @SerializedName("endTime")
    private String endTime;

    @Expose
    @SerializedName("resultTime")
    private String resultTime;

    /** Attempts left: -1 unlimited, 0 none. */
    @Expose
    @SerializedName("numberOfAttempts")
    private Long numberOfAttempts;

    @Expose
    @SerializedName("isAttempted")
    private int isAttempted;

    @Expose
    @SerializedName("isAllSelected")
    private int isAllSelected;

    public TestBaseModel() {
    }

    protected TestBaseModel(Parcel in) {
        batchTestId = in.readInt();
        testName = in.readString();
        tutorName = in.readString();
        batchCode = in.readString();
        testType = in.readInt();
        onlineTestType = in.readInt();
        startTime = in.readString();
        endTime = in.readString();
        resultTime = in.readString();
        numberOfAttempts = (Long) in.readValue(Long.class.getClassLoader());
        isAttempted = in.readInt();
        isAllSelected = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(batchTestId);
        dest.writeString(testName);
        dest.writeString(tutorName);
        dest.writeString(batchCode);
        dest.writeInt(testType);
        dest.writeInt(onlineTestType);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(resultTime);
        dest.writeValue(numberOfAttempts);
        dest.writeInt(isAttempted);
        dest.writeInt(isAllSelected);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TestBaseModel> CREATOR = new Creator<TestBaseModel>() {
        @Override
        public TestBaseModel createFromParcel(Parcel in) {
            return new TestBaseModel(in);
        }

        @Override
        public TestBaseModel[] newArray(int size) {
            return new TestBaseModel[size];
        }
    };

    public int getBatchTestId() {
        return batchTestId;
    }

    public String getTestName() {
        return testName;
    }

    public String getTutorName() {
        return tutorName;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public int getTestType() {
        return testType;
    }

    public int getOnlineTestType() {
        return onlineTestType;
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
        return numberOfAttempts == null ? 0L : numberOfAttempts;
    }

    public void setNumberOfAttempts(Long numberOfAttempts) {
        this.numberOfAttempts = numberOfAttempts;
    }

    public int getIsAttempted() {
        return isAttempted;
    }

    public void setIsAllSelected(int isAllSelected) {
        this.isAllSelected = isAllSelected;
    }
}
