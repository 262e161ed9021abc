/*
 * Wraps an Int; as a data class, priorities with equal values compare equal.
 */
package priority

data class Priority(val value: Int)
