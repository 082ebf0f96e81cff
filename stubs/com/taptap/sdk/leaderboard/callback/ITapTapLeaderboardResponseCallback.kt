// Stand-in for the TapTap leaderboard's response callback (the SDK is served by no registry here).
package com.taptap.sdk.leaderboard.callback

interface ITapTapLeaderboardResponseCallback<T> {
    fun onSuccess(response: T)

    fun onFailure(code: Int, message: String)
}
