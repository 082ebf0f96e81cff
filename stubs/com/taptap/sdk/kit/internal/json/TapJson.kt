// Stand-in for the TapTap SDK's shared JSON settings (the SDK is served by no registry here).
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

object TapJson {
    val json = Json { ignoreUnknownKeys = true }
}
