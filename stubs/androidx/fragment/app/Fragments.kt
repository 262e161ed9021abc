// Stand-in for androidx.fragment.app: pending effects, shared-element callbacks and view bounds.
package androidx.fragment.app

import android.app.SharedElementCallback
import android.graphics.Rect
import android.view.View

// Runs its completion once every pending effect is done.
class EffectController(private val completion: Runnable) {
    val pending = HashSet<e_2>()

    fun c(effect: e_2) {
        if (pending.remove(effect) && pending.isEmpty()) completion.run()
    }
}

class Operation(val a: EffectController)

class e_2(val c: Operation) {
    init {
        c.a.pending += this
    }
}

open class Fragment {
    /**
     * This stub keeps one callback for both directions, unlike androidx Fragment, which keeps
     * separate enter and exit shared-element callbacks.
     */
    var sharedElementCallback: SharedElementCallback? = null
}

class H0_2(val c: Fragment?)

class m_2(val o: Boolean, val n: Map<String, View>)

object v0_2 {
    fun a(inFragment: Fragment?, outFragment: Fragment?, isPop: Boolean, elements: Map<String, View>) {
        val leading = if (isPop) outFragment else inFragment
        leading?.sharedElementCallback?.onSharedElementEnd(elements.keys.toList(), elements.values.toList(), null)
    }
}

object C0_2 {
    fun g(view: View, rect: Rect) {
        val at = IntArray(2)
        view.getLocationOnScreen(at)
        rect.set(at[0], at[1], at[0] + view.width, at[1] + view.height)
    }
}
