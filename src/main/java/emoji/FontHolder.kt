/*
 * Only holds a Context in a and adds no behavior of its own.
 */
package emoji

import android.content.Context

class FontHolder(val a: Context)
