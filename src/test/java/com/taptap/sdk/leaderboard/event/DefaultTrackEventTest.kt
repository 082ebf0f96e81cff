/*
 * Checks DefaultTrackEvent against the reports that ServiceManagerComponent records, and checks
 * the thread its coroutine scope uses; since submit reports off the calling thread, results are
 * polled for, not read straight after submit.
 */
package com.taptap.sdk.leaderboard.event

import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultTrackEventTest {
    /**
     * Polls every 20 ms for up to 10 seconds for the first report with this action, then fails
     * with an AssertionError.
     */
    private fun reportOf(action: String): ServiceManagerComponent.Report {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            ServiceManagerComponent.reports.firstOrNull { it.action == action }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no report for $action")
    }

    @Test
    fun submitReportsTheEventToOpenLog() {
        DefaultTrackEvent.Builder("leaderboard_click")
            .page("leaderboard")
            .objectType("button")
            .putCtx("from", "menu")
            .putExtras("id", "lb")
            .putExtras("id", "lb2")
            .putArgs("token", null)
            .build()
            .submit()
        DefaultTrackEvent.Builder("leaderboard_view").build().submit()

        val report = reportOf("leaderboard_click")
        assertEquals("TapLeaderboard", report.module)
        // Expected: the second putExtras for "id" replaces the first, the null argument stays a
        // JSON null, and each map becomes a JSON string under ctx, extra or args.
        assertEquals(
            mapOf(
                "page" to "leaderboard",
                "object_type" to "button",
                "ctx" to """{"from":"menu"}""",
                "extra" to """{"id":"lb2"}""",
                "args" to """{"token":null}""",
            ),
            report.params,
        )
        // An event with no parts expects empty params, so blank page and object type and empty
        // maps leave their keys out.
        assertEquals(emptyMap<String, String>(), reportOf("leaderboard_view").params)
    }

    @Test
    fun eventScopeRunsItsWorkOnTheLeaderboardThread() {
        val event = DefaultTrackEvent.Builder("leaderboard_open").build()

        val thread = runBlocking { withTimeout(10_000) { event.coroutineScope.async { Thread.currentThread().name }.await() } }
        assertEquals("TapLeaderboard", thread)
    }
}
