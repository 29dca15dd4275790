package recorder

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log

/**
 * Records the microphone as 16-bit mono PCM on a thread of its own and hands each buffer read to
 * the listener, from startRecording until stopRecording.
 */
class AmplitudeRecorder(private val listener: AmplitudeListener) {

    @Volatile
    private var thread: Thread? = null // the thread reading now; null while stopped

    @SuppressLint("MissingPermission") // the caller starts it once RECORD_AUDIO is held
    @Synchronized
    fun startRecording() {
        if (thread != null) return
        // Half a second of samples a read, so the level is handed on twice a second.
        val size = maxOf(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING), SAMPLE_RATE)
        val record = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, size)
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            return
        }
        record.startRecording()
        thread = Thread({ readLoop(record, size) }, "AmplitudeRecorder").apply { isDaemon = true }
        thread?.start()
    }

    private fun readLoop(record: AudioRecord, size: Int) {
        val buffer = ByteArray(size)
        try {
            while (thread === Thread.currentThread()) {
                val read = record.read(buffer, 0, size)
                if (read <= 0) break
                if (thread === Thread.currentThread()) listener.onBuffer(buffer.copyOf(read))
            }
        } catch (e: RuntimeException) {
            Log.w("AmplitudeRecorder", "recording stopped", e)
        } finally {
            record.stop()
            record.release()
        }
    }

    @Synchronized
    fun stopRecording() {
        val old = thread
        thread = null
        // Wait for the reader to release the microphone, so a new start can open it again.
        if (old != null && old !== Thread.currentThread()) old.join()
    }

    private companion object {
        const val SAMPLE_RATE = 44100
        const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
    }
}
