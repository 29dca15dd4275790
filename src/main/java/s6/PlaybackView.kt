package s6

import co.valmera.app.data.model.jwplayer.DrmUrls
import com.google.gson.JsonObject
import mvp.MvpView

/** The online player as its presenter sees it: the stream's address arrives, errors are reported. */
interface PlaybackView : MvpView {
    fun onDrmUrlsFetch(drmUrls: DrmUrls?)
    fun onSignedUrlFetched(url: String?)
    fun sendPlayerErrorEvent(extras: JsonObject?, props: HashMap<String, Any>)
    fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>)
}
