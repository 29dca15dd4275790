/*
 * Keeps an in-memory map from content URI to ExoPlayer Download, filled from the DownloadManager's
 * index and kept current by its listener, and turns user taps into add, remove, pause or resume
 * commands sent to OfflineVideoDownloadService. A new download goes through DownloadTrackerHelper,
 * which prepares a DownloadHelper and then either starts at once or shows a track selection
 * dialog. When confirmDownloadOption is YES, a signed URL is fetched from the API first, and DRM
 * content gets a DrmSessionManager. Queued items wait in pendingQueue and start one at a time as
 * download states change. Fields set by onDownloadClicked are read by these later asynchronous
 * steps.
 */
package co.valmera.app.ui.common.offline.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import co.valmera.app.utils.CommonUtils;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.jwplayer.JWSignatureData;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.common.offline.player.DrmSessionHelper;
import co.valmera.app.utils.OnboardingUtils;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;

import data.DataManager;

import events.ErrorEvent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;

import io.reactivex.disposables.CompositeDisposable;

import offline.DownloadEventListener;
import offline.TrackSelectionDialog;

import com.google.gson.JsonObject;

import schedulers.SchedulerProvider;

import status.DownloadStatusMapper;

import kotlin.Triple;

public class DownloadTracker {
    private final Context appContext;
    private CompletionListener completionListener;
    /**
     * Keyed by Uri.parse(request.id). Requests are built with the content URI string as their id,
     * so lookups by content URI find entries that come from both the index and the listener.
     */
    private final HashMap<Uri, Download> downloadMap;
    private final CopyOnWriteArraySet<DownloadChangeListener> changeListeners;
    private final DownloadIndex downloadIndex;
    private final DataSource.Factory dataSourceFactory;
    /**
     * The library's default selector parameters with lowest bitrate forced. They are used for DRM
     * helpers, the dialog and per-renderer selections.
     */
    private final DefaultTrackSelector.Parameters trackParameters;
    /**
     * Helper for the most recent preparation. It is released before a new one is made, and the
     * listener borrows its FragmentManager to start queued items.
     */
    private DownloadTrackerHelper activeDownloadTracker;
    private DrmSessionManager drmSessionManager;
    private CompositeDisposable compositeDisposable;
    private DataManager apiService;
    /**
     * FIFO of (title, content URI, content id) triples waiting to start. Entries are matched
     * against request ids by the URI's string form.
     */
    private Queue<Triple<String, Uri, String>> pendingQueue;
    private String extension;
    private Uri contentUri;
    private RenderersFactory renderersFactory;
    private int confirmDownloadOption, courseId, contentType;
    /**
     * When true, onPrepared skips the dialog and applies the renderer choices saved in
     * trackSelectionDialog.
     */
    private boolean downloadConfirmed;
    /**
     * Queue entry taken out as the next to start. While it is non-null, a dialog confirmation only
     * queues the item and does not fetch.
     */
    private Triple<String, Uri, String> pendingDownload = null;
    private SchedulerProvider schedulers;
    private DownloadEventListener downloadEventListener;
    private TrackSelectionDialog trackSelectionDialog;
    /**
     * Time of the last onDownloadClicked. The listener compares it with the time of each state
     * change.
     */
    private Long lastChangeTime = 0L;
    private String contentId = null;

    public DownloadTracker(Context context, DataSource.Factory dataSourceFactory, DownloadManager
            downloadManager, DataManager apiService, SchedulerProvider schedulers) {
        this.appContext = context.getApplicationContext();
        this.dataSourceFactory = dataSourceFactory;
        changeListeners = new CopyOnWriteArraySet<>();
        downloadMap = new HashMap<>();
        this.apiService = apiService;
        this.schedulers = schedulers;
        downloadIndex = downloadManager.getDownloadIndex();
        // With lowest bitrate forced, a renderer without a dialog override selects its
        // lowest-bitrate track.
        trackParameters = DownloadHelper.getDefaultTrackSelectorParameters(context)
                .buildUpon()
                .setForceLowestBitrate(true)
                .build();
        compositeDisposable = new CompositeDisposable();
        // The listener is registered before the index scan, and both write to downloadMap.
        downloadManager.addListener(new DownloadTracker.DownloadListener());
        pendingQueue = new LinkedBlockingQueue<>();
        loadExistingDownloads();
    }

