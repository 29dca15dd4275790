package co.valmera.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Files the user picks: where they lie on the device.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The path of a picked file: a file URI (or a bare path) gives its path, a content URI the
     * media store's path of it; null when it has none.
     */
    public static String getFilePath(Context context, String uriString) {
        if (uriString == null) return null;
        Uri uri = Uri.parse(uriString);
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) return uri.getPath();
        if (!"content".equals(uri.getScheme())) return null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (RuntimeException e) {
            CommonUtils.logException(e);
        }
        return null;
    }
}
