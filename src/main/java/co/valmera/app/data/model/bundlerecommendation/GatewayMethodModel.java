package co.valmera.app.data.model.bundlerecommendation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One way to pay: the gateway and, within it, the method (card, UPI...), with its label.
 */
public class GatewayMethodModel {

    @Expose
    @SerializedName("gatewayCode")
    private String gatewayCode;
    @Expose
    @SerializedName("methodCode")
    private String methodCode;
    @Expose
    @SerializedName("name")
    private String name;

    public String getGatewayCode() {
        return gatewayCode;
    }

    public String getMethodCode() {
        return methodCode;
    }

    public String getName() {
        return name;
    }
}
