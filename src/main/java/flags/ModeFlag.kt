package flags

import java.util.concurrent.atomic.AtomicBoolean

// Set once the audio device has gone into communication mode.
class ModeFlag(value: Boolean) : AtomicBoolean(value)
