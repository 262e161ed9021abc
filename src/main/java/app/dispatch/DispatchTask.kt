/*
 * Packs up to three untyped arguments and an integer kind into a Runnable. When run, it casts them
 * to the types that kind expects and performs one deferred action, such as releasing an audio
 * track, clearing a messaging token, scheduling a transport event, setting up an audio device
 * module or closing an event stream. The creator must pass the arguments in the order and types
 * that the chosen branch casts to; a mismatch throws ClassCastException only when the task runs,
 * not when it is built. This class shares no state between branches; any shared state lives in the
 * objects passed in, such as the static Pool counter used by kind 1. Any kind outside 0 to 23,
 * including negative values, falls through to the final branch, which reports an error to an event
 * sink.
 */
package app.dispatch

import adapters.Adapter
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.camera.core.impl.d0_2
import androidx.fragment.app.C0_2
import androidx.fragment.app.H0_2
import androidx.fragment.app.e_2
import androidx.fragment.app.m_2
import androidx.fragment.app.v0_2
import audiodevice.DeviceFactory
import audiodevice.DeviceImpl
import audiodevice.LegacyDevice
import audiopool.Pool
import audiopool.Runner
import audiosink.Listener
import com.cloudwebrtc.webrtc.audio.b_2
import com.cloudwebrtc.webrtc.utils.a_2
import com.google.firebase.messaging.F_2
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.h_2
import completion.Completer
import emoji.FontHolder
import errors.ErrorCallback
import events.EventPayload
import events.Metadata
import flags.ModeFlag
import fonts.FontCallback
import fonts.FontHook
import gate.Element
import gate.Gate
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi
import items.Item
import keys.KeyProvider
import lists.ItemUtils
import lists.ResultSource
import org.webrtc.EglRenderer
import org.webrtc.VideoFileRenderer
import org.webrtc.VideoFrame
import org.webrtc.audio.JavaAudioDeviceModule
import priority.Priority
import requests.Request
import routing.AudioRouter
import rtcplugin.ArgsHolder
import rtcplugin.AudioHandler
import rtcplugin.ChannelHolder
import rtcplugin.PluginArgs
import rtcplugin.ResultPoster
import scheduled.ScheduledTask
import scheduling.Dispatcher
import session.PendingState
import store.Controller
import store.Event
import streaming.StreamManager
import streams.EventsHolder
import support.FontLoader
import support.ModuleGuard
import taskapi.TaskCompletion
import tasks.Callback
import tokens.Token
import work.Entry
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

