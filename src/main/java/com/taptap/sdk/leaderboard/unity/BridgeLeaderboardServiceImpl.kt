/*
 * Adapts engine-bridge calls, which pass plain strings and primitives, onto TapTapLeaderboard.
 * Collection names are converted with LeaderboardCollection.from, the scores argument is decoded
 * from a JSON array into ScoreItem objects, and each EngineBridgeCallback is wrapped in a matching
 * adapter callback before forwarding. The class holds no state, and each method makes a single
 * delegating call.
 */
package com.taptap.sdk.leaderboard.unity

import android.app.Activity
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import kotlinx.serialization.decodeFromString

internal class BridgeLeaderboardServiceImpl: BridgeLeaderboardService {
    override fun openUserProfile(activity: Activity, openId: String, unionId: String) {
        TapTapLeaderboard.showTapUserProfile(activity, openId, unionId)
    }

    override fun openLeaderboard(activity: Activity, leaderboardId: String, collection: String) {
        TapTapLeaderboard.openLeaderboard(activity, leaderboardId, collection)
    }

    /**
     * An empty string and an undecodable string are handled alike: both become an empty list, and
     * submitScores is still called with the wrapped callback.
     */
    override fun submitScrores(scores: String, callback: EngineBridgeCallback) {
        val list = if (scores.isEmpty()) {
            null
        } else {
            try {
                // Decoding failures are logged under the "TapJson" tag and yield null, which the
                // elvis below turns into an empty list.
                TapJson.json.decodeFromString<List<SubmitScoresRequest.ScoreItem>>(scores)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        }
        TapTapLeaderboard.submitScores(list ?: emptyList(), SubmitScoresCallback(callback))
    }

    override fun loadLeaderboardScores(
        leaderboardId: String, collection: String,
        nextPage: String?, periodToken: String?,
        callback: EngineBridgeCallback
    ) {
        // nextPage and periodToken are forwarded unchanged, including null.
        TapTapLeaderboard.loadLeaderboardScores(
            leaderboardId,
            LeaderboardCollection.from(collection),
            nextPage, periodToken,
            LoadLeaderboardScoresCallback(callback)
        )
    }

    override fun loadCurrentPlayerLeaderboardScore(
        leaderboardId: String,
        collection: String,
        periodToken: String?,
        callback: EngineBridgeCallback
    ) {
        TapTapLeaderboard.loadCurrentPlayerLeaderboardScore(
            leaderboardId,
            LeaderboardCollection.from(collection),
            periodToken,
            LoadCurrentPlayerLeaderboardScoreCallback(callback)
        )
    }

    override fun loadPlayerCenteredScores(
        leaderboardId: String,
        collection: String,
        periodToken: String?,
        maxCount: Int?,
        callback: EngineBridgeCallback
    ) {
        // A null maxCount is forwarded as is, leaving the count to TapTapLeaderboard.
        TapTapLeaderboard.loadPlayerCenteredScores(
            leaderboardId,
            LeaderboardCollection.from(collection),
            periodToken,
            maxCount,
            LoadPlayerCenteredScoresCallback(callback)
        )
    }

    override fun setShareCallback(callback: EngineBridgeCallback) {
        // Each call wraps the given bridge callback in a new ShareCallback before handing it over.
        TapTapLeaderboard.setShareCallback(ShareCallback(callback))
    }

    override fun registerLeaderboardCallback(callback: EngineBridgeCallback) {
        // Each call wraps the given bridge callback in a new LeaderboardCallback adapter before
        // registering it.
        TapTapLeaderboard.registerLeaderboardCallback(LeaderboardCallback(callback))
    }
}
