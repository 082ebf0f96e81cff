// Stand-in for the TapTap SDK initializer: the SDK is served by no registry here and its services
// are servers. It keeps the options it is built with and logs them on initialize().
package com.taptap.sdk.initializer

import android.content.Context
import android.util.Log
import com.taptap.sdk.initializer.api.model.RegionType

class TapTapSdkInitializer private constructor(private val options: Map<String, Any>) {
    fun initialize(): TapTapSdkInitializer {
        Log.i("TapTapSdk", "initialize $options")
        return this
    }

    class Builder(private val context: Context) {
        private val options = LinkedHashMap<String, Any>()

        fun setClientId(clientId: String) = apply { options["clientId"] = clientId }

        // The token is a secret: it is neither kept nor logged.
        fun setClientToken(clientToken: String) = this

        fun setRegion(region: RegionType) = apply { options["region"] = region }

        fun enableLog(enable: Boolean) = apply { options["enableLog"] = enable }

        fun setScreenOrientation(orientation: Int) = apply { options["screenOrientation"] = orientation }

        fun setChannel(channel: String) = apply { options["channel"] = channel }

        fun setTapEventEnable(enable: Boolean) = apply { options["tapEvent"] = enable }

        fun setShowSwitchAccount(show: Boolean) = apply { options["showSwitchAccount"] = show }

        fun setUseAgeRange(use: Boolean) = apply { options["useAgeRange"] = use }

        fun build() = TapTapSdkInitializer(options + ("package" to context.packageName))
    }

    companion object {
        @Volatile
        private var attached: TapTapSdkInitializer? = null

        fun attach(initializer: TapTapSdkInitializer) {
            attached = initializer
        }

        fun isAttached(): Boolean = attached != null
    }
}
