/*
 * Runs DispatchTask under Robolectric for kinds 0 through 24 and for one unknown kind, checking
 * how each kind uses its three arguments: which callback it answers, what state it changes and in
 * what order. Answers records every outcome in call order. The direct executor finishes any work
 * handed to it before run returns, so most checks can follow straight after the call.
 */
package app.dispatch

import adapters.Adapter
import android.app.SharedElementCallback
import android.content.*
import android.content.pm.*
import android.graphics.Rect
import android.graphics.Typeface
import android.media.AudioManager
import android.media.AudioTrack
import android.os.*
import android.view.View
import android.webkit.*
import android.widget.FrameLayout
import androidx.fragment.app.*
import audiopool.Pool
import audiosink.Listener
import com.google.firebase.messaging.*
import completion.Completer
import emoji.FontHolder
import encoding.Encoder
import environment.Config
import events.*
import executors.ExecutorWrapper
import fonts.FontCallback
import gate.*
import io.flutter.plugin.common.*
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi.WebViewClientImpl
import items.Item
import lists.ResultSource
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.webrtc.*
import org.webrtc.audio.JavaAudioDeviceModule
import priority.Priority
import requests.Request
import rtcplugin.*
import scheduling.Dispatcher
import session.PendingState
import store.*
import streaming.*
import streams.EventsHolder
import taskapi.TaskCompletion
import tokens.Token
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.*
import java.util.logging.LogRecord

/**
 * Robolectric supplies the Android framework, so views, AudioTrack, shared preferences and the
 * package manager work without a device.
 */
