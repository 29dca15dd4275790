package bf

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.random.Random

/**
 * The moving mark over a playing video: the text view wanders to a new place over the player every
 * few seconds, so a recording shows it wherever it is cut.
 */
object ScreenRotation {

    private var job: Job? = null

    fun start(activity: Activity, player: View, mark: TextView, scope: LifecycleCoroutineScope) {
        stop()
        mark.visibility = View.VISIBLE
        job = scope.launch {
            while (true) {
                mark.translationX = Random.nextInt(0, maxOf(1, player.width - mark.width)).toFloat()
                mark.translationY = Random.nextInt(0, maxOf(1, player.height - mark.height)).toFloat()
                delay(5000)
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }
}
