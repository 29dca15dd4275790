package amplitude

/** The level of the last PCM buffer processed: its loudest 16-bit little-endian sample, 0 to 32768. */
class AmplitudeProcessor {

    @Volatile
    private var amplitude = 0

    fun processBuffer(data: ByteArray) {
        var peak = 0
        var i = 0
        while (i + 1 < data.size) {
            val sample = (data[i].toInt() and 0xFF) or (data[i + 1].toInt() shl 8)
            peak = maxOf(peak, kotlin.math.abs(sample))
            i += 2
        }
        amplitude = peak
    }

    fun getAmplitude(): Int = amplitude
}
