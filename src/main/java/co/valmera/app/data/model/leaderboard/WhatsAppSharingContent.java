/*
 * Holds a bitmap and its caption, both fixed at construction and returned unchanged; neither is
 * checked, so either may be null.
 */
package co.valmera.app.data.model.leaderboard;

import android.graphics.Bitmap;

/**
 * An image and its caption to share.
 */
public class WhatsAppSharingContent {

    private final Bitmap bitmap;
    private final String text;

    public WhatsAppSharingContent(Bitmap bitmap, String text) {
        this.bitmap = bitmap;
        this.text = text;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getText() {
        return text;
    }
}
