/*
 * Gate pairs an open flag with a request handler; Element keeps its values in insertion order.
 */
package gate

import requests.Request

class Gate(val j_2: Boolean, val a: RequestHandler)

fun interface RequestHandler {
    fun l(request: Request)
}

class Element {
    val values = LinkedHashMap<Any?, Any?>()
}
