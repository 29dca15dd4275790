/*
 * Gson-mapped card for the peer-challenge scoreboard. All top-level fields are optional, and
 * nothing here checks which combination is present, so the caller picks the layout from which
 * getters return null. Info groups an icon with a heading and subheading. Cta pairs a label and
 * its colour with a DeeplinkModel, and Footer reuses Cta and adds an icon on each side. Every
 * class is read-only and filled only by Gson.
 */
package co.valmera.app.data.model.peerchallenge;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The scoreboard: rank and points (info, info2) with a footer link, or, with neither, a heading and
 * a call to action.
 */
public class ScoreBoardCard {

    /**
     * Both info and info2 use the same Info shape. Each is null when its key is missing.
     */
    @Expose
    @SerializedName("info")
    private Info info;

    @Expose
    @SerializedName("info2")
    private Info info2;

    @Expose
    @SerializedName("heading")
    private String heading;

    /**
     * Kept as the raw string from the server; no colour is parsed here.
     */
    @Expose
    @SerializedName("headingColor")
    private String headingColor;

    @Expose
    @SerializedName("backgroundUrl")
    private String backgroundUrl;

    /**
     * Reuses the Cta class that Footer builds on, so both links are read through the same getters.
     */
    @Expose
    @SerializedName("cta")
    private Cta cta;

    @Expose
    @SerializedName("footer")
    private Footer footer;

    public Info getInfo() {
        return info;
    }

    public Info getInfo2() {
        return info2;
    }

    public String getHeading() {
        return heading;
    }

    public String getHeadingColor() {
        return headingColor;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public Cta getCta() {
        return cta;
    }

    public Footer getFooter() {
        return footer;
    }

    /**
     * Three optional strings with no setters; each is null when its key is absent.
     */
    public static class Info {
        @Expose
        @SerializedName("icon")
        private String icon;

        @Expose
        @SerializedName("heading")
        private String heading;

        @Expose
        @SerializedName("subHeading")
        private String subHeading;

        public String getIcon() {
            return icon;
        }

        public String getHeading() {
            return heading;
        }

        public String getSubHeading() {
            return subHeading;
        }
    }

    /**
     * Its fields are private, so subclasses such as Footer reach text, textColor and deeplink only
     * through these getters.
     */
    public static class Cta {
        @Expose
        @SerializedName("text")
        private String text;

        @Expose
        @SerializedName("textColor")
        private String textColor;

        @Expose
        @SerializedName("deeplink")
        private DeeplinkModel deeplink;

        public String getText() {
            return text;
        }

        public String getTextColor() {
            return textColor;
        }

        public DeeplinkModel getDeeplink() {
            return deeplink;
        }
    }

    /**
     * Because it extends Cta, Gson also fills the inherited text, textColor and deeplink from the
     * same footer JSON object, alongside the two icon fields.
     */
    public static class Footer extends Cta {
        @Expose
        @SerializedName("leftIcon")
        private String leftIcon;

        @Expose
        @SerializedName("rightIcon")
        private String rightIcon;

        public String getLeftIcon() {
            return leftIcon;
        }

        public String getRightIcon() {
            return rightIcon;
        }
    }
}
