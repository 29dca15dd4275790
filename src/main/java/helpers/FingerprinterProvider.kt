package helpers

import android.content.Context
import com.fingerprintjs.android.fingerprint.Fingerprinter

/**
 * Gives the device fingerprinter that sign-up sends its fingerprint with.
 */
class FingerprinterProvider(private val context: Context?) {

    /** The fingerprinter of the given algorithm version. */
    fun getFingerprinter(version: Int): Fingerprinter = Fingerprinter(context!!.applicationContext, version)
}
