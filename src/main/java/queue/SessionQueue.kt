package queue

import android.os.Handler
import android.os.Looper
import listeners.QueueCompletionListener

/** Steps that run one after another before a live class goes live; the listener hears the end. */
class SessionQueue {
    private val steps = ArrayDeque<() -> Unit>()
    private var listener: QueueCompletionListener? = null

    fun add(step: () -> Unit) = steps.addLast(step)

    fun setCompletionListener(listener: QueueCompletionListener) {
        this.listener = listener
    }

    fun start() {
        val main = Handler(Looper.getMainLooper())
        main.post {
            while (steps.isNotEmpty()) steps.removeFirst().invoke()
            listener?.onComplete()
        }
    }
}
