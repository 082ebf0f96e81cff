/*
 * Adapts the leaderboard SDK's callbacks to an engine bridge that takes only strings: each
 * callback turns what it receives into one string and passes it to the EngineBridgeCallback it was
 * built with. The response callbacks share one base. That base serializes a success with
 * TapJson.json and the serializer each subclass fixes, and it turns a failure into a small JSON
 * object. The share callback passes the local image path through as raw text, not JSON, so the
 * engine must tell the result shapes apart by which call it made.
 */
package com.taptap.sdk.leaderboard.unity

import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardShareCallback
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Hands a response to the engine as its JSON text, and a failure as `{"code":..,"message":..}`.
 */
internal abstract class BridgeResponseCallback<T>(
    private val callback: EngineBridgeCallback,
    private val serializer: KSerializer<T>,
) : ITapTapLeaderboardResponseCallback<T> {
    override fun onSuccess(response: T) {
        callback.onResult(TapJson.json.encodeToString(serializer, response))
    }

    override fun onFailure(code: Int, message: String) {
        callback.onResult(codeMessageJson(code, message))
    }
}

/**
 * Shared by response failures and page events, so both reach the engine in one shape; code 401
 * with message "Not signed in" gives {"code":401,"message":"Not signed in"}, keys in insertion
 * order and the message escaped by the JSON builder.
 */
private fun codeMessageJson(code: Int, message: String): String =
    buildJsonObject {
        put("code", code)
        put("message", message)
    }.toString()

internal class SubmitScoresCallback(callback: EngineBridgeCallback) :
    BridgeResponseCallback<SubmitScoresResponse>(callback, SubmitScoresResponse.serializer())

internal class LoadLeaderboardScoresCallback(callback: EngineBridgeCallback) :
    BridgeResponseCallback<LeaderboardScoresResponse>(callback, LeaderboardScoresResponse.serializer())

internal class LoadCurrentPlayerLeaderboardScoreCallback(callback: EngineBridgeCallback) :
    BridgeResponseCallback<UserScoreResponse>(callback, UserScoreResponse.serializer())

/**
 * Same response type as LoadLeaderboardScoresCallback, so the engine gets both results in one JSON
 * form.
 */
internal class LoadPlayerCenteredScoresCallback(callback: EngineBridgeCallback) :
    BridgeResponseCallback<LeaderboardScoresResponse>(callback, LeaderboardScoresResponse.serializer())

/**
 * Hands the path of the shared image to the engine.
 */
internal class ShareCallback(private val callback: EngineBridgeCallback) : TapTapLeaderboardShareCallback {
    override fun onShareResult(localPath: String) {
        callback.onResult(localPath)
    }
}

/**
 * Hands each leaderboard page event to the engine as `{"code":..,"message":..}`.
 */
internal class LeaderboardCallback(private val callback: EngineBridgeCallback) : TapTapLeaderboardCallback {
    override fun onLeaderboardResult(code: Int, message: String) {
        callback.onResult(codeMessageJson(code, message))
    }
}
