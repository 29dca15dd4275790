package co.valmera.app.utils;

import co.valmera.app.R;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.ContextCompat;

import co.valmera.app.data.model.calendarview.VerticalDayModelSelected;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import rebus.permissionutils.PermissionEnum;

/**
 * Small helpers shared by the screens.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    public static List<PermissionEnum> buildPermissionList(String... permissions) {
        List<PermissionEnum> list = new ArrayList<>();
        for (String permission : permissions) {
            list.add(PermissionEnum.fromManifestPermission(permission));
        }
        return list;
    }

    public static PermissionEnum[] buildPermissionArray(String... permissions) {
        return buildPermissionList(permissions).toArray(new PermissionEnum[0]);
    }

    public static void logException(Throwable throwable) {
        Log.e("Valmera", Arrays.toString(throwable.getStackTrace()), throwable);
    }

    public static Drawable getDrawable(int resId, Context context) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * The days from {@code days} before the given day to {@code days} after it, as "yyyy-MM-dd";
     * the given day sits at index {@code days}.
     */
    public static ArrayList<VerticalDayModelSelected> getDateList(Calendar day, int days) {
        ArrayList<VerticalDayModelSelected> list = new ArrayList<>();
        Calendar calendar = (Calendar) day.clone();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        for (int i = 0; i <= 2 * days; i++) {
            list.add(new VerticalDayModelSelected(DateUtils.formatDate(calendar.getTimeInMillis(), "yyyy-MM-dd")));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    // Homes' drawer: the store page of the app
    /** Opens the address in the app that handles it, such as the browser or the store. */
    public static void openUrl(Context context, String url) {
        if (url == null || url.isEmpty()) return;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            logException(e);
        }
    }

    // Test results
    /** A time taken in seconds as "1 hr 5 min 30 sec" (zero parts left out); text that is no number stays as it is. */
    public static String formatTimeTaken(String seconds, Context context) {
        long total;
        try {
            total = Math.round(Double.parseDouble(seconds));
        } catch (NumberFormatException | NullPointerException e) {
            return seconds;
        }
        long hours = total / 3600, minutes = total % 3600 / 60, secs = total % 60;
        StringBuilder text = new StringBuilder();
        if (hours > 0) text.append(context.getString(R.string.time_hours, hours)).append(' ');
        if (minutes > 0) text.append(context.getString(R.string.time_minutes, minutes)).append(' ');
        if (secs > 0 || text.length() == 0) text.append(context.getString(R.string.time_seconds, secs));
        return text.toString().trim();
    }

    // Attachments (test papers): a file that can be uploaded is 1 KB to 40 MB
    public static boolean isValidFile(java.io.File file) {
        return file.length() >= 1024 && file.length() <= 40L * 1024 * 1024;
    }

    // Attachments (compose message, homework answers)
    /** File kinds an attachment may be: documents, images, audio and video. */
    private static final List<String> ATTACHMENT_EXTENSIONS = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx",
            "ppt", "pptx", "txt", "jpg", "jpeg", "png", "gif", "webp", "mp3", "m4a", "aac", "wav", "mp4", "3gp");

    /** True for a file the app may not send: one it cannot read, or of a kind no attachment may be. */
    public static boolean isRestricted(java.io.File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(java.util.Locale.ROOT);
        return !file.canRead() || !ATTACHMENT_EXTENSIONS.contains(extension);
    }

    /** An attachment must be 1 KB to 40 MB. */
    public static boolean isFileSizeValid(java.io.File file) {
        return file.length() >= 1024 && file.length() <= 40L * 1024 * 1024;
    }

    // Web pages
    public static PermissionEnum[] permissionsOf(String... permissions) {
        return buildPermissionArray(permissions);
    }

    public static boolean isValidJson(String text) {
        try {
            new org.json.JSONObject(text);
            return true;
        } catch (org.json.JSONException e) {
            return false;
        }
    }
}
