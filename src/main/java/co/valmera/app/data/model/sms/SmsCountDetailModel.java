package co.valmera.app.data.model.sms;

import com.google.gson.annotations.SerializedName;

/** How many SMS one copy of the message takes, and how many the organisation has left. */
public class SmsCountDetailModel {

    @SerializedName("smsPerRecipient")
    private int smsPerRecipient;

    @SerializedName("remainingSms")
    private int remainingSms;

    public int getSmsPerRecipient() {
        return smsPerRecipient;
    }

    public int getRemainingSms() {
        return remainingSms;
    }
}
