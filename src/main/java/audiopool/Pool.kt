/*
 * Runner calls the entry and hands its result to completer.a, or anything it throws to
 * completer.b, never both; Pool holds an object p, an Int r and an optional executor q.
 */
package audiopool

import completion.Completer
import work.Entry
import java.util.concurrent.ExecutorService

object Pool {
    val p = Any()
    var r = 0
    var q: ExecutorService? = null
}

class Runner(val kind: Int, val entry: Entry, val completer: Completer) : Runnable {
    override fun run() {
        val result = try {
            entry.call()
        } catch (e: Throwable) {
            completer.b(e)
            return
        }
        completer.a(result)
    }
}
