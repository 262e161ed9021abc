/*
 * Loads a font off the caller's thread. FontLoaderState.a fetches the request on executor f, turns
 * a non-OK status or an unbuildable typeface into an exception, and passes the outcome to a
 * FontHook. The hook tells its FontCallback, then shuts its pool down even if the callback throws.
 */
package fonts

import android.content.Context
import android.graphics.Typeface
import android.provider.FontRequest
import android.provider.FontsContract
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

interface FontCallback {
    fun onLoaded(font: Typeface)
    fun a(error: Throwable)
}

// Tells the callback the font or the failure, then shuts the pool down.
class FontHook(private val callback: FontCallback, private val pool: ThreadPoolExecutor) {
    fun loaded(font: Typeface) = try {
        callback.onLoaded(font)
    } finally {
        pool.shutdown()
    }

    fun failed(error: Throwable) = try {
        callback.a(error)
    } finally {
        pool.shutdown()
    }
}

class FontLoaderState(private val context: Context, private val request: FontRequest) {
    val d = Any()
    var f: Executor? = null

    // Fetches the font from its provider on f and tells the hook.
    fun a(hook: FontHook) {
        // f must be set before a is called, or !! throws on the caller's thread; the lock guards
        // only the read of f, not the fetch.
        synchronized(d) { f!! }.execute {
            val font = try {
                val result = FontsContract.fetchFonts(context, null, request)
                if (result.statusCode != FontsContract.FontFamilyResult.STATUS_OK) {
                    throw RuntimeException("Font provider answered ${result.statusCode}")
                }
                FontsContract.buildTypeface(context, null, result.fonts)
                    ?: throw RuntimeException("Font could not be built")
            } catch (e: Throwable) {
                hook.failed(e)
                return@execute
            }
            hook.loaded(font)
        }
    }
}
