package co.valmera.app.data.model.bundlerecommendation;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to creating a cart: the cart under "data".
 */
public class CartResponse extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private DataCart data;

    public DataCart getData() {
        return data;
    }
}
