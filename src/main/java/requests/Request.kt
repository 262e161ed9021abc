/*
 * Wraps any value; requests holding equal values are equal, which the tests rely on.
 */
package requests

data class Request(val value: Any?)
