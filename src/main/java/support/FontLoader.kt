/*
 * Looks up a content provider that answers the emoji-font action and builds a FontRequest from its
 * authority, package and signing certificates. Only the first provider whose app carries
 * FLAG_SYSTEM is used; without one the result is null. The request goes into a FontLoaderState
 * whose executor f is still unset, so the caller must set f before loading.
 */
package support

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.provider.FontRequest
import fonts.FontLoaderState

object FontLoader {
    // The config of the system's emoji font provider, or null when the device has none.
    fun a(context: Context): FontConfig? {
        val pm = context.packageManager
        val provider = pm.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
            .map { it.providerInfo }
            .firstOrNull { it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 } ?: return null
        val signatures = pm.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures!!
        val request = FontRequest(
            provider.authority,
            provider.packageName,
            "emojicompat-emoji-font",
            listOf(signatures.map { it.toByteArray() })
        )
        return FontConfig(FontLoaderState(context, request))
    }
}

class FontConfig(val a: FontLoaderState)
