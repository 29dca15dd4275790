package offline;

/**
 * Told how a video's download goes: its state (OnboardingUtils.DownloadState) and progress, and when
 * a tap on its download button has been handled.
 */
public interface DownloadEventListener {

    void onDownloadStateChanged(int state, String contentUrl, float percentDownloaded);

    void onDownloadActionHandled(boolean isRemoveRequest);
}
