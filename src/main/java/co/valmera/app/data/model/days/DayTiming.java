/*
 * Stores one start and end time as plain strings; Day.getHour and Day.getMinute read them by
 * splitting on ":", so a value set here must keep that form, for instance "09:30:00" gives hour 9
 * and minute 30. It is Serializable because DayV2, itself Serializable, keeps a list of these, and
 * serializing a DayV2 would fail otherwise.
 */
package co.valmera.app.data.model.days;

import java.io.Serializable;

/**
 * One class time of a weekday, "HH:mm:ss" from start to end.
 */
public class DayTiming implements Serializable {

    private String dayStartTime;
    private String dayEndTime;

    public DayTiming(String dayStartTime, String dayEndTime) {
        this.dayStartTime = dayStartTime;
        this.dayEndTime = dayEndTime;
    }

    public String getDayStartTime() {
        return dayStartTime;
    }

    public void setDayStartTime(String dayStartTime) {
        this.dayStartTime = dayStartTime;
    }

    public String getDayEndTime() {
        return dayEndTime;
    }

    public void setDayEndTime(String dayEndTime) {
        this.dayEndTime = dayEndTime;
    }
}
