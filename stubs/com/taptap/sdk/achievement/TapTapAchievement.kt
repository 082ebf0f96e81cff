// Stand-in for TapTap achievements, a server that cannot be reached here: it has no catalogue, so
// every id unlocks at once, named by its id; the panel and the toast setting are only logged.
package com.taptap.sdk.achievement

import android.util.Log
import java.util.concurrent.CopyOnWriteArraySet

object TapTapAchievement {
    private const val UNLOCKED = 0

    private val callbacks = CopyOnWriteArraySet<TapAchievementCallback>()

    fun registerCallback(callback: TapAchievementCallback) {
        callbacks.add(callback)
    }

    fun unlock(achievementId: String) {
        val result = TapTapAchievementResult(achievementId, achievementId, 1L)
        callbacks.forEach { it.onAchievementSuccess(UNLOCKED, result) }
    }

    fun showAchievements() {
        Log.i("TapTapAchievement", "show achievements panel")
    }

    fun setToastEnable(enable: Boolean) {
        Log.i("TapTapAchievement", "toast enabled: $enable")
    }
}
