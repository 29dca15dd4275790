/*
 * Maps the checkout cart that Gson reads from CartResponse's "data". Nothing here computes or
 * changes a value: each field comes from the server and leaves unchanged through its getter.
 */
package co.valmera.app.data.model.bundlerecommendation;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A cart created for a checkout: the order, the gateway that takes the payment and where the app
 * goes when the payment completes or fails.
 */
public class DataCart {

    @Expose
    @SerializedName("orderId")
    private String orderId;
    @Expose
    @SerializedName("gatewayCode")
    private String gatewayCode;
    @Expose
    @SerializedName("gatewayOrderId")
    private String gatewayOrderId;
    @Expose
    @SerializedName("gatewayKey")
    private String gatewayKey;
    @Expose
    @SerializedName("gatewayNotes")
    private String gatewayNotes;
    /**
     * prefillData and gatewayConfig are kept as the strings the server sends; this class does not
     * parse them.
     */
    @Expose
    @SerializedName("prefillData")
    private String prefillData;
    @Expose
    @SerializedName("gatewayConfig")
    private String gatewayConfig;
    /**
     * Boxed: null when the server sends no timeout, which can be told apart from 0.
     */
    @Expose
    @SerializedName("gatewayTimeout")
    private Integer gatewayTimeout;
    /**
     * Either URL is null when its key is absent, so check it before using it.
     */
    @Expose
    @SerializedName("completeUrl")
    private String completeUrl;
    @Expose
    @SerializedName("errorUrl")
    private String errorUrl;
    /**
     * Parsed as a nested DeeplinkModel object rather than a string; null when absent.
     */
    @Expose
    @SerializedName("deepLink")
    private DeeplinkModel deepLink;

    public String getOrderId() {
        return orderId;
    }

    public String getGatewayCode() {
        return gatewayCode;
    }

    public String getGatewayOrderId() {
        return gatewayOrderId;
    }

    public String getGatewayKey() {
        return gatewayKey;
    }

    public String getGatewayNotes() {
        return gatewayNotes;
    }

    public String getPrefillData() {
        return prefillData;
    }

    public String getGatewayConfig() {
        return gatewayConfig;
    }

    public Integer getGatewayTimeout() {
        return gatewayTimeout;
    }

    public String getCompleteUrl() {
        return completeUrl;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public DeeplinkModel getDeepLink() {
        return deepLink;
    }
}