    public Download getDownload(Uri contentUri) {
        return this.downloadMap.get(contentUri);
    }

    public HashMap<Uri, Download> getDownloadMap() {
        return downloadMap;
    }

    public boolean isDownloading(Uri contentUri) {
        Download download = downloadMap.get(contentUri);
        // State 4 is Download.STATE_FAILED. A failed download counts as absent, while queued,
        // downloading and completed ones count as present.
        return download != null && download.state != 4;
    }

    public DownloadRequest getDownloadRequest(Uri contentUri) {
        Download download = downloadMap.get(contentUri);
        // Same rule as isDownloading: a failed download yields null.
        return download != null && download.state != 4 ? download.request : null;
    }

    private void loadExistingDownloads() {
        try (DownloadCursor loadedDownloads = this.downloadIndex.getDownloads()) {
            while (loadedDownloads.moveToNext()) {
                Download download = loadedDownloads.getDownload();
                // Request ids are content URI strings, so parsing them gives the same keys that
                // getDownload uses.
                this.downloadMap.put(Uri.parse(download.request.id), download);
            }
        } catch (IOException e) {
            // On failure the map keeps whatever rows were read before the error.
            Log.w("DownloadTracker", "Failed to query downloads", e);
        }

    }

    public Queue<Triple<String, Uri, String>> getPendingRequestQueue() {
        return pendingQueue;
    }

    public void removeDownload(Uri contentUri) {
        Download download = downloadMap.get(contentUri);
        if (download != null) {
            // Nothing is sent for a URI that is not in the map. The service removes by request id,
            // and onDownloadRemoved later drops the map entry.
            DownloadService.sendRemoveDownload(appContext, OfflineVideoDownloadService.class, download.request.id, false);
        }
    }

