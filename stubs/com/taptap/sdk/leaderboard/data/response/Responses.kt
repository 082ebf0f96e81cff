// Stand-in for the TapTap leaderboard's responses (the SDK is served by no registry here).
package com.taptap.sdk.leaderboard.data.response

import com.taptap.sdk.leaderboard.data.response.common.Score
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LeaderboardScoresResponse(
    val scores: List<Score>,
    @SerialName("next_page") val nextPage: String?,
)

@Serializable
data class UserScoreResponse(
    @SerialName("current_user_score") val currentUserScore: Score?,
)

@Serializable
data class SubmitScoresResponse(
    val scores: List<Score>,
)
