// Stand-in for the TapTap ad SDK's entry point, an ad service that is not rebuilt here: it keeps
// the global settings and the configuration it is initialized with, and logs them.
package com.tapsdk.tapad

import android.content.Context
import android.util.Log

object TapAdSdk {
    private val globalSettings = HashMap<String, String>()

    fun putMediaGlobalSettings(key: String, value: String) {
        globalSettings[key] = value
    }

    fun init(context: Context, config: TapAdConfig) {
        Log.i("TapAd", "init media ${config.mediaId} (${config.mediaName}) for ${context.packageName}, settings $globalSettings")
    }
}
