package co.valmera.app.data.model.peerchallenge;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A line with an icon and a link: "can win" points (with how they are won) or "challenge a friend".
 */
public class FooterCard {

    @Expose
    @SerializedName("text")
    private String text;

    @Expose
    @SerializedName("textColor")
    private String textColor;

    @Expose
    @SerializedName("leftIcon")
    private String leftIcon;

    @Expose
    @SerializedName("deeplink")
    private DeeplinkModel deeplink;

    @Expose
    @SerializedName("how")
    private How how;

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getLeftIcon() {
        return leftIcon;
    }

    public DeeplinkModel getDeeplink() {
        return deeplink;
    }

    public How getHow() {
        return how;
    }

    /** Points for a challenge won, lost and not attempted. */
    public static class How {
        @Expose
        @SerializedName("ifWon")
        private int ifWon;

        @Expose
        @SerializedName("ifLost")
        private int ifLost;

        @Expose
        @SerializedName("whenNotAttempted")
        private int whenNotAttempted;

        public int getIfWon() {
            return ifWon;
        }

        public int getIfLost() {
            return ifLost;
        }

        public int getWhenNotAttempted() {
            return whenNotAttempted;
        }
    }
}
