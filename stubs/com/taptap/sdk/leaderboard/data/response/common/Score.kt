// Stand-in for the TapTap leaderboard's score record (the SDK is served by no registry here).
package com.taptap.sdk.leaderboard.data.response.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Score(
    val rank: Long?,
    @SerialName("rank_display") val rankDisplay: String?,
    val score: Long,
    @SerialName("score_display") val scoreDisplay: String?,
    @SerialName("score_submitted_time") val scoreSubmittedTime: Long?,
    val user: User?,
) {
    @Serializable
    data class User(
        @SerialName("open_id") val openId: String,
        val name: String?,
        val avatar: String?,
    )
}
