package listeners

/** Told when a SessionQueue has run all its steps. */
interface QueueCompletionListener {
    fun onComplete()
}
