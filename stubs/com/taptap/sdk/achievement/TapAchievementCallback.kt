// Stand-in for the TapTap achievements' callback (the SDK is served by no registry here).
package com.taptap.sdk.achievement

interface TapAchievementCallback {
    fun onAchievementSuccess(resultCode: Int, tapTapAchievementResult: TapTapAchievementResult?)

    fun onAchievementFailure(achievementId: String, errorCode: Int, message: String)
}
