/*
 * Holds an AudioManager, a Handler and the ModeFlag that DeviceImpl reuses.
 */
package routing

import android.media.AudioManager
import android.os.Handler
import flags.ModeFlag

class AudioRouter(val audioManager: AudioManager, val handler: Handler, val flag: ModeFlag)
