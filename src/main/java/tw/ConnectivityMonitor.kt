/*
 * Polls ConnectivityManager's active network every five seconds and turns the answers into cold
 * flows that keep polling until their collector stops.
 */
package tw

import android.content.Context
import android.net.ConnectivityManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow

/** Reports the device's connection: whether there is internet, and whether a network is up. */
class ConnectivityMonitor {

    class NetworkState(val isAvailable: Boolean)

    fun observeInternetConnectivity(context: Context? = null): Flow<Boolean> = flow {
        while (true) {
            // Without a context no check can be made, so the flow reports connected.
            // distinctUntilChanged then passes only changes: polls of true, true, false emit true
            // and then false.
            emit(context?.let { isConnected(it) } ?: true)
            delay(POLL_MS)
        }
    }.distinctUntilChanged()

    fun observeNetworkConnectivity(context: Context): Flow<NetworkState> = flow {
        var last: Boolean? = null
        while (true) {
            val now = isConnected(context)
            // The first poll always emits because last starts as null; later polls emit only when
            // the state changes.
            if (now != last) emit(NetworkState(now))
            last = now
            delay(POLL_MS)
        }
    }

    private fun isConnected(context: Context): Boolean {
        // If no ConnectivityManager is available, the device counts as offline.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }

    companion object {
        private const val POLL_MS = 5000L
    }
}
