/*
 * Wraps one timetable page: BaseResponseModel's common fields plus a data object holding that
 * page's events and the overall count.
 */
package co.valmera.app.data.model.timetable;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A page of a date's timetable, under "data": the events and how many match in all.
 */
public class TimetableResponse extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private TimetableData data;

    public TimetableData getData() {
        return data;
    }

    public static class TimetableData {
        @Expose
        @SerializedName("events")
        private ArrayList<TimetableEvent> events;

        /**
         * Counts every matching event, not just this page; with getTimetable's offset and limit,
         * total 45 and limit 20 take three pages (20, 20, 5).
         */
        @Expose
        @SerializedName("total")
        private int total;

        /**
         * Null when the events key is missing.
         */
        public ArrayList<TimetableEvent> getEvents() {
            return events;
        }

        public int getTotal() {
            return total;
        }
    }
}
