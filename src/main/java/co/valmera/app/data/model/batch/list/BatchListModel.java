/*
 * Maps a response whose "data" is a bare array of BatchModel; getData is null when the server
 * sends no "data".
 */
package co.valmera.app.data.model.batch.list;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** All of the tutor's batches, unpaged. */
public class BatchListModel extends BaseResponseModel {

    @SerializedName("data")
    private ArrayList<BatchModel> data;

    public ArrayList<BatchModel> getData() {
        return data;
    }
}
