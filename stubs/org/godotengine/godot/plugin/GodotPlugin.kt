// Stand-in for Godot's plugin base class (Godot's Android library cannot run here). Godot reads
// the name and signals and exposes the @UsedByGodot methods to the game's scripts; this stand-in
// hands an emitted signal to the scripts by printing it.
package org.godotengine.godot.plugin

import android.app.Activity
import org.godotengine.godot.Godot

abstract class GodotPlugin(private val godot: Godot) {
    protected fun getActivity(): Activity? = godot.activity

    abstract fun getPluginName(): String

    open fun getPluginSignals(): Set<SignalInfo> = emptySet()

    protected open fun emitSignal(
        signalName: String,
        vararg args: Any?,
    ) {
        println("signal ${getPluginName()}.$signalName ${args.toList()}")
    }
}
