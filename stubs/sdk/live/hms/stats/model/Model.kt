/* Stand-in for the 100ms player-stats models (see live/hms/stats/Stats.kt). */
package live.hms.stats.model

class InitConfig(val eventRate: Long)

class PlayerStats(val playbackState: Int, val bufferedPosition: Long, val position: Long)
