/*
 * Covers the services the plugin wraps in one pattern: a call returns a queued code, then signals
 * reads what it emitted. Rewarded ads need the features flag and the ad block in the config. Cloud
 * save works on files in a per-test temporary folder. Leaderboards are used after sign-in, and
 * achievements after initialize alone.
 */
package com.welralix.thislifecultivation.taptap

import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Rewarded ads, cloud save, leaderboards and achievements, through the plugin as Godot builds it. */
@RunWith(RobolectricTestRunner::class)
class TapTapBridgeServicesTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Turns rewarded ads on with a media config and two placements: revive, with a space id and a
     * reward, and bare, with nothing, which must fail as missing_rewarded_space.
     */
    private val adConfig = config(
        "features" to hashMapOf("rewarded_ad" to true),
        "ad" to hashMapOf(
            "enabled" to true, "media_id" to 9, "media_name" to "media", "media_key" to "key",
            "rewarded_spaces" to hashMapOf(
                "revive" to hashMapOf("space_id" to "42", "reward_amount" to 5, "reward_name" to "coins"),
                "bare" to hashMapOf<String, Any>(),
            ),
        ),
    )

    @Test
    fun rewardedAdPlaysAndVerifiesTheConfiguredReward() {
        val plugin = newPlugin()
        plugin.initialize(adConfig)
        // With the ad block present, the initialized payload reports the ad set-up as
        // rewarded_ad_initialized.
        assertEquals("rewarded_ad_initialized", (plugin.signals("initialized").single()["ad"] as Map<*, *>)["code"])

        assertEquals("rewarded_ad_request_queued", plugin.request_rewarded_ad("revive", 0)["code"])
        val results = plugin.signals("rewarded_ad_result")
        // One request emits the whole lifecycle in this order, ending with closed.
        assertEquals(
            listOf("rewarded_ad_shown", "rewarded_ad_video_complete", "reward_verified", "rewarded_ad_closed"),
            results.map { it["code"] },
        )
        // Amount 0 was requested, so the configured reward_amount 5 and reward_name coins are
        // used.
        assertEquals(5, results[2]["reward_amount"])
        assertEquals("coins", results[2]["reward_name"])

        // Closed, so the placement is free again; a positive amount overrides the configured one.
        plugin.request_rewarded_ad("revive", 3)
        assertEquals(3, plugin.signals("rewarded_ad_result").single { it["code"] == "reward_verified" }["reward_amount"])

        // Placement bare has no space_id, so both the returned map and the signal say
        // missing_rewarded_space.
        assertEquals("missing_rewarded_space", plugin.request_rewarded_ad("bare", 0)["code"])
        assertEquals("missing_rewarded_space", plugin.signals("rewarded_ad_result").single()["code"])
    }

    @Test
    fun rewardedAdWithAdsDisabledIsUnavailable() {
        val plugin = newPlugin().initialized()

        // The default config has no features or ad block, so requests are unavailable.
        assertEquals("rewarded_ad_unavailable", plugin.request_rewarded_ad("revive", 0)["code"])
    }

    @Test
    fun cloudSaveKeepsTheSavedBytes() {
        val plugin = newPlugin().initialized()
        val save = folder.newFile().apply { writeBytes(byteArrayOf(1, 2, 3)) }

        assertEquals("cloud_create_queued", plugin.cloud_save_create(hashMapOf("name" to "slot"), save.path)["code"])
        val created = plugin.signals("cloud_save_result").single()["archive"] as Map<*, *>
        assertEquals(3, created["save_size"])
        assertEquals("slot", created["name"])
        val uuid = created["uuid"] as String

        plugin.cloud_save_list()
        val listed = plugin.signals("cloud_save_result").single()
        assertEquals("list_loaded", listed["code"])
        assertTrue((listed["archives"] as List<*>).any { (it as Map<*, *>)["uuid"] == uuid })

        // Rewriting the same file to 4 bytes lets update be checked by its new save_size and
        // download by its content.
        save.writeBytes(byteArrayOf(4, 5, 6, 7))
        plugin.cloud_save_update(uuid, hashMapOf("playtime" to 30), save.path)
        val updated = plugin.signals("cloud_save_result").single()
        assertEquals("updated", updated["code"])
        assertEquals(4, (updated["archive"] as Map<*, *>)["save_size"])

        // The down folder does not exist yet, so download is expected to create the parent
        // folders.
        val dest = File(folder.root, "down/save.bin")
        plugin.cloud_save_download(uuid, created["file_id"] as String, dest.path)
        assertEquals("downloaded", plugin.signals("cloud_save_result").single()["code"])
        assertArrayEquals(byteArrayOf(4, 5, 6, 7), dest.readBytes())

        plugin.cloud_save_delete(uuid)
        assertEquals("deleted", plugin.signals("cloud_save_result").single()["code"])

        assertEquals("missing_file_path", plugin.cloud_save_create(hashMapOf<String, Any>(), "")["code"])
    }

    @Test
    fun cloudSaveErrorsReachTheGame() {
        val plugin = newPlugin()
        // Before initialize, the call itself returns not_initialized.
        assertEquals("not_initialized", plugin.cloud_save_list()["code"])

        plugin.initialized()
        plugin.cloud_save_delete("no-such-archive")
        val error = plugin.signals("cloud_save_result").single()
        assertEquals(false, error["ok"])
        // The code is built from the raw code: CLOUD_SAVE_ERROR_ followed by raw_code.
        assertEquals("CLOUD_SAVE_ERROR_${error["raw_code"]}", error["code"])
    }

    @Test
    fun leaderboardRanksWhatWasSubmitted() {
        val plugin = newPlugin().initialized()
        plugin.login(arrayOf())
        // Draining drops the login event, so each signals call below sees only leaderboard
        // results.
        plugin.drain()
        // Twelve scores, 1 to 12, on one board, as [{"leaderboard_id":"lb","score":1},...], enough
        // to need a second page.
        val scores = (1..12).joinToString(",", "[", "]") { """{"leaderboard_id":"lb","score":$it}""" }

        plugin.leaderboard_submit(scores)
        assertEquals("submit", plugin.signals("leaderboard_result").single()["op"])

        // Empty strings stand for no period token and no page.
        plugin.leaderboard_scores("lb", "public", "", "")
        val first = plugin.signals("leaderboard_result").single()["response"] as Map<*, *>
        val page = first["scores"] as List<*>
        // Pages hold 10 entries, highest first: rank 1 is score 12, so the second page holds ranks
        // 11 and 12 with scores 2 and 1.
        assertEquals(10, page.size)
        assertEquals(mapOf("rank" to 1L, "score" to 12L), (page[0] as Map<*, *>).filterKeys { it == "rank" || it == "score" })
        plugin.leaderboard_scores("lb", "public", "", first["next_page"] as String)
        val rest = (plugin.signals("leaderboard_result").single()["response"] as Map<*, *>)["scores"] as List<*>
        assertEquals(listOf(2L, 1L), rest.map { (it as Map<*, *>)["score"] })
        assertEquals(11L, (rest[0] as Map<*, *>)["rank"])

        plugin.leaderboard_my_rank("lb", "public", "")
        val mine = (plugin.signals("leaderboard_result").single()["response"] as Map<*, *>)["current_user_score"] as Map<*, *>
        assertEquals(12L, mine["score"])
        assertEquals(1L, mine["rank"])
        // Three entries around the player at rank 1 give scores 12, 11 and 10, the window running
        // down from the top.
        plugin.leaderboard_centered("lb", "public", "", 3)
        val centered = (plugin.signals("leaderboard_result").single()["response"] as Map<*, *>)["scores"] as List<*>
        assertEquals(listOf(12L, 11L, 10L), centered.map { (it as Map<*, *>)["score"] })

        plugin.leaderboard_open("lb", "public")
        assertEquals("opened", plugin.signals("leaderboard_result").single()["code"])
        // Opening is checked through the runtime's log line under the TapTapLeaderboard tag.
        assertTrue(ShadowLog.getLogsForTag("TapTapLeaderboard").any { it.msg.startsWith("open leaderboard lb (public)") })

        // A list holding an entry without leaderboard_id and a bare number yields a single
        // leaderboard_submit_failed event.
        plugin.leaderboard_submit("""[{"score":5},3]""")
        assertEquals("leaderboard_submit_failed", plugin.signals("leaderboard_result").single()["code"])
    }

    @Test
    fun leaderboardBeforeInitializeIsNotInitialized() {
        val plugin = newPlugin()

        // Both a query and the open call return not_initialized directly before initialize.
        assertEquals("not_initialized", plugin.leaderboard_scores("lb", "public", "", "")["code"])
        assertEquals("not_initialized", plugin.leaderboard_open("lb", "public")["code"])
    }

    @Test
    fun achievementsUnlockAndShowThePanel() {
        val plugin = newPlugin()
        assertEquals("not_initialized", plugin.achievement_unlock("first")["code"])
        plugin.initialized()

        assertEquals("achievement_unlock_queued", plugin.achievement_unlock("first")["code"])
        val unlocked = plugin.signals("achievement_result").single()
        assertEquals("achievement_unlocked", unlocked["code"])
        assertEquals("first", unlocked["achievement_id"])

        plugin.achievement_show()
        assertEquals("achievement_panel_opened", plugin.signals("achievement_result").single()["code"])
        // Setting the toast returns its code at once, and no event is read for it.
        assertEquals("achievement_toast_set", plugin.achievement_set_toast(false)["code"])
        assertEquals("empty_achievement_id", plugin.achievement_unlock("")["code"])
    }
}
