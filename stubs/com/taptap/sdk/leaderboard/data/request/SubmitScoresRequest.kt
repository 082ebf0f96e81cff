// Stand-in for the TapTap leaderboard's submit request (the SDK is served by no registry here).
package com.taptap.sdk.leaderboard.data.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class SubmitScoresRequest {
    @Serializable
    data class ScoreItem(
        @SerialName("leaderboard_id") val leaderboardId: String,
        val score: Long,
    )
}
