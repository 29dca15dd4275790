// Stand-in for fingerprintjs-android's stability levels (the library is published on no registry
// served here).
package com.fingerprintjs.android.fingerprint.signal_providers

enum class StabilityLevel {
    STABLE, OPTIMAL, UNIQUE
}
