/*
 * Logs each error it receives at error level under the ErrorCallback tag.
 */
package errors

import android.util.Log

class ErrorCallback(val kind: Int) {
    fun onError(error: Exception) {
        Log.e("ErrorCallback", "Audio device error", error)
    }
}
