/*
 * Holds a session's result list, its picked items and a state that v overwrites. In j, a position
 * outside the list gives first; for a two-item list, both 5 and -1 fall back this way.
 */
package session

import app.dispatch.EnvironmentImpl
import environment.Config
import items.Item
import lists.ItemUtils

class PendingState(val a: Config) {
    var b: ItemUtils? = null
    var d: Item? = null
    var e: Item? = null
    var f: Item? = null
    var state = 0

    fun v(state: Int) {
        this.state = state
    }

    companion object {
        // The item at the environment's position, else the first item.
        fun j(env: EnvironmentImpl, list: ItemUtils, first: Item, config: Config) =
            list.getOrNull(env.T()) ?: first
    }
}
