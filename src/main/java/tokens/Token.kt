/*
 * Wraps a token string; equal strings give equal tokens.
 */
package tokens

data class Token(val value: String)
