/*
 * Creates a DrmSessionManager for the player from a licence URL and an optional user agent.
 */
package co.valmera.app.ui.common.offline.player;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

/**
 * Builds the Widevine session of a protected video: its licence comes from the video's licence
 * address.
 */
public final class DrmSessionHelper {

    private DrmSessionHelper() {
    }

    public static DrmSessionManager createSessionManager(String contentId, String manifestUrl, String licenseUrl,
                                                         String userAgent) {
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory();
        // A null or empty user agent leaves the factory's default in place.
        if (userAgent != null && !userAgent.isEmpty()) httpFactory.setUserAgent(userAgent);
        // HttpMediaDrmCallback posts each key request to licenseUrl over connections made by
        // httpFactory.
        return new DefaultDrmSessionManager.Builder().build(new HttpMediaDrmCallback(licenseUrl, httpFactory));
    }
}
