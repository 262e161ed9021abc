// Stand-in for Firebase messaging: the app, its token store, and a server link kept in memory.
package com.google.firebase.messaging

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import java.io.IOException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future

interface h_2 {
    fun handleIntent(intent: Intent)
}

class F_2(val a: Any?)

class App(val senderId: String)

// tokens: the tokens the server holds.
class ServerLink(val tokens: MutableSet<String>, val token: String) {
    fun Y(): Future<*> = CompletableFuture<Any?>().apply {
        if (tokens.remove(token)) complete(null) else completeExceptionally(IOException("Unknown token"))
    }
}

class TokenStore(context: Context) {
    val b: SharedPreferences = context.getSharedPreferences("tokens", Context.MODE_PRIVATE)
}

class FirebaseMessaging(val a: App, val b: Context, val d: ServerLink) {
    var recorded: Pair<Any?, Boolean>? = null

    fun e() = d.token

    fun h(value: Any?, flag: Boolean) {
        recorded = value to flag
    }

    companion object {
        private var store: TokenStore? = null

        @Synchronized
        fun d(context: Context) = store ?: TokenStore(context).also { store = it }
    }
}
