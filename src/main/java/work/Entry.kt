/*
 * A lambda-friendly unit of work that returns a value or throws.
 */
package work

fun interface Entry {
    fun call(): Any?
}
