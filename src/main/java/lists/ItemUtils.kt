package lists

import items.Item

// A read-only copy of a result list.
class ItemUtils private constructor(items: List<Item>) : List<Item> by items {
    companion object {
        fun r(list: List<Item>) = ItemUtils(list.toList())
    }
}

class ResultSource(var items: List<Item>) {
    fun f() = items
}
