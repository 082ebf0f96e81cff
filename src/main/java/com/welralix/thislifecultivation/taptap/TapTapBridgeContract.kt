/*
 * Holds the plugin name and the signal names shared by TapTapBridgePlugin's signal registration
 * and emission.
 */
package com.welralix.thislifecultivation.taptap

object TapTapBridgeContract {
    const val PLUGIN_NAME = "TapTapBridge"
    const val SIGNAL_INITIALIZED = "initialized"
    const val SIGNAL_LOGIN_SUCCEEDED = "login_succeeded"
    const val SIGNAL_LOGIN_FAILED = "login_failed"
    /**
     * Registered with no argument, unlike every other signal here, which carries one HashMap.
     */
    const val SIGNAL_LOGIN_CANCELED = "login_canceled"
    const val SIGNAL_COMPLIANCE_RESULT = "compliance_result"
    const val SIGNAL_REWARDED_AD_RESULT = "rewarded_ad_result"

    const val SIGNAL_CLOUD_SAVE_RESULT = "cloud_save_result"
    const val SIGNAL_LEADERBOARD_RESULT = "leaderboard_result"
    const val SIGNAL_ACHIEVEMENT_RESULT = "achievement_result"
}
