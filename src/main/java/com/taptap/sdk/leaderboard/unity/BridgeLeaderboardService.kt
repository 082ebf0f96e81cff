/*
 * Declares the leaderboard entry points the engine bridge calls, with every argument a string or a
 * nullable primitive so it can cross from the engine. Submit and query calls deliver their results
 * through the EngineBridgeCallback passed in. The two open calls take no callback, and the last
 * two register callbacks for later share and page events.
 */
package com.taptap.sdk.leaderboard.unity

import android.app.Activity
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback

/**
 * Leaderboard calls as a game engine's bridge makes them: plain strings in, each result handed to
 * an EngineBridgeCallback.
 */
internal interface BridgeLeaderboardService {
    fun openUserProfile(activity: Activity, openId: String, unionId: String)

    fun openLeaderboard(activity: Activity, leaderboardId: String, collection: String)

    fun submitScrores(scores: String, callback: EngineBridgeCallback)

    fun loadLeaderboardScores(
        leaderboardId: String, collection: String,
        nextPage: String?, periodToken: String?,
        callback: EngineBridgeCallback
    )

    fun loadCurrentPlayerLeaderboardScore(
        leaderboardId: String,
        collection: String,
        periodToken: String?,
        callback: EngineBridgeCallback
    )

    fun loadPlayerCenteredScores(
        leaderboardId: String,
        collection: String,
        periodToken: String?,
        maxCount: Int?,
        callback: EngineBridgeCallback
    )

    fun setShareCallback(callback: EngineBridgeCallback)

    fun registerLeaderboardCallback(callback: EngineBridgeCallback)
}
