/*
 * Copies one map entry's key and value into an element's values, overwriting an existing key.
 */
package adapters

import gate.Element

class Adapter {
    fun u(element: Element, entry: Map.Entry<*, *>) {
        element.values[entry.key] = entry.value
    }
}
