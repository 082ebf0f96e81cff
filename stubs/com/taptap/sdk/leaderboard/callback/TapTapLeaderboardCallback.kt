// Stand-in for the TapTap leaderboard's page callback (the SDK is served by no registry here).
package com.taptap.sdk.leaderboard.callback

interface TapTapLeaderboardCallback {
    fun onLeaderboardResult(code: Int, message: String)
}
