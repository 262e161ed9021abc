/*
 * Turns a listener's onReleased into a Runnable that can be posted.
 */
package tasks

import audiosink.Listener

class Callback(val listener: Listener, val kind: Int) : Runnable {
    override fun run() = listener.onReleased()
}
