// Stand-in for the TapTap ad SDK's ad request (the ad SDK is served by no registry here).
package com.tapsdk.tapad

class AdRequest private constructor(
    val spaceId: Long,
    val rewardName: String,
    val rewardAmount: Int,
    val extra1: String,
    val userId: String,
) {
    class Builder {
        private var spaceId = 0L
        private var rewardName = ""
        private var rewardAmount = 0
        private var extra1 = ""
        private var userId = ""

        fun withSpaceId(spaceId: Long) = apply { this.spaceId = spaceId }

        fun withRewardName(rewardName: String) = apply { this.rewardName = rewardName }

        fun withRewardAmount(rewardAmount: Int) = apply { this.rewardAmount = rewardAmount }

        fun withExtra1(extra1: String) = apply { this.extra1 = extra1 }

        fun withUserId(userId: String) = apply { this.userId = userId }

        fun build() = AdRequest(spaceId, rewardName, rewardAmount, extra1, userId)
    }
}
