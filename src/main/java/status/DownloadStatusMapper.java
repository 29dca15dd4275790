/*
 * Maps ExoPlayer's Download.state to the app's OnboardingUtils.DownloadState through a single
 * switch. The class cannot be instantiated and keeps no state.
 */
package status;

import co.valmera.app.utils.OnboardingUtils;

import com.google.android.exoplayer2.offline.Download;

/**
 * The app's download state for the state ExoPlayer reports.
 */
public final class DownloadStatusMapper {

    private DownloadStatusMapper() {
    }

    public static OnboardingUtils.DownloadState getDownloadState(Download download) {
        switch (download.state) {
            case Download.STATE_QUEUED:
                return OnboardingUtils.DownloadState.DOWNLOAD_QUEUED;
            case Download.STATE_STOPPED:
                return OnboardingUtils.DownloadState.DOWNLOAD_PAUSE;
            case Download.STATE_DOWNLOADING:
            // Both actively downloading and restarting count as in progress, so callers see no
            // separate restart state.
            case Download.STATE_RESTARTING:
                return OnboardingUtils.DownloadState.DOWNLOAD_IN_PROGRESS;
            case Download.STATE_COMPLETED:
                return OnboardingUtils.DownloadState.DOWNLOAD_SUCCESS;
            case Download.STATE_FAILED:
                return OnboardingUtils.DownloadState.DOWNLOAD_FAILED;
            case Download.STATE_REMOVING:
                return OnboardingUtils.DownloadState.DOWNLOAD_REMOVE;
            // Any other state code falls to DOWNLOAD_UNKNOWN rather than throwing.
            default:
                return OnboardingUtils.DownloadState.DOWNLOAD_UNKNOWN;
        }
    }
}
