package co.valmera.app.data.model.days;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A weekday of a batch's regular classes (0 Sunday ... 6 Saturday) with its class times; a new
 * one holds one class from 09:00 to 10:00.
 */
public class DayV2 implements Serializable {

    private final String name;
    private final int dayNumber;
    private boolean selected;
    private final ArrayList<DayTiming> timingList = new ArrayList<>();

    public DayV2(String name, int dayNumber, boolean selected) {
        this.name = name;
        this.dayNumber = dayNumber;
        this.selected = selected;
        timingList.add(new DayTiming("09:00:00", "10:00:00"));
    }

    public String getName() {
        return name;
    }

    public int getDayNumber() {
        return dayNumber;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<DayTiming> getTimingList() {
        return timingList;
    }
}
