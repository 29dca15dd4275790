package recorder

/** Receives each buffer of 16-bit PCM samples the recorder reads, on the recorder's thread. */
fun interface AmplitudeListener {
    fun onBuffer(data: ByteArray)
}
