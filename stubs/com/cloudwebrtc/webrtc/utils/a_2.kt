// Stand-in for flutter-webrtc's reply that answers a method call with success.
package com.cloudwebrtc.webrtc.utils

import io.flutter.plugin.common.MethodChannel

class a_2(val result: MethodChannel.Result, val kind: Int) : Runnable {
    override fun run() = result.success(null)
}
