// Stand-in for the TapTap SDK's open-log reporter (the SDK is served by no registry here).
package com.taptap.sdk.kit.internal.openlog

interface ITapOpenlog {
    fun reportBusinessLog(
        logType: String = "business",
        action: String,
        params: Map<String, String>,
    )
}
