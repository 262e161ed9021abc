// Stand-in for the org.webrtc renderers: listener lists and a raw I420 frame writer.
package org.webrtc

import java.io.OutputStream
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch

class EglRenderer {
    val frameListeners = ArrayList<FrameListener>()
    val renderListeners = ArrayList<RenderListener>()

    interface FrameListener

    interface RenderListener

    companion object {
        fun f(renderer: EglRenderer, latch: CountDownLatch, listener: FrameListener) {
            renderer.frameListeners.remove(listener)
            latch.countDown()
        }

        fun b(renderer: EglRenderer, latch: CountDownLatch, listener: RenderListener) {
            renderer.renderListeners.remove(listener)
            latch.countDown()
        }
    }
}

open class Releasable {
    var released = false

    fun release() {
        // Only sets a flag, unlike WebRTC's reference-counted release(), which drops one reference
        // and frees the buffer only when the count reaches zero.
        released = true
    }
}

class VideoFrame : Releasable() {
    class I420Buffer(val dataY: ByteBuffer, val dataU: ByteBuffer, val dataV: ByteBuffer) : Releasable()
}

class VideoFileRenderer(val output: OutputStream) {
    companion object {
        fun d(renderer: VideoFileRenderer, buffer: VideoFrame.I420Buffer, frame: VideoFrame) {
            for (plane in listOf(buffer.dataY, buffer.dataU, buffer.dataV)) {
                val bytes = ByteArray(plane.remaining())
                plane.duplicate().get(bytes)
                renderer.output.write(bytes)
            }
            buffer.release()
            frame.release()
        }
    }
}
