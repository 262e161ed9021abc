/*
 * A single-method interface, so callers can pass a lambda as a Listener.
 */
package audiosink

fun interface Listener {
    fun onReleased()
}
