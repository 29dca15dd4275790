package co.valmera.app.data.model.sms;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.SerializedName;

/** The server's SMS count for a message about to be sent. */
public class SmsCountModel extends BaseResponseModel {

    @SerializedName("data")
    private SmsCountDetailModel smsCountDetailModel;

    public SmsCountDetailModel getSmsCountDetailModel() {
        return smsCountDetailModel;
    }
}
