/*
 * Checks the plugin as Godot sees it: its name and signals, the event queue that poll_event
 * empties, and the static TapTapBridgeGateway, which forwards calls to the current plugin as maps
 * or JSON text, including when no plugin is set.
 */
package com.welralix.thislifecultivation.taptap

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TapTapBridgePluginTest {
    @Test
    fun godotLoadsThePluginAndItsRuntime() {
        val plugin = newPlugin()

        // Expects the gateway to be available as soon as a plugin is built.
        assertTrue(TapTapBridgeGateway.is_available())
        assertEquals("TapTapBridge", plugin.getPluginName())
        assertEquals(
            setOf(
                "initialized", "login_succeeded", "login_failed", "login_canceled", "compliance_result",
                "rewarded_ad_result", "cloud_save_result", "leaderboard_result", "achievement_result",
            ),
            plugin.getPluginSignals().map { it.name }.toSet(),
        )
        // The runtime answers, not the plugin's runtime_unavailable fallback.
        assertEquals("missing_config", plugin.initialize(HashMap<String, Any>())["code"])
    }

    @Test
    fun pollEventReturnsQueuedSignalsInOrderThenEmpty() {
        val plugin = newPlugin()
        plugin.initialize(config())
        plugin.login(arrayOf("public_profile"))

        // Events come back in emit order as maps with "signal" and "payload", so initialize's
        // event comes before login's.
        val first = plugin.poll_event()
        assertEquals("initialized", first["signal"])
        assertEquals("initialized", (first["payload"] as Map<*, *>)["code"])
        assertEquals("login_succeeded", plugin.poll_event()["signal"])
        // Once the queue is empty, poll_event gives an empty map, not null.
        assertTrue(plugin.poll_event().isEmpty())
    }

    @Test
    fun gatewayReachesThePluginAsMapsAndJson() {
        val plugin = newPlugin()
        val queued = TapTapBridgeGateway.initialize_json(
            """{"client_id":"c","client_token":"t","features":{"rewarded_ad":true},
               "ad":{"enabled":true,"media_id":7,"media_name":"m","media_key":"k"}}""",
        )
        assertEquals("initialize_queued", JSONObject(queued).getString("code"))
        // The nested config reached the runtime as plain maps, or the ad set-up would not see it.
        val initialized = JSONObject(TapTapBridgeGateway.poll_event_json()).getJSONObject("payload")
        assertEquals("rewarded_ad_initialized", initialized.getJSONObject("ad").getString("code"))

        // The argument array mixes a string and a number, and login_json still queues the login.
        assertEquals("login_queued", TapTapBridgeGateway.login_json("""["public_profile", 5]""").let { JSONObject(it).getString("code") })
        val account = JSONObject(TapTapBridgeGateway.get_current_account_json())
        // The JSON account carries the same open_id as the plugin's map, so both paths read one
        // signed-in state.
        assertEquals(plugin.get_current_account()["open_id"], account.getString("open_id"))
        assertEquals("login_succeeded", TapTapBridgeGateway.poll_event()["signal"])
        assertEquals("user_id_set", TapTapBridgeGateway.set_user_id("u", hashMapOf<String, Any>())["code"])
    }

    @Test
    fun gatewayWithoutPluginAnswersUnavailable() {
        // The gateway keeps its plugin in a static field named plugin; clearing it by reflection
        // acts as a host with no plugin loaded.
        val field = TapTapBridgeGateway::class.java.getDeclaredField("plugin").apply { isAccessible = true }
        field.set(null, null)
        try {
            assertFalse(TapTapBridgeGateway.is_available())
            assertEquals("gateway_unavailable", TapTapBridgeGateway.login(arrayOf())["code"])
            val json = JSONObject(TapTapBridgeGateway.leaderboard_open_json("lb", "public"))
            assertEquals(false, json.getBoolean("ok"))
            // The message names the call that could not be forwarded.
            assertEquals("TapTapBridge is unavailable for leaderboard_open.", json.getString("message"))
            assertTrue(TapTapBridgeGateway.poll_event().isEmpty())
        } finally {
            // Building a new plugin sets the gateway's plugin again for later tests.
            newPlugin()
        }
    }
}
