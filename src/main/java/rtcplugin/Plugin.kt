/*
 * AudioHandler holds a device in d, and its companion applies the microphone-mute argument to that
 * device's AudioManager. ResultPoster answers a method call with an error: the code is the
 * throwable's simple class name and the message is the throwable's message.
 */
package rtcplugin

import android.content.Context
import android.os.Handler
import audiodevice.AudioDevice
import io.flutter.plugin.common.MethodChannel

class AudioHandler(val a: Context) {
    var d: AudioDevice? = null
    var e = false

    companion object {
        fun a(module: AudioDevice, args: PluginArgs) {
            module.audioManager.isMicrophoneMute = args.microphoneMute
        }
    }
}

class PluginArgs(val microphoneMute: Boolean)

class AudioOptions(val speakerphone: Boolean)

class ArgsHolder(val a: AudioOptions)

class ChannelHolder(val f: Handler)

class ResultPoster(val result: MethodChannel.Result, val error: Throwable, val kind: Int) : Runnable {
    override fun run() = result.error(error.javaClass.simpleName, error.message, null)
}
