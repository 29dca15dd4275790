/*
 * Holds one timetable slot and travels whole as a Serializable. The id, start and end are fixed at
 * construction. The date, class name, one-time flag and weekday are set afterwards through
 * setters.
 */
package co.valmera.app.data.model.batch.overview;

import java.io.Serializable;

/**
 * A class of a batch's timetable: start and end "HH:mm"; a one-time class also has its date
 * ("yyyy-MM-dd"), weekday (0 Sunday ... 6 Saturday) and name, and isOneTimeClass 1.
 */
public class Timing implements Serializable {

    private final int id;
    private final String startTime;
    private final String endTime;
    /**
     * Stays null unless setDate is called.
     */
    private String date;
    private String className;
    /**
     * Defaults to 0 until setIsOneTimeClass(1) is called, so a new Timing counts as not one-time.
     */
    private int isOneTimeClass;
    /**
     * Defaults to 0, which in the 0-to-6 scheme reads as Sunday, so set it on every slot that
     * needs a weekday.
     */
    private int day;

    public Timing(int id, String startTime, String endTime) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getIsOneTimeClass() {
        return isOneTimeClass;
    }

    public void setIsOneTimeClass(int isOneTimeClass) {
        this.isOneTimeClass = isOneTimeClass;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
