package co.valmera.app.data.model.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A server answer whose payload is one model under "data".
 */
public class DataResponse<T> extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }
}