// Runnable that performs one of several deferred actions, selected by kind.
class DispatchTask(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : Runnable {

    /**
     * Shortcut for kind 16. The priority argument is accepted but not stored, and metadata goes
     * into the third slot so that branch 16 finds it where it casts.
     */
    constructor(
        dispatcher: Dispatcher?,
        payload: EventPayload?,
        priority: Priority?,
        metadata: Metadata?
    ) : this(dispatcher, payload, metadata, 16)

    /**
     * Branches without a try let cast failures and other exceptions escape to whatever thread runs
     * this task. Branches 3, 11, 16, 20 and 22 catch and report their own failures.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val holder = this.first as SessionHolder
                val source = second as ResultSource
                val packet = third as Item
                val bundle = holder.c
                val brokerItems = source.f()
                val context = bundle.d
                val initContract = bundle.g

                // This is overwritten on every run, before the emptiness check, so an empty list
                // still replaces the previous value.
                context.b = ItemUtils.r(brokerItems)

                // With an empty list, e and f keep the values from an earlier run. Otherwise only
                // the first element is used: for a list of three items, e gets item 0 and f gets
                // this task's packet.
                if (!brokerItems.isEmpty()) {
                    context.e = brokerItems[0]
                    context.f = packet
                }

                // Compute the pending item only once
                if (context.d == null) {
                    // This runs only while context.d is null, so later runs keep the first
                    // computed value even if the list has changed since.
                    context.d = PendingState.j(
                        initContract,
                        context.b as ItemUtils,
                        context.e as Item,
                        context.a
                    )
                }

                // Unlike the pending item, this call happens on every run.
                context.v(initContract.T())
            }

            1 -> {
                val track = first as AudioTrack
                val handler = second as Handler
                val listener = third as Listener

                // The finally block makes sure the listener notice and the pool bookkeeping happen
                // even if flush or release throws; that exception still propagates afterwards.
                try {
                    track.flush()
                    track.release()
                } finally {
                    // Only notify when the handler's thread can still process messages
                    if (handler.looper.thread.isAlive) {
                        // Posting to a handler whose looper thread has died would not deliver, so
                        // the notice is skipped in that case rather than queued.
                        handler.post(Callback(listener, 11))
                    }

                    // Pool.p guards the shared counter Pool.r. Each release decrements it, and the
                    // release that reaches zero shuts Pool.q down and clears it. For example, with
                    // two live tracks the first release goes 2 to 1 and keeps the pool, and the
                    // second goes 1 to 0 and shuts it.
                    synchronized(Pool.p) {
                        Pool.r--

                        if (Pool.r == 0) {
                            Pool.q!!.shutdown()
                            Pool.q = null
                        }
                    }
                }
            }

            2 -> {
                /* ---- Run one of two runnables depending on the gate ---- */

                val gate = first as Gate
                val runnable = second as Runnable
                val elseRunnable = third as Runnable

                // The flag is read when the task runs, not when it is built, and exactly one of
                // the two runnables executes.
                if (gate.j_2) {
                    runnable.run()
                } else {
                    elseRunnable.run()
                }
            }

            3 -> {
                val gate = first as Gate
                val request = second as Request
                val completer = third as Completer

                // The completer gets a(null) only if l returns normally. A RuntimeException goes
                // to b instead, while an Error is not caught and escapes the task.
                try {
                    gate.a.l(request)
                    completer.a(null)
                } catch (e: RuntimeException) {
                    completer.b(e)
                }
            }

            // The entry is cast to Map.Entry<*, *>, so its key and value types are not checked
            // here.
            4 -> {
                (first as Adapter).u(
                    second as Element,
                    third as Map.Entry<*, *>
                )
            }

            5 -> {
                val controller = first as Controller
                val id = second as String
                val event = third as Event

                val store = controller.c.b
                val sink = store.d
                // The id is stored before the payload check, so it is recorded even when the event
                // carries no payload.
                store.c = id

                val payload = event.j()
                // Only a non-null payload is stored and sets sink.v. With a null payload, v keeps
                // its earlier value, yet sink.h() is still called either way.
                if (payload != null) {
                    sink.d.i.c.put(event.c(), payload)
                    sink.v = true
                }

                sink.h()
            }

            6 -> {
                val executor = first as Executor
                val dataRequest = second as Entry
                val packet = third as Completer

                // The entry is not processed here. A new Runner is handed to the executor, so the
                // work happens on the executor's thread. The 23 is passed to Runner and is
                // unrelated to this class's kind.
                executor.execute(
                    Runner(
                        23,
                        dataRequest,
                        packet
                    )
                )
            }

            7 -> {
                val container = first as ViewGroup
                val view = second as View
                val holder = third as e_2

                // endViewTransition ends a transition begun with startViewTransition, so the
                // container can now finish detaching the view; this happens before the holder is
                // notified.
                container.endViewTransition(view)
                holder.c.a.c(holder)
            }

            8 -> {
                val dataRequest = first as H0_2
                val packet = second as H0_2
                val task = third as m_2

                v0_2.a(
                    dataRequest.c,
                    packet.c,
                    task.o,
                    task.n
                )
            }

            // The first argument is never read in this branch; only the view and bounds are used.
            9 -> {
                val view = second as View
                val bounds = third as Rect

                C0_2.g(
                    view,
                    bounds
                )
            }

            10 -> {
                val service = first as h_2
                val intent = second as Intent
                val completion = third as TaskCompletion

                // completion.b(null) runs even if handleIntent throws, so a waiter is released in
                // either case; the exception then propagates.
                try {
                    service.handleIntent(intent)
                } finally {
                    completion.b(null)
                }
            }

            11 -> {
                val messagingInstance = first as FirebaseMessaging
                val context = second as TaskCompletion
                val messageOptions = third as F_2

                try {
                    // Any exception thrown before context.b(null), including from this check or
                    // the token lookup, is routed to context.a instead.
                    ModuleGuard.a(messagingInstance.d.Y())

                    val store = FirebaseMessaging.d(messagingInstance.b)
                    val token = messagingInstance.e()
                    val subType = KeyProvider.b(messagingInstance.a)

                    synchronized(store) {
                        // The key is built from both the token and subType, so only that one entry
                        // is removed. The removal and commit happen while holding the store's
                        // lock.
                        val formattedKey = d0_2.C(token, subType)
                        val editor = store.b.edit()
                        editor.remove(formattedKey)
                        editor.commit()
                    }
                    context.b(null)
                    messagingInstance.h(messageOptions.a, true)
                } catch (e: Exception) {
                    context.a(e)
                }
            }

            12 -> {
                val instance = first as FlutterFirebaseCorePlugin
                val context = second as Token
                val handler = third as TaskCompletion

                FlutterFirebaseCorePlugin.n(
                    instance,
                    context,
                    handler
                )
            }

            // Kinds 12 and 13 only unpack arguments and delegate to static plugin helpers that
            // receive the completion object.
            13 -> {
                val instance = first as FlutterFirebaseMessagingPlugin
                val context = second as Map<*, *>
                val handler = third as TaskCompletion

                FlutterFirebaseMessagingPlugin.i(
                    instance,
                    context,
                    handler
                )
            }

            // Kinds 14 and 15 call different static helpers on WebViewClientImpl and differ only
            // in the request type passed through.
            14 -> {
                val instance = first as WebViewClientProxyApi.WebViewClientImpl
                val context = second as WebView
                val packet = third as WebResourceRequest

                WebViewClientProxyApi.WebViewClientImpl.e(
                    instance,
                    context,
                    packet
                )
            }

            15 -> {
                val instance = first as WebViewClientProxyApi.WebViewClientImpl
                val context = second as WebView
                val packet = third as ClientCertRequest

                WebViewClientProxyApi.WebViewClientImpl.s(
                    instance,
                    context,
                    packet
                )
            }

            16 -> {
                val dispatcher = first as Dispatcher
                val payload = second as EventPayload
                val metadata = third as Metadata

                try {
                    // The backend is looked up by the name from payload.b(). An unknown name logs
                    // a warning and drops the event without scheduling anything.
                    val backend = dispatcher.c.a(payload.b())
                    if (backend == null) {
                        val message = "Transport backend '${payload.b()}' is not registered"
                        Dispatcher.f.warning(message)
                    } else {
                        // The backend's result is wrapped in a kind-4 ScheduledTask and handed to
                        // dispatcher.e. Any failure is only logged with its message and never
                        // rethrown, so the caller does not see it.
                        val job = backend.a(metadata)
                        dispatcher.e.h(
                            ScheduledTask(
                                dispatcher,
                                payload,
                                job,
                                4
                            )
                        )
                    }
                } catch (e: Exception) {
                    Dispatcher.f.warning("Error scheduling event ${e.message}")
                }
            }

            17 -> {
                val instance = first as EglRenderer
                // The latch is passed through untouched, so any thread waiting on it depends on
                // the static helper to count it down.
                val dataRequest = second as CountDownLatch
                val result = third as EglRenderer.FrameListener

                EglRenderer.f(
                    instance,
                    dataRequest,
                    result
                )
            }

            18 -> {
                val instance = first as EglRenderer
                val dataRequest = second as CountDownLatch
                val packet = third as EglRenderer.RenderListener

                EglRenderer.b(
                    instance,
                    dataRequest,
                    packet
                )
            }

            19 -> {
                val instance = first as VideoFileRenderer
                val buffer = second as VideoFrame.I420Buffer
                val videoFrame = third as VideoFrame

                // Only unpacks the frame and its I420 buffer and forwards them to the renderer's
                // static helper.
                VideoFileRenderer.d(
                    instance,
                    buffer,
                    videoFrame
                )
            }

            20 -> {
                val emojiHolder = first as FontHolder
                val callback = second as FontCallback
                val pool = third as ThreadPoolExecutor

                try {
                    // A null result is turned into a RuntimeException so it goes through the same
                    // catch path as any other failure.
                    val result = FontLoader.a(emojiHolder.a)
                    if (result == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }

                    val state = result.a
                    // The pool is assigned while holding state.d's lock, and before the hook is
                    // registered.
                    synchronized(state.d) {
                        state.f = pool
                    }

                    state.a(FontHook(callback, pool))
                } catch (throwable: Throwable) {
                    // On any Throwable, including Errors, the callback is told first and then the
                    // pool is shut down, so a failed load does not leave the pool running.
                    callback.a(throwable)
                    pool.shutdown()
                }
            }

            21 -> {
                val manager = first as AudioHandler
                val dataRequest = second as PluginArgs
                val packet = third as ArgsHolder

                val options = packet.a
                var adm = manager.d
                // The module is created once per manager and cached in manager.d. Later runs reuse
                // it even if they carry different options or arguments.
                if (adm == null) {
                    val impl = manager.a
                    val executor = b_2(1)
                    // On API 31 (Android S) and above, one ModeFlag instance is shared by the
                    // factory, the router and DeviceImpl, and the router runs on the main looper.
                    // Older versions get LegacyDevice instead.
                    adm =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            val glad = ModeFlag(false)
                            val audioManager = impl.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                            val factory = DeviceFactory(
                                impl,
                                glad,
                                audioManager,
                                executor
                            )
                            val routerHandler = Handler(Looper.getMainLooper())
                            val router = AudioRouter(
                                audioManager,
                                routerHandler,
                                glad
                            )
                            DeviceImpl(
                                impl,
                                executor,
                                router,
                                glad,
                                options,
                                factory,
                                0
                            )
                        } else {
                            LegacyDevice(
                                impl,
                                false,
                                executor,
                                options
                            )
                        }
                    AudioHandler.a(adm, dataRequest)
                    adm.l(ErrorCallback(8))
                    manager.d = adm
                }

                // manager.e is set only after b and j return, so if either throws, the next run
                // tries them again.
                if (!manager.e) {
                    adm.b()
                    adm.j(options)
                    manager.e = true
                }
            }

            22 -> {
                val instance = first as JavaAudioDeviceModule
                val holder = second as ChannelHolder
                val context = third as MethodChannel.Result

                try {
                    // Both outcomes are posted through holder.f rather than answered inline. The
                    // catch takes any Throwable, so even an Error becomes an error reply.
                    instance.requestStopRecording()

                    // Success reply
                    holder.f.post(
                        a_2(
                            context,
                            5
                        )
                    )
                } catch (error: Throwable) {
                    // Error reply
                    holder.f.post(
                        ResultPoster(
                            context,
                            error,
                            0
                        )
                    )
                }
            }

            23 -> {
                val manager = first as StreamManager
                val events = second as EventsHolder
                val channel = third as String

                // manager.e() is called before the stream is closed.
                manager.e()

                // Close the stream and detach its handler
                val sinkHolder = manager.b
                val sink = sinkHolder.b
                // endOfStream is sent only when a sink exists, and the field is cleared so a later
                // run does not end it twice. The stream handler is detached either way.
                if (sink != null) {
                    sink.endOfStream()
                    sinkHolder.b = null
                }
                sinkHolder.a.setStreamHandler(null)

                // Removing the channel from events.g happens even when no sink was open.
                events.g.remove(channel)
            }

            else -> {
                val events = first as EventsHolder
                val code = second as String
                val message = third as String
                // If events.c.b is null, the error is dropped silently because of the safe call.
                events.c.b?.error(code, message, null)
            }
        }
    }
}
