// Stand-in for TapTap anti-addiction compliance, a service that cannot be reached here: startup()
// admits the user at once (500, LOGIN_SUCCESS) and hands out an access token; exit() answers 1000
// (EXITED) and drops it. It knows no age and no play-time limit, so both read as -1.
package com.taptap.sdk.compliance

import android.app.Activity
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet

object TapTapCompliance {
    private const val LOGIN_SUCCESS = 500
    private const val EXITED = 1000

    private val callbacks = CopyOnWriteArraySet<TapTapComplianceCallback>()

    @Volatile
    private var accessToken: String? = null

    fun registerComplianceCallback(callback: TapTapComplianceCallback) {
        callbacks.add(callback)
    }

    fun unregisterComplianceCallback(callback: TapTapComplianceCallback) {
        callbacks.remove(callback)
    }

    fun setShowSwitchAccount(show: Boolean) {}

    fun startup(activity: Activity, userIdentifier: String) {
        accessToken = UUID.nameUUIDFromBytes("$userIdentifier:${System.nanoTime()}".toByteArray()).toString()
        callbacks.forEach { it.onComplianceResult(LOGIN_SUCCESS, null) }
    }

    fun exit() {
        accessToken = null
        callbacks.forEach { it.onComplianceResult(EXITED, null) }
    }

    fun getCurrentAccessToken(): String? = accessToken

    fun getAgeRange(): Int = -1

    fun getRemainingTime(): Int = -1
}
