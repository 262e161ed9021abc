package store

class Controller(val c: StoreRef)

class StoreRef(val b: Store)

// notify receives the sink's key -> payload map each time it sends changes.
class Store(notify: (Map<String, Any>) -> Unit) {
    var c: String? = null
    val d = Sink(notify)
}

class Sink(private val notify: (Map<String, Any>) -> Unit) {
    val d = Cache()
    var v = false

    fun h() {
        if (v) {
            notify(HashMap(d.i.c))
            v = false
        }
    }
}

class Cache {
    val i = CacheTable()
}

class CacheTable {
    val c = HashMap<String, Any>()
}

data class Event(val key: String, val payload: Any?) {
    fun j() = payload
    fun c() = key
}
