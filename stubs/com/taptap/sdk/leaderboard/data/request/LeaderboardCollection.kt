// Stand-in for the TapTap leaderboard's collection type (the SDK is served by no registry here).
package com.taptap.sdk.leaderboard.data.request

enum class LeaderboardCollection {
    PUBLIC;

    companion object {
        fun from(value: String): LeaderboardCollection =
            entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: PUBLIC
    }
}
