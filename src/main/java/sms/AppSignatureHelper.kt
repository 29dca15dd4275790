package sms

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

/**
 * The app's hash for the SMS retriever: the first 11 characters of the Base64 SHA-256 of
 * "<package> <signature>", one per signing certificate. An SMS that ends with it reaches the app.
 */
class AppSignatureHelper(private val context: Context) {

    @Suppress("DEPRECATION")
    fun getAppSignatures(): ArrayList<String> {
        val packageName = context.packageName
        val signatures = try {
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        val hashes = ArrayList<String>()
        signatures?.forEach { signature ->
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update("$packageName ${signature.toCharsString()}".toByteArray(StandardCharsets.UTF_8))
            val hash = Base64.encodeToString(digest.digest(), Base64.NO_PADDING or Base64.NO_WRAP)
            hashes.add(hash.substring(0, 11))
        }
        return hashes
    }
}
