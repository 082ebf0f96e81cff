// Stand-in for the TapTap SDK's engine-bridge callback, through which a game engine's bridge gets
// each result as text (the SDK is served by no registry here).
package com.taptap.sdk.kit.internal.enginebridge

interface EngineBridgeCallback {
    fun onResult(result: String)
}
