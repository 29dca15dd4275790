package co.valmera.app.data.model.tests;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to an assigned test: the test as stored and, when the organisation shares
 * such news, what to share.
 */
public class CreateTestResponse extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @Expose
        @SerializedName("test")
        private TestBaseModel test;
        @Expose
        @SerializedName("shareabilityData")
        private AppSharingData shareabilityData;

        public TestBaseModel getTest() {
            return test;
        }

        public AppSharingData getShareabilityData() {
            return shareabilityData;
        }
    }
}