    public void removeAllDownloads() {
        DownloadService.sendRemoveAllDownloads(appContext, OfflineVideoDownloadService.class, false);
    }


    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    /**
     * Stores its arguments in fields before branching, because the signature fetch, the helper
     * callbacks and reportDeviceInfo read them later.
     */
    public void onDownloadClicked(FragmentManager fragmentManager, final String contentTitle, Uri contentUri, String extension,
                                  RenderersFactory renderersFactory, Boolean isRemoveReq, int confirmDownloadOption, String contentId,
                                  int courseId, int contentType) {
        this.lastChangeTime = System.currentTimeMillis();
        this.courseId = courseId;
        this.extension = extension;
        this.renderersFactory = renderersFactory;
        this.contentId = contentId;
        this.contentType = contentType;
        this.contentUri = contentUri;
        // Reset so that a fresh tap shows the track dialog. Only a YES confirmation or a queued
        // start sets it back to true.
        downloadConfirmed = false;
        this.confirmDownloadOption = confirmDownloadOption;
        Download download = downloadMap.get(contentUri);
        // Read again on each tap, so later callbacks report to the current app-level listener.
        downloadEventListener = ((ValmeraApplication) appContext.getApplicationContext()).getDownloadEventListener();
        if (download != null) {
            int downloadState;
            if (isRemoveReq) {
                Iterator<Triple<String, Uri, String>> iterator = pendingQueue.iterator();
                while (iterator.hasNext()) {
                    Triple<String, Uri, String> value = iterator.next();
                    // Drops the first queued entry whose URI string equals the request id. The
                    // break ends the iteration right after the removal.
                    if (value.getSecond().toString().equals(download.request.id)) {
                        pendingQueue.remove(value);
                        break;
                    }
                }

                downloadState = OnboardingUtils.DownloadState.DOWNLOAD_REMOVE.getState();
                Toast.makeText(appContext, appContext.getString(R.string.removing_download), Toast.LENGTH_SHORT).show();
                DownloadService.sendRemoveDownload(appContext, OfflineVideoDownloadService.class, download.request.id, false);
            } else if (download.state != 3) {
                downloadState = OnboardingUtils.DownloadState.DOWNLOAD_RESUME.getState();
                Toast.makeText(appContext, appContext.getString(R.string.resuming_download), Toast.LENGTH_SHORT).show();
                DownloadService.sendResumeDownloads(appContext, OfflineVideoDownloadService.class, false);
            } else {
                downloadState = OnboardingUtils.DownloadState.DOWNLOAD_PAUSE.getState();
                Toast.makeText(appContext, appContext.getString(R.string.pausing_download), Toast.LENGTH_SHORT).show();
                DownloadService.sendPauseDownloads(appContext, OfflineVideoDownloadService.class, false);
            }

            if (downloadEventListener != null) {
                // Reports the action taken, together with the tapped item's current percentage.
                downloadEventListener.onDownloadStateChanged(downloadState, contentUri.toString(), download.getPercentDownloaded());
                downloadEventListener.onDownloadActionHandled(isRemoveReq);
            }

            if (completionListener != null) {
                completionListener.onCompleted();
            }
        } else {
            // With no stored download, a remove request only drops a matching queued entry. Both
            // paths return without starting anything.
            if (isRemoveReq) {
                Iterator<Triple<String, Uri, String>> iterator = pendingQueue.iterator();
                while (iterator.hasNext()) {
                    Triple<String, Uri, String> value = iterator.next();
                    if (value.getSecond().toString().equals(this.contentUri.toString())) {
                        pendingQueue.remove(value);
                        return;
                    }
                }
                return;
            }

            if (activeDownloadTracker != null) {
                // Releases the previous helper and removes any dialog it added before a new
                // preparation begins.
                activeDownloadTracker.release();
            }

            // YES fetches a signed URL from the API first. Any other value prepares a helper
            // straight from the content URI and shows the dialog when there are tracks to choose.
            if (confirmDownloadOption == OnboardingUtils.TriState.YES.getValue()) {
                fetchSignatureAndStart(fragmentManager, contentTitle, this.contentId);
            } else {
                activeDownloadTracker = new DownloadTrackerHelper(
                        fragmentManager,
                        createHelperForUri(this.contentUri, this.extension, renderersFactory),
                        contentTitle,
                        this.contentUri.toString()
                );
            }
        }
    }

    private DownloadHelper createHelperForUri(Uri contentUri, String extension, RenderersFactory renderersFactory) {
        // The extension argument is not used. The helper gets the library's default track
        // parameters for the context rather than trackParameters.
        return DownloadHelper.forMediaItem(appContext, MediaItem.fromUri(contentUri), renderersFactory, dataSourceFactory);
    }

    private DownloadHelper createDrmHelper(RenderersFactory renderersFactory, String manifestUrl) {
        // Reads drmSessionManager, so startDrmDownload sets it before calling this. Unlike
        // createHelperForUri, it passes trackParameters.
        return DownloadHelper.forMediaItem(MediaItem.fromUri(Uri.parse(manifestUrl)), trackParameters, renderersFactory, dataSourceFactory, drmSessionManager);
    }

