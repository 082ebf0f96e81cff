// Stand-in for the TapTap ad SDK's privacy controller (the ad SDK is served by no registry here).
package com.tapsdk.tapad

interface TapAdCustomController {
    fun isCanUseLocation(): Boolean

    fun getTapAdLocation(): TapAdLocation?

    fun isCanUsePhoneState(): Boolean

    fun isCanUseWifiState(): Boolean

    fun isCanUseWriteExternal(): Boolean

    fun getDevImei(): String?

    fun alist(): Boolean

    fun isCanUseAndroidId(): Boolean

    fun getDevOaid(): String?
}
