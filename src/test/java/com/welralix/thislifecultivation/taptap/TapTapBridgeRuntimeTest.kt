/*
 * Exercises the runtime behind the plugin through its return codes and queued signals. Each call
 * returns a code at once, such as initialize_queued, and queues its outcome as a signal payload,
 * which is read back with signals or drain. TapDB calls are checked through the runtime's log
 * lines under the TapTapEvent tag.
 */
package com.welralix.thislifecultivation.taptap

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Initialize, sign-in, compliance and TapDB events, through the plugin as Godot builds it. */
@RunWith(RobolectricTestRunner::class)
class TapTapBridgeRuntimeTest {
    @Test
    fun initializeEmitsInitializedWithTheAdResult() {
        val plugin = newPlugin()

        assertEquals("initialize_queued", plugin.initialize(config())["code"])
        val initialized = plugin.signals("initialized").single()
        assertEquals(true, initialized["ok"])
        assertEquals("rewarded_ad_disabled", (initialized["ad"] as Map<*, *>)["code"])

        // A repeat call is queued again but emits nothing.
        assertEquals("initialize_queued", plugin.initialize(config())["code"])
        assertTrue(plugin.drain().isEmpty())
    }

    @Test
    fun initializeWithBlankClientIdReturnsAndEmitsMissingConfig() {
        val plugin = newPlugin()

        assertEquals("missing_config", plugin.initialize(config("client_id" to ""))["code"])
        // A blank client_id fails in both places: the returned map and the initialized signal
        // carry the same code.
        assertEquals("missing_config", plugin.signals("initialized").single()["code"])
    }

    @Test
    fun loginSignsInUntilLogout() {
        val plugin = newPlugin().initialized()

        assertEquals("login_queued", plugin.login(arrayOf("public_profile"))["code"])
        val account = plugin.signals("login_succeeded").single()
        assertTrue((account["open_id"] as String).isNotEmpty())
        // The account map carries the id under both open_id and openId.
        assertEquals(account["open_id"], account["openId"])
        assertEquals(account, plugin.get_current_account())

        assertEquals("logged_out", plugin.logout()["code"])
        // After logout the current account is an empty map, not null.
        assertTrue(plugin.get_current_account().isEmpty())
    }

    @Test
    fun loginBeforeInitializeFailsAsNotInitialized() {
        val plugin = newPlugin()

        plugin.login(arrayOf())

        val events = plugin.drain()
        // Login without initialize emits an initialized event with missing_config first, then
        // fails as not_initialized.
        assertEquals(listOf("initialized", "login_failed"), events.map { it["signal"] })
        assertEquals("missing_config", (events[0]["payload"] as Map<*, *>)["code"])
        assertEquals("not_initialized", (events[1]["payload"] as Map<*, *>)["code"])
    }

    @Test
    fun complianceAdmitsTheUserUntilLogout() {
        val plugin = newPlugin().initialized()

        assertEquals("compliance_queued", plugin.start_compliance("open-1")["code"])
        val result = plugin.signals("compliance_result").single()
        assertEquals("LOGIN_SUCCESS", result["code"])
        // raw_code keeps the numeric result, here 500, beside its name LOGIN_SUCCESS.
        assertEquals(500, result["raw_code"])
        assertEquals(true, plugin.compliance_probe()["has_access_token"])

        plugin.logout()
        // Logout also ends compliance, emitting EXITED and dropping the access token.
        assertEquals("EXITED", plugin.signals("compliance_result").single()["code"])
        assertEquals(false, plugin.compliance_probe()["has_access_token"])

        // A blank id, here a single space, is rejected as missing_user_identifier, both returned
        // and emitted.
        assertEquals("missing_user_identifier", plugin.start_compliance(" ")["code"])
        assertEquals("missing_user_identifier", plugin.signals("compliance_result").single()["code"])
    }

    @Test
    fun tapDbReceivesTheUserAndEventsAsJson() {
        val plugin = newPlugin()
        // The properties cover a number, a list holding null and a map holding an array, so each
        // nested kind is checked as rendered JSON.
        val properties = hashMapOf("level" to 3, "tags" to arrayListOf("a", null), "vip" to hashMapOf("tier" to arrayOf(1)))

        assertEquals("user_id_set", plugin.set_user_id("u1", properties)["code"])
        assertEquals("event_tracked", plugin.track_event("level_up", hashMapOf("level" to 4))["code"])
        assertEquals("user_id_cleared", plugin.clear_user_id()["code"])

        val logs = ShadowLog.getLogsForTag("TapTapEvent").map { it.msg }
        // The log line doubles as the assertion message, so a failure shows what was logged.
        assertTrue(logs[0], logs[0].startsWith("setUserId u1 {"))
        // Checked piece by piece because the key order of a HashMap rendered as JSON is not fixed.
        listOf("\"level\":3", "\"tags\":[\"a\",null]", "\"vip\":{\"tier\":[1]}").forEach {
            assertTrue(logs[0], logs[0].contains(it))
        }
        assertEquals("logEvent level_up user=u1 {\"level\":4}", logs[1])
        assertEquals("clearUser u1", logs[2])

        assertEquals("empty_user_id", plugin.set_user_id("", properties)["code"])
        assertEquals("empty_event_name", plugin.track_event(" ", properties)["code"])
    }
}
