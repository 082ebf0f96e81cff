// Stand-in for the TapTap achievements' unlock result (the SDK is served by no registry here).
package com.taptap.sdk.achievement

class TapTapAchievementResult(
    val achievementId: String,
    val achievementName: String,
    val currentSteps: Long,
)
