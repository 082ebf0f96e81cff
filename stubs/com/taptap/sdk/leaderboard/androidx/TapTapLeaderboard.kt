// Stand-in for TapTap leaderboards, a server that cannot be reached here: it keeps the scores
// submitted in this process per leaderboard, each with the signed-in account. Loads answer from
// them, highest first, ranked from 1, in pages of PAGE_SIZE whose nextPage is where the next page
// starts (none after the last). It has one collection and no periods. The pages it would open are
// only logged.
package com.taptap.sdk.leaderboard.androidx

import android.app.Activity
import android.util.Log
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardShareCallback
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import com.taptap.sdk.leaderboard.data.response.common.Score
import com.taptap.sdk.login.TapTapLogin
import java.util.concurrent.CopyOnWriteArraySet

object TapTapLeaderboard {
    private const val TAG = "TapTapLeaderboard"
    private const val PAGE_SIZE = 10
    private const val OPENED = 0
    private const val BAD_PAGE = 400
    private const val NOT_SIGNED_IN = 401

    private class Entry(val user: Score.User, val score: Long, val time: Long)

    private val boards = HashMap<String, MutableList<Entry>>()
    private val leaderboardCallbacks = CopyOnWriteArraySet<TapTapLeaderboardCallback>()

    @Synchronized
    fun submitScores(
        scores: List<SubmitScoresRequest.ScoreItem>,
        callback: ITapTapLeaderboardResponseCallback<SubmitScoresResponse>,
    ) {
        val user = signedInUser() ?: return callback.onFailure(NOT_SIGNED_IN, "Not signed in")
        val now = System.currentTimeMillis()
        val entries = scores.map { item ->
            Entry(user, item.score, now).also { boards.getOrPut(item.leaderboardId) { ArrayList() }.add(it) }
        }
        // Each board is ranked once, after the whole batch is in.
        val rankedBoards = scores.map { it.leaderboardId }.distinct().associateWith { ranked(it) }
        callback.onSuccess(
            SubmitScoresResponse(
                scores.zip(entries) { item, entry -> toScore(entry, rankedBoards.getValue(item.leaderboardId).indexOf(entry)) },
            ),
        )
    }

    @Synchronized
    fun loadLeaderboardScores(
        leaderboardId: String,
        collection: LeaderboardCollection,
        nextPage: String?,
        periodToken: String?,
        callback: ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse>,
    ) {
        val start = if (nextPage == null) 0 else nextPage.toIntOrNull()?.takeIf { it >= 0 }
            ?: return callback.onFailure(BAD_PAGE, "Invalid page $nextPage")
        val ranked = ranked(leaderboardId)
        val end = start + PAGE_SIZE
        callback.onSuccess(
            LeaderboardScoresResponse(
                ranked.drop(start).take(PAGE_SIZE).mapIndexed { i, entry -> toScore(entry, start + i) },
                if (end < ranked.size) end.toString() else null,
            ),
        )
    }

    @Synchronized
    fun loadCurrentPlayerLeaderboardScore(
        leaderboardId: String,
        collection: LeaderboardCollection,
        periodToken: String?,
        callback: ITapTapLeaderboardResponseCallback<UserScoreResponse>,
    ) {
        val user = signedInUser() ?: return callback.onFailure(NOT_SIGNED_IN, "Not signed in")
        val ranked = ranked(leaderboardId)
        val best = ranked.indexOfFirst { it.user.openId == user.openId }
        callback.onSuccess(UserScoreResponse(if (best < 0) null else toScore(ranked[best], best)))
    }

    @Synchronized
    fun loadPlayerCenteredScores(
        leaderboardId: String,
        collection: LeaderboardCollection,
        periodToken: String?,
        maxCount: Int?,
        callback: ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse>,
    ) {
        val user = signedInUser() ?: return callback.onFailure(NOT_SIGNED_IN, "Not signed in")
        val ranked = ranked(leaderboardId)
        val best = ranked.indexOfFirst { it.user.openId == user.openId }
        val count = maxCount ?: PAGE_SIZE
        val start = if (best < 0) ranked.size else (best - (count - 1) / 2).coerceIn(0, maxOf(0, ranked.size - count))
        callback.onSuccess(
            LeaderboardScoresResponse(ranked.drop(start).take(count).mapIndexed { i, entry -> toScore(entry, start + i) }, null),
        )
    }

    fun openLeaderboard(activity: Activity, leaderboardId: String, collection: String) {
        Log.i(TAG, "open leaderboard $leaderboardId ($collection) in ${activity.localClassName}")
        leaderboardCallbacks.forEach { it.onLeaderboardResult(OPENED, "opened $leaderboardId") }
    }

    fun showTapUserProfile(activity: Activity, openId: String, unionId: String) {
        Log.i(TAG, "show profile $openId ($unionId) in ${activity.localClassName}")
    }

    // Nothing is ever shared here, so the callback is never called.
    fun setShareCallback(callback: TapTapLeaderboardShareCallback) {}

    fun registerLeaderboardCallback(callback: TapTapLeaderboardCallback) {
        leaderboardCallbacks.add(callback)
    }

    private fun signedInUser(): Score.User? =
        TapTapLogin.getCurrentTapAccount()?.let { Score.User(it.openId.orEmpty(), it.name, it.avatar) }

    // Highest first; equal scores keep the order they were submitted in.
    private fun ranked(leaderboardId: String): List<Entry> =
        boards[leaderboardId].orEmpty().sortedByDescending { it.score }

    private fun toScore(entry: Entry, index: Int): Score {
        val rank = index + 1L
        return Score(rank, "#$rank", entry.score, entry.score.toString(), entry.time, entry.user)
    }
}