    private void fetchSignatureAndStart(FragmentManager fragmentManager, String contentName, String contentId) {
        String token = apiService.getAccessToken();
        // The request uses the contentUri field rather than a parameter, so callers set contentUri
        // first. Results arrive on the ui scheduler, errors go to handleFetchError, and the
        // subscription is held in compositeDisposable.
        compositeDisposable.add(apiService.getJWSignature(token, contentUri.toString(), contentId, true)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.ui())
                .subscribe(jwSignatureData -> startDownload(contentId, fragmentManager, contentName, jwSignatureData),
                        throwable -> handleFetchError(throwable)));
    }

    private void startDownload(String contentId, FragmentManager fragmentManager, String contentName, JWSignatureData jwSignatureData) throws Exception {
        // If the DRM block is present but its license or manifest URL is missing, nothing is
        // started and nothing is reported.
        if (jwSignatureData.getDrmUrls() != null) {
            // DRM content is only downloaded when both URLs are present
            if (jwSignatureData.getDrmUrls().getLicenseUrl() != null && jwSignatureData.getDrmUrls().getManifestUrl() != null) {
                // DRM session setup and helper creation run on a new plain thread, not on a
                // scheduler from SchedulerProvider.
                Thread thread = new Thread(() -> startDrmDownload(contentId, jwSignatureData, fragmentManager, contentName));
                thread.start();
            }
        } else {
            // Clear content is prepared from the signed URL. The request id stays the original
            // content URI string, so map keys and queue matching are unchanged.
            activeDownloadTracker =
                    new DownloadTrackerHelper(fragmentManager, createHelperForUri(Uri.parse(jwSignatureData.getUrl()), extension, renderersFactory), contentName, contentUri.toString());
        }
    }

    private void startDrmDownload(String contentId, JWSignatureData jwSignatureData, FragmentManager fragmentManager, String title) {
        // Stored in the field because createDrmHelper reads it on the next line.
        drmSessionManager = DrmSessionHelper.createSessionManager(contentId, jwSignatureData.getDrmUrls().getManifestUrl(), jwSignatureData.getDrmUrls().getLicenseUrl(), "");
        activeDownloadTracker =
                new DownloadTrackerHelper(fragmentManager, createDrmHelper(renderersFactory, jwSignatureData.getDrmUrls().getManifestUrl()), title, contentUri.toString());
    }

    private void handleFetchError(Throwable error) throws Exception {
        // Only a RetrofitException is acted on: a non-empty message is toasted and an ErrorEvent
        // is posted. Any other throwable is dropped.
        if (error instanceof RetrofitException) {
            RetrofitException retrofitException = (RetrofitException) error;
            String msg = retrofitException.getErrorMessage();
            if (msg != null && !msg.isEmpty()) {
                Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
            }

            ((ValmeraApplication) appContext.getApplicationContext()).getRxBus().send(new ErrorEvent());
        }
    }

    public interface DownloadChangeListener {
        void onDataChanged();
    }

    public interface CompletionListener {
        void onCompleted();
    }

    /**
     * Keeps downloadMap and the listeners in step with the DownloadManager, and starts queued
     * items as states change.
     */
    private class DownloadListener implements DownloadManager.Listener {
        private DownloadListener() {
        }

        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
            // Example: a change that arrives 20000 ms after the last tap gives a diff of 20000,
            // which is over 15000, so an ErrorEvent is posted. If no tap has happened,
            // lastChangeTime is 0 and every change posts one.
            Long diff = System.currentTimeMillis() - lastChangeTime;
            // More than 15 seconds since the last download action
            if (diff > 15 * 1000) {
                ((ValmeraApplication) appContext.getApplicationContext()).getRxBus().send(new ErrorEvent());
            }
            // On completion (state 3), device details are sent only when the stored offline sync
            // id is positive. They use the course, content and type of the last tap, not
            // necessarily those of this download.
            if (apiService.getOfflineSyncId() > 0 && download.state == 3) {
                reportDeviceInfo();
            }
            // Replaces the entry with the newest snapshot for that request id.
            downloadMap.put(Uri.parse(download.request.id), download);
            if (downloadEventListener != null) {
                OnboardingUtils.DownloadState downloadState = DownloadStatusMapper.getDownloadState(download);
                downloadEventListener.onDownloadStateChanged(downloadState.getState(), download.request.id, download.getPercentDownloaded());
            }

            // Notifies each registered change listener after the map has been updated.
            Iterator iterator = changeListeners.iterator();
            DownloadTracker.DownloadChangeListener listener;

            while (iterator.hasNext()) {
                listener = (DownloadTracker.DownloadChangeListener) iterator.next();
                listener.onDataChanged();
            }

            // State 0 is Download.STATE_QUEUED. The matching queue entry moves out of the queue
            // into pendingDownload.
            if (download.state == 0 && !pendingQueue.isEmpty()) {
                iterator = pendingQueue.iterator();

                while (iterator.hasNext()) {
                    Triple<String, Uri, String> value = (Triple<String, Uri, String>) iterator.next();
                    if (download.request.id.equals(value.getSecond().toString())) {
                        pendingDownload = value;
                        pendingQueue.remove(value);
                        break;
                    }
                }
            }

            // On failure (state 4), the held pending entry gets a fresh signature fetch with
            // downloadConfirmed set, so no dialog appears. Without an active helper to supply a
            // FragmentManager, the entry is cleared and not retried.
            if (download.state == 4 && pendingDownload != null) {

                Triple<String, Uri, String> nextDownload = pendingDownload;
                pendingDownload = null;
                contentUri = nextDownload.getSecond();
                downloadConfirmed = true;
                if (activeDownloadTracker != null) {
                    fetchSignatureAndStart(activeDownloadTracker.fragmentManager, nextDownload.getFirst(), nextDownload.getThird());
                }
            }

            if (download.state == 1 || download.state == 3 || download.state == 5) {

                // Stopped, completed or removing: start the next queued download, if any
                if (pendingQueue.isEmpty()) {
                    // An empty queue clears pendingDownload, so the next dialog confirmation
                    // fetches at once.
                    pendingDownload = null;
                } else {

                    // Example: with the queue holding [A, B] when X completes, A is removed and
                    // becomes pendingDownload and contentUri, and its signature is fetched. B
                    // waits for the next stop, completion or removal.
                    Triple<String, Uri, String> nextDownload = pendingQueue.remove();
                    pendingDownload = nextDownload;
                    contentUri = nextDownload.getSecond();
                    downloadConfirmed = true;
                    if (activeDownloadTracker != null) {
                        fetchSignatureAndStart(activeDownloadTracker.fragmentManager, nextDownload.getFirst(), nextDownload.getThird());
                    }
                }
            }

        }

        @Override
        public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
            // Drops a queued entry for the removed id first, so this content is not started again
            // from the queue.
            Iterator iterator = pendingQueue.iterator();
            while (iterator.hasNext()) {
                Triple<String, Uri, String> value = (Triple<String, Uri, String>) iterator.next();
                if (value.getSecond().toString().equals(download.request.id)) {
                    pendingQueue.remove(value);
                    break;
                }
            }

            downloadMap.remove(Uri.parse(download.request.id));
            if (downloadEventListener != null) {
                // The reported state is mapped from the removed Download's last snapshot.
                OnboardingUtils.DownloadState downloadState = DownloadStatusMapper.getDownloadState(download);
                downloadEventListener.onDownloadStateChanged(downloadState.getState(), download.request.id, download.getPercentDownloaded());
            }

            iterator = changeListeners.iterator();

            while (iterator.hasNext()) {
                DownloadTracker.DownloadChangeListener listener = (DownloadTracker.DownloadChangeListener) iterator.next();
                listener.onDataChanged();
            }

        }
    }

    /**
     * One preparation attempt for one item: the constructor starts DownloadHelper.prepare with
     * this object as the callback, and the result comes back through onPrepared or onPrepareError.
     * The dialog's confirm and dismiss events are also handled here.
     */
    public final class DownloadTrackerHelper implements DownloadHelper.Callback, DialogInterface
            .OnClickListener, DialogInterface.OnDismissListener {
        private final String contentName;
        private final String contentUrl;
        private final FragmentManager fragmentManager;
        private final DownloadHelper downloadHelper;
        private TrackSelectionDialog selectionDialog;
        private MappingTrackSelector.MappedTrackInfo mappedTrackInfo;

        public DownloadTrackerHelper(FragmentManager fragmentManager, DownloadHelper downloadHelper,
                                     String contentName, String contentUrl) {
            this.fragmentManager = fragmentManager;
            this.downloadHelper = downloadHelper;
            this.contentName = contentName;
            this.contentUrl = contentUrl;
            downloadHelper.prepare(this);
        }

        public void release() {
            downloadHelper.release();
            if (selectionDialog != null) {
                // Also removes this helper's dialog if one was added.
                fragmentManager.beginTransaction().remove(selectionDialog).commit();
            }
        }

        @Override
        public void onPrepared(DownloadHelper helper) {
            // With zero periods, the whole stream is requested without any track selection.
            if (helper.getPeriodCount() == 0) {
                Log.d("DownloadTracker", "No periods found. Downloading entire stream.");
                this.startDefaultDownload();
                this.downloadHelper.release();
            } else {
                // Only period 0's track mapping decides whether the dialog has content. That
                // mapping is also used for the renderer loop in startDownloadWithSelection.
                this.mappedTrackInfo = this.downloadHelper.getMappedTrackInfo(0);
                if (!TrackSelectionDialog.hasContent(this.mappedTrackInfo)) {
                    Log.d("DownloadTracker", "No dialog content. Downloading entire stream.");
                    this.startDefaultDownload();
                    this.downloadHelper.release();
                } else {
                    // A confirmed preparation (a queued start, or the second fetch after a YES
                    // click) skips the dialog and applies the saved selection.
                    if (downloadConfirmed) {
                        startDownloadWithSelection();
                        this.downloadHelper.release();
                        return;
                    }
                    this.selectionDialog =
                            TrackSelectionDialog.create(R.string.exo_download_description,
                                    this.mappedTrackInfo, trackParameters, false, true, this, this);

                    try {
                        // The dialog is added only when the FragmentManager exists and its state
                        // is not saved. Otherwise no dialog is shown and nothing is downloaded.
                        if (fragmentManager != null && !fragmentManager.isStateSaved()) {
                            fragmentManager.beginTransaction().add(selectionDialog, TrackSelectionDialog.TAG).commit();
                        }
                    } catch (Exception e) {
                        CommonUtils.logException(e);
                    }

                }
            }
        }

        @Override
        public void onPrepareError(DownloadHelper helper, IOException e) {
            if (downloadEventListener != null) {
                // Reports failure with -1 percent for the content URL. The log text tells live
                // content apart from other failures.
                downloadEventListener.onDownloadStateChanged(OnboardingUtils.DownloadState.DOWNLOAD_FAILED.getState(), this.contentUrl, -1);
                downloadEventListener.onDownloadActionHandled(false);
            }

            Toast.makeText(appContext, R.string.download_start_error, Toast.LENGTH_LONG).show();
            String errorString = e instanceof DownloadHelper.LiveContentUnsupportedException ? "Downloading live content not supported" : "Failed to start download due to unsupported file type";

            Log.e("DownloadTracker", errorString, e);

            ((ValmeraApplication) appContext.getApplicationContext()).getRxBus().send(new ErrorEvent());
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

            if (downloadEventListener != null) {
                downloadEventListener.onDownloadActionHandled(false);
            }

            // Saves this dialog in the outer field so that later confirmed preparations, including
            // queued ones, reuse its renderer choices.
            trackSelectionDialog = this.selectionDialog;
            // With YES, this click only records confirmation and queues the item. The download
            // itself is prepared by another signature fetch, whose helper sees downloadConfirmed
            // and skips the dialog.
            if (confirmDownloadOption == OnboardingUtils.TriState.YES.getValue()) {
                downloadConfirmed = true;
                Triple<String, Uri, String> currentDownload = new Triple<>(this.contentName, Uri.parse(this.contentUrl), contentId);
                // Triple compares all three parts, so the same title, URI and id are queued only
                // once.
                if (!pendingQueue.contains(currentDownload)) {
                    pendingQueue.add(currentDownload);
                }

                // If another item is already pending, this one waits in the queue for the listener
                // to start it.
                if (pendingDownload == null) {
                    fetchSignatureAndStart(fragmentManager, contentName, contentId);
                }
            } else {
                // Otherwise the selection from this dialog is applied to this helper's already
                // prepared tracks right away.
                startDownloadWithSelection();
            }

        }


        @Override
        public void onDismiss(DialogInterface dialogInterface) {

            // There is no check of whether onClick ran first, so every dismissal reports a cancel
            // with 0 percent and releases the helper.
            this.selectionDialog = null;

            if (downloadEventListener != null) {
                downloadEventListener.onDownloadStateChanged(OnboardingUtils.DownloadState.DOWNLOAD_CANCEL.getState(), this.contentUrl, 0);
                downloadEventListener.onDownloadActionHandled(false);
            }

            this.downloadHelper.release();

            if (completionListener != null) {
                completionListener.onCompleted();
            }
        }

        private void startDefaultDownload() {
            startDownload(this.buildRequest());
        }

        private void startDownloadWithSelection() {
            // Each period's selections are cleared and rebuilt from the saved dialog. Renderers it
            // disables get no tracks, and if no dialog has been saved, nothing is added.
            for (int i = 0; i < this.downloadHelper.getPeriodCount(); ++i) {
                this.downloadHelper.clearTrackSelections(i);

                for (int j = 0; j < this.mappedTrackInfo.getRendererCount(); ++j) {
                    if (trackSelectionDialog != null && !trackSelectionDialog.isRendererDisabled(j)) {
                        downloadHelper.addTrackSelectionForSingleRenderer(i, j, trackParameters,
                                trackSelectionDialog.getOverrides(j));
                    }
                }
            }

            DownloadRequest downloadRequest = this.buildRequest();
            // A request with an empty streamKeys list is not sent.
            if (downloadRequest == null || !downloadRequest.streamKeys.isEmpty()) {
                this.startDownload(downloadRequest);
            }
        }

        private void startDownload(DownloadRequest downloadRequest) {
            if (downloadEventListener != null) {
                // START is reported before the service has accepted the request.
                downloadEventListener.onDownloadStateChanged(OnboardingUtils.DownloadState.DOWNLOAD_START.getState(), this.contentUrl, 0);
            }
            DownloadService.sendAddDownload(appContext, OfflineVideoDownloadService.class, downloadRequest, false);
        }

        private DownloadRequest buildRequest() {
            // The request id is contentUrl, which the listener parses back into downloadMap keys.
            // The title is stored as UTF-8 custom data.
            return this.downloadHelper.getDownloadRequest(this.contentUrl, Util.getUtf8Bytes(this.contentName));
        }
    }

    /**
     * Error handler for the reportDeviceInfo call, so failures of that call are dropped.
     */
    private static void ignoreError(Throwable ign) throws Exception {
        // Ignore errors
    }

    private void reportDeviceInfo() {
        // Sends the course, content and type stored by the last onDownloadClicked, plus the device
        // model. The response is only logged.
        JsonObject requestParams = new JsonObject();
        requestParams.addProperty("courseId", courseId);
        requestParams.addProperty("contentId", this.contentId);
        requestParams.addProperty("contentType", this.contentType);
        requestParams.addProperty("deviceName", Build.MODEL);
        compositeDisposable.add(apiService.saveOfflineData(apiService.getAccessToken(), requestParams).subscribeOn(schedulers.io())
                .observeOn(schedulers.ui()).subscribe(baseResponseModel -> logSaveResult(baseResponseModel),
                        throwable -> ignoreError(throwable)));
    }

    private static void logSaveResult(BaseResponseModel model) throws Exception {
        Log.d("DownloadTracker", "saveOfflineData: " + model.getMessage());
    }
}
