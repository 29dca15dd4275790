package co.valmera.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import co.valmera.app.data.model.notices.history.Attachment;

import java.util.ArrayList;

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

    // Homework answers: picked files as attachments
    /** The URIs of the attachments that are local files. */
    public static ArrayList<Uri> getUris(ArrayList<Attachment> attachments) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Attachment attachment : attachments) {
            if (attachment.getPathUri() != null) uris.add(attachment.getPathUri());
        }
        return uris;
    }

    /** A local attachment for a picked file's URI, not uploaded yet. */
    public static Attachment createAttachment(String uriString, Context context) {
        Attachment attachment = new Attachment();
        String path = getFilePath(context, uriString);
        attachment.setLocalPath(path);
        attachment.setFileName(path == null ? null : new java.io.File(path).getName());
        attachment.setPathUri(path == null ? null : Uri.fromFile(new java.io.File(path)));
        return attachment;
    }

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    /** PDFs, office files and plain text. */
    public static boolean isDocument(String mimeType) {
        return mimeType != null && (mimeType.startsWith("application/") || mimeType.startsWith("text/"));
    }
}
