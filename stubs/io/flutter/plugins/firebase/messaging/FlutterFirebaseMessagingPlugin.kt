// Stand-in for the Flutter Firebase messaging plugin: runs the work it was made with.
package io.flutter.plugins.firebase.messaging

import taskapi.TaskCompletion
import taskapi.completeWith

class FlutterFirebaseMessagingPlugin(private val work: (Map<*, *>) -> Any?) {
    companion object {
        fun i(plugin: FlutterFirebaseMessagingPlugin, arguments: Map<*, *>, completion: TaskCompletion) =
            completion.completeWith { plugin.work(arguments) }
    }
}
