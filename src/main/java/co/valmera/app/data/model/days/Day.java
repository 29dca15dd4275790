package co.valmera.app.data.model.days;

/**
 * Reading the hour and minute of an "HH:mm:ss" class time.
 */
public final class Day {

    private Day() {
    }

    public static int getHour(String time) {
        return Integer.parseInt(time.split(":")[0]);
    }

    public static int getMinute(String time) {
        return Integer.parseInt(time.split(":")[1]);
    }
}
