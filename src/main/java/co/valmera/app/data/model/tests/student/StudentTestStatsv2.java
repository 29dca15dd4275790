/*
 * Gson fills a student's test result from JSON, and the class only exposes it. The nested parts,
 * the two attempts, the sharing data and the peer-challenge cards, stay null when their keys are
 * missing, so callers check each before use.
 */
package co.valmera.app.data.model.tests.student;

import co.valmera.app.data.model.peerchallenge.FooterCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A student's result in a batch test: the first and last attempts, the score card to share and the
 * peer-challenge cards. Every part is null when the server has none.
 */
public class StudentTestStatsv2 {

    /**
     * Boxed so that a missing key can be told from 0; getTestId turns that case into -1.
     */
    @Expose
    @SerializedName("testId")
    private Integer testId;

    /**
     * Primitive, so a missing key reads as 0.
     */
    @Expose
    @SerializedName("limit")
    private int limit;

    @Expose
    @SerializedName("resultLabel")
    private String resultLabel;

    @Expose
    @SerializedName("resultTime")
    private String resultTime;

    /**
     * Both attempts are StudentTestStats, so the same null-marks and rank rules apply to each.
     */
    @Expose
    @SerializedName("firstAttempt")
    private StudentTestStats firstAttempt;

    @Expose
    @SerializedName("lastAttempt")
    private StudentTestStats lastAttempt;

    @Expose
    @SerializedName("shareabilityData")
    private AppSharingData shareabilityData;

    @Expose
    @SerializedName("challengesCard")
    private ScoreBoardSummary challengesCard;

    @Expose
    @SerializedName("canWinCard")
    private FooterCard canWinCard;

    @Expose
    @SerializedName("challengeFriendCTA")
    private FooterCard challengeFriendCTA;

    public Integer getTestId() {
        // The ternary unboxes to int and boxes back, so this never returns null: no testId key
        // gives -1, while 57 gives 57.
        return testId == null ? -1 : testId;
    }

    public int getLimit() {
        return limit;
    }

    public String getResultLabel() {
        return resultLabel;
    }

    public String getResultTime() {
        return resultTime;
    }

    public StudentTestStats getFirstAttempt() {
        return firstAttempt;
    }

    public StudentTestStats getLastAttempt() {
        return lastAttempt;
    }

    public AppSharingData getShareabilityData() {
        return shareabilityData;
    }

    public ScoreBoardSummary getChallengesCard() {
        return challengesCard;
    }

    public FooterCard getCanWinCard() {
        return canWinCard;
    }

    public FooterCard getChallengeFriendCTA() {
        return challengeFriendCTA;
    }
}
