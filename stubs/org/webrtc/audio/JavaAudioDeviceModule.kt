// Stand-in for WebRTC's audio device module: it only tracks whether it records.
package org.webrtc.audio

open class JavaAudioDeviceModule {
    var recording = true

    open fun requestStopRecording() {
        recording = false
    }
}
