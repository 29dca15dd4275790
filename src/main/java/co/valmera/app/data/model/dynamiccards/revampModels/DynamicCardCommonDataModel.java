/*
 * Pairs a CardResponseModel with a background colour string; DynamicCardCommonResponseModel holds
 * one of these under "data".
 */
package co.valmera.app.data.model.dynamiccards.revampModels;

import co.valmera.app.data.model.dynamiccards.CardResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A card with the background colour it is shown on.
 */
public class DynamicCardCommonDataModel {

    /**
     * Null when the JSON lacks "card"; bgColor stays an unparsed string.
     */
    @Expose
    @SerializedName("card")
    private CardResponseModel card;
    @Expose
    @SerializedName("bgColor")
    private String bgColor;

    public CardResponseModel getCard() {
        return card;
    }

    public String getBgColor() {
        return bgColor;
    }
}
