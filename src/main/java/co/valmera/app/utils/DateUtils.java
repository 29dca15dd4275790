package co.valmera.app.utils;

import android.content.Context;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.splash.OrgSettingsResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Dates as the screens pass them: epoch milliseconds, calendars and formatted text.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** The start of the day that lies the given number of days after (future) or before today. */
    public static long getDateOffset(int days, boolean future) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, future ? days : -days);
        return calendar.getTimeInMillis();
    }

    /** The date in the given pattern; today when the text does not parse. */
    public static Calendar parseToCalendar(String date, String pattern) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date));
        } catch (ParseException | NullPointerException e) {
            CommonUtils.logException(e);
        }
        return calendar;
    }

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(millis);
    }

    // Compose message: image URLs with a transformation in their path
    /** The URL with the transformation inserted at the index (an index outside it leaves the URL as it is). */
    public static String insertTransformation(String url, String transformation, int index) {
        if (index < 0 || index > url.length()) return url;
        return url.substring(0, index) + transformation + url.substring(index);
    }

    /** The dialing code of the organisation's country, as its saved settings give it ("91" before any are saved). */
    public static String getCountryCode(Context context) {
        OrgSettingsResponse settings = ((ValmeraApplication) context.getApplicationContext()).getComponent().dataManager().getOrgSettings();
        if (settings == null || settings.getData() == null || settings.getData().getCountryISO() == null) return "91";
        return settings.getData().getCountryISO();
    }

    /** The ids as a comma list ("3,7"), or null when there are none. */
    public static String joinIds(HashSet<Integer> ids) {
        if (ids == null || ids.isEmpty()) return null;
        StringBuilder joined = new StringBuilder();
        for (Integer id : new TreeSet<>(ids)) joined.append(joined.length() == 0 ? "" : ",").append(id);
        return joined.toString();
    }
}
