package player

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter

/** What the live player shares between its builds: the bandwidth meter. */
class PlayerComponent {
    var bandwidthMeter: DefaultBandwidthMeter? = null
}
