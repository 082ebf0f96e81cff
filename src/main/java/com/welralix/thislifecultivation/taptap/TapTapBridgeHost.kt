/*
 * Gives a runtime the activity, host thread and signal emission without a Godot dependency.
 */
package com.welralix.thislifecultivation.taptap

import android.app.Activity

internal interface TapTapBridgeHost {
    fun getHostActivity(): Activity?
    fun runOnHostThread(runnable: Runnable)
    fun emitSignal(
        signalName: String,
        vararg args: Any?,
    )
}
