// Stand-in for TapDB analytics, a service that cannot be reached here: it keeps the user id and
// logs each call with its JSON properties, so a run shows what the game reported.
package com.taptap.sdk.core

import android.util.Log
import org.json.JSONObject

object TapTapEvent {
    private const val TAG = "TapTapEvent"

    @Volatile
    private var userId: String? = null

    fun setUserId(userId: String, properties: JSONObject) {
        this.userId = userId
        Log.i(TAG, "setUserId $userId $properties")
    }

    fun clearUser() {
        Log.i(TAG, "clearUser $userId")
        userId = null
    }

    fun logEvent(name: String, properties: JSONObject) {
        Log.i(TAG, "logEvent $name user=$userId $properties")
    }
}
