// Stand-in for the shared helper that names a token's preference key.
package androidx.camera.core.impl

object d0_2 {
    fun C(token: String, subtype: String) = "$subtype|$token"
}
