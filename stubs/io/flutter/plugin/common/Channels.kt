// Stand-in for Flutter's method and event channels: the members this library calls.
package io.flutter.plugin.common

class MethodChannel {
    interface Result {
        fun success(result: Any?)
        fun error(code: String, message: String?, details: Any?)
    }
}

class EventChannel {
    var handler: StreamHandler? = null

    fun setStreamHandler(handler: StreamHandler?) {
        this.handler = handler
    }

    interface StreamHandler

    interface EventSink {
        fun endOfStream()
        fun error(code: String, message: String?, details: Any?)
    }
}
