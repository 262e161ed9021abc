// Stand-in for the Flutter Firebase core plugin: runs the work it was made with.
package io.flutter.plugins.firebase.core

import taskapi.TaskCompletion
import taskapi.completeWith
import tokens.Token

class FlutterFirebaseCorePlugin(private val work: (Token) -> Any?) {
    companion object {
        fun n(plugin: FlutterFirebaseCorePlugin, token: Token, completion: TaskCompletion) =
            completion.completeWith { plugin.work(token) }
    }
}
