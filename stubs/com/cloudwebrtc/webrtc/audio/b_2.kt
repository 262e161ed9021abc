// Stand-in for flutter-webrtc's audio executor: one worker thread.
package com.cloudwebrtc.webrtc.audio

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class b_2(val kind: Int) : Executor by Executors.newSingleThreadExecutor()
