// Stand-in for the TapTap leaderboard's share callback (the SDK is served by no registry here).
package com.taptap.sdk.leaderboard.callback

interface TapTapLeaderboardShareCallback {
    fun onShareResult(localPath: String)
}
