// Stand-in for fingerprintjs-android's Fingerprinter (the library is published on no registry
// served here): a hash of the device's build and its Android id, the same on every call.
package com.fingerprintjs.android.fingerprint

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.fingerprintjs.android.fingerprint.signal_providers.StabilityLevel
import java.security.MessageDigest

class Fingerprinter(private val context: Context, private val version: Int) {

    @SuppressLint("HardwareIds")
    fun getFingerprint(stabilityLevel: StabilityLevel, listener: (String) -> Unit) {
        val signals = mutableListOf("v$version", Build.MANUFACTURER, Build.MODEL, Build.BRAND, Build.BOARD,
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))
        if (stabilityLevel != StabilityLevel.STABLE) signals += Build.FINGERPRINT
        val digest = MessageDigest.getInstance("SHA-256").digest(signals.joinToString("|").toByteArray())
        listener(digest.joinToString("") { "%02x".format(it) })
    }
}
