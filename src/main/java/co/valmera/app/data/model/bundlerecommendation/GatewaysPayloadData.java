package co.valmera.app.data.model.bundlerecommendation;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The payment gateways of a checkout (under "data"): whether the user picks a method, the methods,
 * and the gateway used when no choice is asked.
 */
public class GatewaysPayloadData extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private Gateways response;

    public Gateways getResponse() {
        return response;
    }

    public static class Gateways {
        @Expose
        @SerializedName("showModal")
        private Integer showModal;
        @Expose
        @SerializedName("methods")
        private ArrayList<GatewayMethodModel> methods;
        @Expose
        @SerializedName("defaultGatewayCode")
        private String defaultGatewayCode;

        public Integer getShowModal() {
            return showModal;
        }

        public ArrayList<GatewayMethodModel> getMethods() {
            return methods;
        }

        public String getDefaultGatewayCode() {
            return defaultGatewayCode;
        }
    }
}
