/*
 * Declares the operations that TapTapBridgePlugin forwards to a runtime object. The plugin refers
 * only to this interface and loads the implementing class by name. Every operation returns a
 * string-keyed HashMap result. The plugin's fallback results for an unloaded runtime use the keys
 * ok, code and message.
 */
package com.welralix.thislifecultivation.taptap

/**
 * Implementations need a public constructor that takes a single TapTapBridgeHost, because
 * TapTapBridgePlugin looks up that constructor and casts the new instance to this interface. A
 * missing constructor or a failed cast leaves the runtime unavailable for the plugin's lifetime.
 */
internal interface TapTapBridgeApi {
    fun initialize(config: HashMap<*, *>): HashMap<String, Any?>
    fun get_current_account(): HashMap<String, Any?>
    /**
     * scopes is the array that Godot passes to TapTapBridgePlugin.login, forwarded unchanged.
     */
    fun login(scopes: Array<String>): HashMap<String, Any?>
    fun logout(): HashMap<String, Any?>
    fun start_compliance(user_identifier: String): HashMap<String, Any?>
    fun compliance_probe(): HashMap<String, Any?>
    fun set_user_id(
        user_id: String,
        properties: HashMap<*, *>,
    ): HashMap<String, Any?>
    fun clear_user_id(): HashMap<String, Any?>
    fun track_event(
        event_name: String,
        properties: HashMap<*, *>,
    ): HashMap<String, Any?>
    fun request_rewarded_ad(
        placement: String,
        reward_amount: Int,
    ): HashMap<String, Any?>
    fun cloud_save_list(): HashMap<String, Any?>
    fun cloud_save_create(
        metadata: HashMap<*, *>,
        file_path: String,
    ): HashMap<String, Any?>
    fun cloud_save_update(
        uuid: String,
        metadata: HashMap<*, *>,
        file_path: String,
    ): HashMap<String, Any?>
    fun cloud_save_download(
        uuid: String,
        file_id: String,
        dest_path: String,
    ): HashMap<String, Any?>
    fun cloud_save_delete(uuid: String): HashMap<String, Any?>
    fun leaderboard_submit(scores_json: String): HashMap<String, Any?>
    fun leaderboard_my_rank(
        leaderboard_id: String,
        collection: String,
        period_token: String,
    ): HashMap<String, Any?>
    fun leaderboard_scores(
        leaderboard_id: String,
        collection: String,
        period_token: String,
        next_page: String,
    ): HashMap<String, Any?>
    fun leaderboard_centered(
        leaderboard_id: String,
        collection: String,
        period_token: String,
        max_count: Int,
    ): HashMap<String, Any?>
    fun leaderboard_open(
        leaderboard_id: String,
        collection: String,
    ): HashMap<String, Any?>
    fun achievement_unlock(achievement_id: String): HashMap<String, Any?>
    fun achievement_show(): HashMap<String, Any?>
    fun achievement_set_toast(enabled: Boolean): HashMap<String, Any?>
}
