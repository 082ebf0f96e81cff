// Stand-in for the TapTap ad SDK's manager, an ad service that is not rebuilt here.
package com.tapsdk.tapad

import android.app.Activity

class TapAdManager private constructor() {
    fun createAdNative(activity: Activity) = TapAdNative()

    companion object {
        private val instance = TapAdManager()

        fun get() = instance
    }
}
