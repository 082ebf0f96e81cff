/*
 * Drives BridgeLeaderboardServiceImpl with one recording callback that parses each result into
 * results, so an index there is the call's position in order. The first test signs in through the
 * plugin and expects submitted scores back, ranked, from every query; the second signs out and
 * expects each failure as a code and a message.
 */
package com.taptap.sdk.leaderboard.unity

import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.welralix.thislifecultivation.taptap.initialized
import com.welralix.thislifecultivation.taptap.newPlugin
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The engine bridge's leaderboard calls, each result handed to its EngineBridgeCallback. */
@RunWith(RobolectricTestRunner::class)
class BridgeLeaderboardServiceImplTest {
    private val results = ArrayList<JSONObject>()
    private val callback = object : EngineBridgeCallback {
        override fun onResult(result: String) {
            results.add(JSONObject(result))
        }
    }
    private val service = BridgeLeaderboardServiceImpl()

    /**
     * Reads the score of each entry of the "scores" array, in order, as longs.
     */
    private fun scores(result: JSONObject) =
        result.getJSONArray("scores").let { array -> (0 until array.length()).map { array.getJSONObject(it).getLong("score") } }

    @Test
    fun bridgeCallsHandEachResultToTheEngine() {
        val plugin = newPlugin().initialized()
        plugin.login(arrayOf())

        service.submitScrores("""[{"leaderboard_id":"lb-bridge","score":30},{"leaderboard_id":"lb-bridge","score":20}]""", callback)
        assertEquals(listOf(30L, 20L), scores(results[0]))
        service.loadLeaderboardScores("lb-bridge", "public", null, null, callback)
        assertEquals(listOf(30L, 20L), scores(results[1]))
        // Score 30 outranks 20, so the higher score takes rank 1.
        assertEquals(1L, results[1].getJSONArray("scores").getJSONObject(0).getLong("rank"))
        service.loadCurrentPlayerLeaderboardScore("lb-bridge", "public", null, callback)
        assertEquals(30L, results[2].getJSONObject("current_user_score").getLong("score"))
        // A maxCount of 1 around the player, whose best is 30, leaves only 30.
        service.loadPlayerCenteredScores("lb-bridge", "public", null, 1, callback)
        assertEquals(listOf(30L), scores(results[3]))

        // A malformed list is only logged: an empty list is still submitted.
        service.submitScrores("not json", callback)
        assertEquals(emptyList<Long>(), scores(results[4]))
    }

    @Test
    fun failuresReachTheEngineAsCodeAndMessage() {
        newPlugin().initialized().logout()

        service.loadCurrentPlayerLeaderboardScore("lb-bridge", "public", null, callback)
        service.loadLeaderboardScores("lb-bridge", "public", "not-a-page", null, callback)

        // Expected in call order: 401 for the player-score query, then 400 for the scores query
        // given the page token "not-a-page".
        assertEquals(listOf(401, 400), results.map { it.getInt("code") })
        assertEquals("Not signed in", results[0].getString("message"))
    }
}
