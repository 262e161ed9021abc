/*
 * Receives one outcome: a value through a, or an error through b.
 */
package completion

interface Completer {
    fun a(value: Any?)
    fun b(error: Throwable)
}
