package com.welralix.thislifecultivation.taptap

import android.app.Activity
import org.godotengine.godot.Godot
import org.robolectric.Robolectric

/** The plugin as Godot builds it: a host activity, Godot, then the plugin. */
internal fun newPlugin(): TapTapBridgePlugin =
    TapTapBridgePlugin(Godot(Robolectric.buildActivity(Activity::class.java).setup().get()))

internal fun config(vararg extra: Pair<String, Any?>): HashMap<String, Any?> =
    hashMapOf("client_id" to "client", "client_token" to "token", *extra)

internal fun TapTapBridgePlugin.initialized(config: HashMap<String, Any?> = config()): TapTapBridgePlugin =
    apply { initialize(config); drain() }

/** Every queued event, in order, emptying the queue. */
internal fun TapTapBridgePlugin.drain(): List<HashMap<String, Any?>> =
    generateSequence { poll_event().takeIf { it.isNotEmpty() } }.toList()

/** The payloads of the queued events of one signal, emptying the queue. */
internal fun TapTapBridgePlugin.signals(name: String): List<Map<*, *>> =
    drain().filter { it["signal"] == name }.map { it["payload"] as Map<*, *> }
