/*
 * Wraps an AudioManager for a call. b puts the manager into communication mode and sets the
 * ModeFlag only if that succeeds, while a RuntimeException from the switch goes to the callback
 * installed by l. j applies the speakerphone option. DeviceImpl takes its manager from the factory
 * and its flag from the router. LegacyDevice fetches the system audio service itself and starts
 * with an unset flag of its own.
 */
package audiodevice

import android.content.Context
import android.media.AudioManager
import errors.ErrorCallback
import flags.ModeFlag
import routing.AudioRouter
import rtcplugin.AudioOptions
import java.util.concurrent.Executor

abstract class AudioDevice(val audioManager: AudioManager, private val flag: ModeFlag) {
    var errorCallback: ErrorCallback? = null

    fun l(callback: ErrorCallback) {
        errorCallback = callback
    }

    // Start: the device goes into communication mode.
    fun b() {
        try {
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            flag.set(true)
        } catch (e: RuntimeException) {
            errorCallback?.onError(e)
        }
    }

    fun j(options: AudioOptions) {
        audioManager.isSpeakerphoneOn = options.speakerphone
    }
}

class DeviceFactory(val context: Context, val flag: ModeFlag, val audioManager: AudioManager, val executor: Executor)

class DeviceImpl(
    context: Context,
    executor: Executor,
    router: AudioRouter,
    flag: ModeFlag,
    options: AudioOptions,
    factory: DeviceFactory,
    flags: Int
) : AudioDevice(factory.audioManager, router.flag)

class LegacyDevice(context: Context, stereo: Boolean, executor: Executor, options: AudioOptions) :
    AudioDevice(context.getSystemService(Context.AUDIO_SERVICE) as AudioManager, ModeFlag(false))
