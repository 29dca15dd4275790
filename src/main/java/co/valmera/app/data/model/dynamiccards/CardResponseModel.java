/*
 * Holds one home card as Gson reads it: top-level text and a picture, plus two nested types,
 * Emblem for a coloured label and Cta for a button that carries the DeeplinkModel it opens. The
 * class has only getters, so a card cannot change once parsed, and any part missing from the JSON
 * is null.
 */
package co.valmera.app.data.model.dynamiccards;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A card the home shows (the sticky course card): title, picture, an emblem and up to two
 * call-to-action buttons.
 */
public class CardResponseModel {

    /**
     * Colours such as titleColor arrive as strings, and nothing here parses them.
     */
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("titleColor")
    private String titleColor;
    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;
    @Expose
    @SerializedName("emblem1")
    private Emblem emblem1;
    /**
     * cta and cta2 share the Cta type, and either is null when the JSON lacks it, so a caller must
     * check each one on its own.
     */
    @Expose
    @SerializedName("cta")
    private Cta cta;
    @Expose
    @SerializedName("cta2")
    private Cta cta2;

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Emblem getEmblem1() {
        return emblem1;
    }

    public Cta getCta() {
        return cta;
    }

    public Cta getCta2() {
        return cta2;
    }

    public static class Emblem {
        @Expose
        @SerializedName("text")
        private String text;
        @Expose
        @SerializedName("color")
        private String color;

        public String getText() {
            return text;
        }

        public String getColor() {
            return color;
        }
    }

    /**
     * Each button carries its own text colour, its own background colour and the deeplink it
     * opens.
     */
    public static class Cta {
        @Expose
        @SerializedName("deeplink")
        private DeeplinkModel deeplink;
        @Expose
        @SerializedName("text")
        private String text;
        @Expose
        @SerializedName("color")
        private String color;
        @Expose
        @SerializedName("bgColor")
        private String bgColor;

        public DeeplinkModel getDeeplink() {
            return deeplink;
        }

        public String getText() {
            return text;
        }

        public String getColor() {
            return color;
        }

        public String getBgColor() {
            return bgColor;
        }
    }
}