@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
    // Records each answer as "ok" or "fail" with its value.
    class Answers : Completer, TaskCompletion, MethodChannel.Result, EventChannel.EventSink, FontCallback {
        /**
         * Keeps call order, so a test can check which outcome came first; JUnit builds a new test
         * object for each test method, so every test starts empty.
         */
        val got = ArrayList<Pair<String, Any?>>()
        override fun a(value: Any?) { got += "ok" to value }
        override fun b(value: Any?) { got += "ok" to value }
        override fun success(result: Any?) { got += "ok" to result }
        override fun onLoaded(font: Typeface) { got += "ok" to font }
        /**
         * Overloads that share a name differ by parameter type. b(Throwable) is Completer's
         * failure, a(Exception) is TaskCompletion's and a(Throwable) is FontCallback's, so every
         * failure path records fail.
         */
        override fun b(error: Throwable) { got += "fail" to error }
        override fun a(error: Exception) { got += "fail" to error }
        override fun a(error: Throwable) { got += "fail" to error }
        /**
         * Joins code and message with a colon, the form kind 22's error answer is checked in.
         */
        override fun error(code: String, message: String?, details: Any?) { got += "fail" to "$code:$message" }
        override fun endOfStream() { got += "end" to null }
    }

    private val context = RuntimeEnvironment.getApplication()
    private val answers = Answers()
    /**
     * Runs each task on the calling thread, so any work handed to it is finished when run returns.
     */
    private val direct = Executor { it.run() }
    /**
     * One shared exception, so assertions can compare a recorded failure with this exact instance.
     */
    private val error = IllegalStateException("no")

    /**
     * Builds a DispatchTask for the given kind and calls run directly on the test thread.
     */
    private fun run(first: Any?, second: Any?, third: Any?, kind: Int) = DispatchTask(first, second, third, kind).run()

    @Test
    fun kind0PendingStateComputedOnce() {
        val state = PendingState(Config())
        val env = EnvironmentImpl(1)
        val items = listOf(Item("a"), Item("b"))
        // Position 1 is expected to put Item("b") into d through j, the list's first item into e,
        // Item("p") into f, and the position into state.
        run(SessionHolder(Session(state, env)), ResultSource(items), Item("p"), 0)
        assertEquals(listOf(items, Item("a"), Item("p"), Item("b"), 1), listOf(state.b, state.e, state.f, state.d, state.state))
        // Second pass with position 0 and an empty list: only b and state should change, because
        // e, f and d are already filled and are not computed again.
        env.position = 0
        run(SessionHolder(Session(state, env)), ResultSource(emptyList()), Item("q"), 0)
        assertEquals(listOf(emptyList<Item>(), Item("a"), Item("p"), Item("b"), 0), listOf(state.b, state.e, state.f, state.d, state.state))
    }

    @Test
    fun kind1ReleaseAndPoolShutdown() {
        val pool = Executors.newSingleThreadExecutor()
        Pool.q = pool
        // Two releases are counted in r; the pool must stay up after the first and be shut down by
        // the second.
        Pool.r = 2
        var told = 0
        for (last in listOf(false, true)) {
            val track = AudioTrack.Builder().build()
            // Each run is expected to leave the track in STATE_UNINITIALIZED and to count r down.
            run(track, Handler(Looper.getMainLooper()), Listener { told++ }, 1)
            assertEquals(listOf(AudioTrack.STATE_UNINITIALIZED, last), listOf(track.state, pool.isShutdown))
        }
        // told is checked only after the main looper has run whatever was posted to the handler;
        // by then r should be 0 and q cleared.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(2, 0, null), listOf(told, Pool.r, Pool.q))
    }

    @Test
    fun kind2Gate() {
        val ran = ArrayList<Boolean>()
        // An open gate should run the second slot and a closed gate the third, so ran reads true
        // then false.
        for (open in listOf(true, false)) run(Gate(open) {}, Runnable { ran += true }, Runnable { ran += false }, 2)
        assertEquals(listOf(true, false), ran)
    }

    @Test
    fun kind3HandleThenComplete() {
        val handled = ArrayList<Request>()
        // The handler should see the request before the answer resolves with null; when the
        // handler throws, that same exception becomes the failure.
        run(Gate(true) { handled += it }, Request(1), answers, 3)
        run(Gate(true) { throw error }, Request(2), answers, 3)
        assertEquals(listOf(Request(1)), handled)
        assertEquals(listOf("ok" to null, "fail" to error), answers.got)
    }

    @Test
    fun kind4Adapter() {
        val element = Element()
        // The map's only entry is expected to land in the element's values with its key and value
        // unchanged.
        run(Adapter(), element, mapOf("k" to 1).entries.first(), 4)
        assertEquals(mapOf("k" to 1), element.values)
    }

    @Test
    fun kind5StoreSendsMarkedChanges() {
        val sent = ArrayList<Map<String, Any>>()
        val store = Store { sent += it }
        // Each run should set the store's c to its second argument; the event that has a payload
        // is cached and sent once.
        run(Controller(StoreRef(store)), "id1", Event("k", "v"), 5)
        // A null payload should send nothing, so sent still holds one map and v ends false; Sink.h
        // sends a HashMap copy, so sent keeps the map as it was when sent.
        run(Controller(StoreRef(store)), "id2", Event("x", null), 5)
        assertEquals(listOf("id2", listOf(mapOf("k" to "v")), false), listOf(store.c, sent, store.d.v))
    }

    @Test
    fun kind6EntryOnExecutor() {
        // A returned value should be reported as ok, and a throw as fail with that same exception.
        run(direct, work.Entry { 42 }, answers, 6)
        run(direct, work.Entry { throw error }, answers, 6)
        assertEquals(listOf("ok" to 42, "fail" to error), answers.got)
    }

    @Test
    fun kind7TransitionThenEffectDone() {
        var detached = false
        val container = FrameLayout(context)
        val view = View(context)
        container.addView(view)
        container.startViewTransition(view)
        // While its transition is open, a removed view keeps the container as its parent until
        // endViewTransition, so its parent is still set here.
        container.removeView(view)
        // The completion runs when the only pending effect is marked done, and it sees a null
        // parent only if kind 7 ended the transition first.
        run(container, view, e_2(Operation(EffectController { detached = view.parent == null })), 7)
        assertTrue(detached)
    }

    @Test
    fun kind8LeadingFragmentCallback() {
        val told = ArrayList<Any>()
        val view = View(context)
        // Each fragment's callback records its own name together with the shared-element names and
        // views it receives.
        fun fragment(name: String) = H0_2(Fragment().apply {
            sharedElementCallback = object : SharedElementCallback() {
                override fun onSharedElementEnd(names: List<String>, views: List<View>, snapshots: List<View>?) {
                    told.add(listOf(name, names, views))
                }
            }
        })
        val (inFragment, outFragment) = fragment("in") to fragment("out")
        // A pop should tell the outgoing fragment and a non-pop the incoming one, so the records
        // read out, then in.
        for (isPop in listOf(true, false)) run(inFragment, outFragment, m_2(isPop, mapOf("hero" to view)), 8)
        assertEquals(listOf("out", "in").map { listOf(it, listOf("hero"), listOf(view)) }, told)
    }

    @Test
    fun kind9ViewBounds() {
        val view = View(context)
        // A laid-out view that is not attached sits at screen position 0,0, so the rect should
        // equal its own 30 by 20 bounds; a null first argument is expected to be accepted.
        view.layout(0, 0, 30, 20)
        val rect = Rect()
        run(null, view, rect, 9)
        assertEquals(Rect(0, 0, 30, 20), rect)
    }

    @Test
    fun kind10AlwaysResolves() {
        val service = object : h_2 { override fun handleIntent(intent: Intent) = throw error }
        // The handler's exception should escape run, yet the answer should still record ok with
        // null.
        val thrown = runCatching { run(service, Intent(), answers, 10) }.exceptionOrNull()
        assertEquals(listOf(error, "ok" to null), listOf(thrown) + answers.got)
    }

    @Test
    fun kind11DeleteToken() {
        // Keys take the form sender|token (d0_2.C applied to KeyProvider.b's sender id), so s|t is
        // token t's entry and s|u belongs to another token.
        val prefs = FirebaseMessaging.d(context).b
        prefs.edit().putString("s|t", "x").putString("s|u", "y").commit()
        val messaging = FirebaseMessaging(App("s"), context, ServerLink(mutableSetOf("t"), "t"))
        // The server knows t, so the deletion succeeds: only s|t should go, and h should record
        // the options together with true.
        run(messaging, answers, F_2("opts"), 11)
        assertEquals(listOf(setOf("s|u"), "opts" to true), listOf(prefs.all.keys, messaging.recorded))
        val failing = FirebaseMessaging(App("s"), context, ServerLink(mutableSetOf(), "u"))
        // The server does not know u, so its future fails: s|u must survive, nothing is recorded,
        // and the answer records a failure.
        run(failing, answers, F_2("opts"), 11)
        assertEquals(listOf(setOf("s|u"), null), listOf(prefs.all.keys, failing.recorded))
        assertEquals(listOf("ok", "fail"), answers.got.map { it.first })
    }

    @Test
    fun kinds12And13PluginResult() {
        // Each plugin's work result becomes the success value: "t" gains "!", and looking up "a"
        // in the map gives 1.
        run(FlutterFirebaseCorePlugin { it.value + "!" }, Token("t"), answers, 12)
        run(FlutterFirebaseMessagingPlugin { it["a"] }, mapOf("a" to 1), answers, 13)
        assertEquals(listOf("ok" to "t!", "ok" to 1), answers.got)
    }

    @Test
    fun kinds14And15WebViewRequests() {
        val sent = ArrayList<Any>()
        val client = WebViewClientImpl { name, view, request -> sent.add(listOf(name, view, request)) }
        val view = WebView(context)
        // The proxy answers equals by identity, which lets the list comparison below match it.
        val request = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { p, _, a -> p === a?.get(0) }
        // A fixed client-certificate request; only its identity matters to the assertion.
        val certRequest = object : ClientCertRequest() {
            override fun getKeyTypes() = null
            override fun getPrincipals() = null
            override fun getHost() = "h"
            override fun getPort() = 443
            override fun proceed(key: java.security.PrivateKey?, chain: Array<java.security.cert.X509Certificate>?) {}
            override fun ignore() {}
            override fun cancel() {}
        }
        // Kind 14 should pass the resource request on under requestLoading, and kind 15 the
        // certificate request under receivedClientCertRequest, each with the same view.
        run(client, view, request, 14)
        run(client, view, certRequest, 15)
        assertEquals(listOf(listOf("requestLoading", view, request), listOf("receivedClientCertRequest", view, certRequest)), sent)
    }

    @Test
    fun kind16ScheduleEvent() {
        val logged = ArrayList<String>()
        // Captures the dispatcher's static logger; this handler stays attached to the logger after
        // the test ends.
        Dispatcher.f.addHandler(object : java.util.logging.Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        })
        val dispatcher = Dispatcher(ExecutorWrapper(direct))
        // cct encodes the metadata's text, bad throws the shared error, and none is never
        // registered.
        dispatcher.c.registered["cct"] = Encoder { it.value.toByteArray() }
        dispatcher.c.registered["bad"] = Encoder { throw error }
        // The four-argument constructor is the kind 16 form; with the direct executor, each job is
        // stored before the next run starts.
        for (name in listOf("cct", "none", "bad")) DispatchTask(dispatcher, EventPayload(name), Priority(0), Metadata("m")).run()
        // Only cct should store a job, whose bytes decode back to m; none and bad should leave
        // nothing behind.
        assertEquals(listOf("cct" to "m"), dispatcher.jobs.map { it.key.b() to String(it.value) })
        // A missing backend should log its name and an encoder failure the exception's message,
        // once each and in run order.
        assertEquals(listOf("Transport backend 'none' is not registered", "Error scheduling event no"), logged)
    }

    @Test
    fun kinds17And18RemoveListener() {
        val renderer = EglRenderer()
        val latch = CountDownLatch(2)
        // Each listener is added before its run, which should remove it and count the latch down
        // once, so two runs take the count from 2 to 0.
        run(renderer, latch, object : EglRenderer.FrameListener {}.also { renderer.frameListeners += it }, 17)
        run(renderer, latch, object : EglRenderer.RenderListener {}.also { renderer.renderListeners += it }, 18)
        assertTrue(latch.count == 0L && renderer.frameListeners.isEmpty() && renderer.renderListeners.isEmpty())
    }

    @Test
    fun kind19WritePlanes() {
        val out = ByteArrayOutputStream()
        // A Y plane of four bytes and U and V planes of one byte each; the output should hold
        // their bytes in Y, U, V order, 1 through 6.
        val buffer = VideoFrame.I420Buffer(ByteBuffer.wrap(byteArrayOf(1, 2, 3, 4)), ByteBuffer.wrap(byteArrayOf(5)), ByteBuffer.wrap(byteArrayOf(6)))
        val frame = VideoFrame()
        run(VideoFileRenderer(out), buffer, frame, 19)
        assertEquals((1..6).map { it.toByte() }, out.toByteArray().toList())
        // Writing should also release both the buffer and the frame.
        assertTrue(buffer.released && frame.released)
    }

    @Test
    fun kind20LoadFont() {
        // Each load uses a fresh single-thread pool; awaitTermination succeeding shows the pool
        // was shut down after the answer, as FontHook does.
        fun load(): String? {
            val pool = ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue())
            run(FontHolder(context), answers, pool, 20)
            assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS))
            // Both loads are expected to fail, so the first recorded answer is taken as a
            // Throwable and its message returned.
            return (answers.got.removeAt(0).second as Throwable).message
        }
        val missing = "EmojiCompat font provider not available on this device."
        // With no system provider installed, FontLoader.a returns null, and the failure should
        // carry this fixed message.
        assertEquals(missing, load())
        // Registers a system app whose provider answers the emoji-font action, which is what
        // FontLoader.a filters on; one signature fills the certificate list.
        val app = ApplicationInfo().apply { flags = ApplicationInfo.FLAG_SYSTEM }
        val provider = ProviderInfo().apply { authority = "f"; packageName = "p"; name = "Fonts"; applicationInfo = app }
        val packages = shadowOf(context.packageManager)
        packages.installPackage(PackageInfo().apply { packageName = "p"; applicationInfo = app; signatures = arrayOf(Signature("01")) })
        packages.addOrUpdateProvider(provider)
        packages.addIntentFilterForProvider(ComponentName("p", provider.name), IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"))
        // Found: the fetch runs on the pool, where no provider answers it.
        assertNotEquals(missing, load())
    }

    @Test
    fun kind21DeviceBuiltOnce() {
        val audioManager = context.getSystemService(AudioManager::class.java)!!
        for (sdk in listOf(30, 35)) {
            // SDK 35 should give DeviceImpl and SDK 30 should not; the static field keeps its last
            // value after the test.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
            // Reset first, so the check below shows that the run itself switched to communication
            // mode.
            audioManager.mode = AudioManager.MODE_NORMAL
            val handler = AudioHandler(context)
            run(handler, PluginArgs(true), ArgsHolder(AudioOptions(true)), 21)
            val device = handler.d
            // A second run with both flags false must reuse the same device and leave the first
            // run's speakerphone and mute settings in place.
            run(handler, PluginArgs(false), ArgsHolder(AudioOptions(false)), 21)
            assertEquals(listOf(device, sdk == 35), listOf(handler.d, device is audiodevice.DeviceImpl))
            assertEquals(listOf(AudioManager.MODE_IN_COMMUNICATION, true, true), listOf(audioManager.mode, audioManager.isSpeakerphoneOn, audioManager.isMicrophoneMute))
        }
    }

    @Test
    fun kind22StopRecording() {
        val holder = ChannelHolder(Handler(Looper.getMainLooper()))
        val module = JavaAudioDeviceModule()
        run(module, holder, answers, 22)
        // This module throws from requestStopRecording, while the first one stops cleanly.
        run(object : JavaAudioDeviceModule() { override fun requestStopRecording() = throw error }, holder, answers, 22)
        // Nothing is answered yet: both answers arrive only once the main looper runs its posted
        // work.
        assertTrue(answers.got.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        // The clean stop should leave recording false and answer null; the throw should become an
        // error built from the class's simple name and the message.
        assertEquals(listOf(false, "ok" to null, "fail" to "IllegalStateException:no"), listOf(module.recording) + answers.got)
    }

    @Test
    fun kind23CloseStream() {
        var stopped = 0
        val channel = EventChannel()
        channel.setStreamHandler(object : EventChannel.StreamHandler {})
        // Each close of the source counts up stopped; the sink is the recording Answers.
        val manager = StreamManager(SinkHolder(channel, answers)) { stopped++ }
        val events = EventsHolder(SinkHolder(EventChannel(), null))
        events.g["c"] = manager
        // Both runs should close the source, but only the first ends the stream, because it clears
        // the sink, the channel's handler and the map entry.
        repeat(2) { run(manager, events, "c", 23) }
        assertEquals(listOf(2, "end" to null), listOf(stopped) + answers.got)
        assertEquals(listOf(null, null, null), listOf(manager.b.b, channel.handler, events.g["c"]))
    }

    @Test
    fun otherKindsSendError() {
        // An unknown kind with no sink is expected to do nothing, not throw.
        run(EventsHolder(SinkHolder(EventChannel(), null)), "code", "message", 99)
        // With a sink present, the second and third arguments should become the error's code and
        // message.
        run(EventsHolder(SinkHolder(EventChannel(), answers)), "code", "message", 24)
        assertEquals(listOf("fail" to "code:message"), answers.got)
    }
}

