/*
 * Unwraps a batch's settings from "data": the list of owners and the list of co-owner rights.
 */
package co.valmera.app.data.model.batch.settings;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettingsModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A batch's settings: who owns it and the rights of its co-owners.
 */
public class BatchSettingsModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private BatchSettings data;

    /**
     * Null when "data" is missing, so check it before reaching the lists.
     */
    public BatchSettings getData() {
        return data;
    }

    public static class BatchSettings {
        /**
         * Both lists start empty. Gson builds BatchSettings through its default constructor and
         * overwrites only the keys present, so a response missing either key gives an empty list
         * rather than null.
         */
        @Expose
        @SerializedName("owner")
        private ArrayList<BatchOwner> owner = new ArrayList<>();
        @Expose
        @SerializedName("batchCoownerSettings")
        private ArrayList<BatchCoownerSettingsModel> batchCoownerSettings = new ArrayList<>();

        public ArrayList<BatchOwner> getOwner() {
            return owner;
        }

        public ArrayList<BatchCoownerSettingsModel> getBatchCoownerSettings() {
            return batchCoownerSettings;
        }
    }
}
