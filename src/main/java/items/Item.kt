/*
 * Wraps one value; as a data class, items holding equal values are equal.
 */
package items

data class Item(val value: Any?)
