/*
 * Exposes a static facade over one TapTapBridgePlugin instance that is registered later through
 * attach, so any code that can reach this object can call the plugin without holding a reference
 * to it. Most operations come in two forms: one that takes and returns HashMaps, and a _json form
 * that parses string input, delegates to the plugin and serializes the result map with JSONObject.
 * When no plugin is attached, poll_event and get_current_account fall back to an empty map, while
 * the other operations return the error map built by unavailable. Nested JSON input is turned into
 * plain maps and lists by jsonObjectToMap and jsonValue, which call each other recursively.
 */
package com.welralix.thislifecultivation.taptap

import org.json.JSONArray
import org.json.JSONObject

object TapTapBridgeGateway {
    /**
     * attach writes this field and every accessor reads it, possibly from other threads; volatile
     * makes a newly attached instance visible to those readers without locking. Each accessor
     * reads the field once through ?., so a single call never mixes two instances.
     */
    @Volatile
    private var plugin: TapTapBridgePlugin? = null

    /**
     * Replaces any instance attached before. The parameter is non-null, so this method cannot put
     * the gateway back into the unavailable state.
     */
    internal fun attach(instance: TapTapBridgePlugin) {
        plugin = instance
    }

    @JvmStatic
    fun is_available(): Boolean = plugin != null

    @JvmStatic
    fun poll_event_json(): String = JSONObject(plugin?.poll_event() ?: hashMapOf<String, Any>()).toString()

    @JvmStatic
    fun initialize_json(configJson: String): String {
        // JSONObject throws JSONException on malformed text before the plugin is consulted, so bad
        // input throws even when no plugin is attached instead of returning the unavailable
        // result.
        val map = jsonObjectToMap(JSONObject(configJson))
        return JSONObject(plugin?.initialize(map) ?: unavailable("initialize")).toString()
    }

    @JvmStatic
    fun get_current_account_json(): String = JSONObject(plugin?.get_current_account() ?: hashMapOf<String, Any>()).toString()

    @JvmStatic
    fun login_json(scopesJson: String): String {
        val array = JSONArray(scopesJson)
        // optString turns every element into a string, so ["basic", 3] becomes the scopes "basic"
        // and "3" instead of failing.
        val parts = Array(array.length()) { array.optString(it) }
        return JSONObject(plugin?.login(parts) ?: unavailable("login")).toString()
    }

    @JvmStatic
    fun poll_event(): HashMap<String, Any?> = plugin?.poll_event() ?: hashMapOf()

    @JvmStatic
    fun initialize(config: HashMap<*, *>): HashMap<String, Any?> = plugin?.initialize(config) ?: unavailable("initialize")

    @JvmStatic
    fun get_current_account(): HashMap<String, Any?> = plugin?.get_current_account() ?: hashMapOf()

    @JvmStatic
    fun login(scopes: Array<String>): HashMap<String, Any?> = plugin?.login(scopes) ?: unavailable("login")

    @JvmStatic
    fun logout(): HashMap<String, Any?> = plugin?.logout() ?: unavailable("logout")

    @JvmStatic
    fun start_compliance(userIdentifier: String): HashMap<String, Any?> = plugin?.start_compliance(userIdentifier) ?: unavailable("start_compliance")

    @JvmStatic
    fun compliance_probe(): HashMap<String, Any?> = plugin?.compliance_probe() ?: unavailable("compliance_probe")

    @JvmStatic
    fun compliance_probe_json(): String = JSONObject(plugin?.compliance_probe() ?: unavailable("compliance_probe")).toString()

    @JvmStatic
    fun set_user_id(userId: String, properties: HashMap<*, *>): HashMap<String, Any?> = plugin?.set_user_id(userId, properties) ?: unavailable("set_user_id")

    @JvmStatic
    fun clear_user_id(): HashMap<String, Any?> = plugin?.clear_user_id() ?: unavailable("clear_user_id")

    @JvmStatic
    fun track_event(eventName: String, properties: HashMap<*, *>): HashMap<String, Any?> = plugin?.track_event(eventName, properties) ?: unavailable("track_event")

    @JvmStatic
    fun request_rewarded_ad(placement: String, rewardAmount: Int): HashMap<String, Any?> = plugin?.request_rewarded_ad(placement, rewardAmount) ?: unavailable("request_rewarded_ad")

    @JvmStatic
    fun cloud_save_list(): HashMap<String, Any?> = plugin?.cloud_save_list() ?: unavailable("cloud_save_list")

    @JvmStatic
    fun cloud_save_list_json(): String = JSONObject(plugin?.cloud_save_list() ?: unavailable("cloud_save_list")).toString()

    @JvmStatic
    fun cloud_save_create(metadata: HashMap<*, *>, filePath: String): HashMap<String, Any?> = plugin?.cloud_save_create(metadata, filePath) ?: unavailable("cloud_save_create")

    @JvmStatic
    fun cloud_save_create_json(metadataJson: String, filePath: String): String {
        // Parsing converts nested objects to HashMap and arrays to ArrayList, the same shape the
        // map-taking cloud_save_create overload accepts.
        val map = jsonObjectToMap(JSONObject(metadataJson))
        return JSONObject(plugin?.cloud_save_create(map, filePath) ?: unavailable("cloud_save_create")).toString()
    }

    @JvmStatic
    fun cloud_save_update(uuid: String, metadata: HashMap<*, *>, filePath: String): HashMap<String, Any?> = plugin?.cloud_save_update(uuid, metadata, filePath) ?: unavailable("cloud_save_update")

    @JvmStatic
    fun cloud_save_update_json(uuid: String, metadataJson: String, filePath: String): String {
        val map = jsonObjectToMap(JSONObject(metadataJson))
        return JSONObject(plugin?.cloud_save_update(uuid, map, filePath) ?: unavailable("cloud_save_update")).toString()
    }

    @JvmStatic
    fun cloud_save_download(uuid: String, fileId: String, destPath: String): HashMap<String, Any?> = plugin?.cloud_save_download(uuid, fileId, destPath) ?: unavailable("cloud_save_download")

    @JvmStatic
    fun cloud_save_download_json(uuid: String, fileId: String, destPath: String): String = JSONObject(plugin?.cloud_save_download(uuid, fileId, destPath) ?: unavailable("cloud_save_download")).toString()

    @JvmStatic
    fun cloud_save_delete(uuid: String): HashMap<String, Any?> = plugin?.cloud_save_delete(uuid) ?: unavailable("cloud_save_delete")

    @JvmStatic
    fun cloud_save_delete_json(uuid: String): String = JSONObject(plugin?.cloud_save_delete(uuid) ?: unavailable("cloud_save_delete")).toString()

    @JvmStatic
    fun leaderboard_submit(scores_json: String): HashMap<String, Any?> = plugin?.leaderboard_submit(scores_json) ?: unavailable("leaderboard_submit")

    @JvmStatic
    fun leaderboard_submit_json(scoresJson: String): String = JSONObject(plugin?.leaderboard_submit(scoresJson) ?: unavailable("leaderboard_submit")).toString()

    @JvmStatic
    fun leaderboard_my_rank(leaderboardId: String, collection: String, periodToken: String): HashMap<String, Any?> = plugin?.leaderboard_my_rank(leaderboardId, collection, periodToken) ?: unavailable("leaderboard_my_rank")

    @JvmStatic
    fun leaderboard_my_rank_json(leaderboardId: String, collection: String, periodToken: String): String = JSONObject(plugin?.leaderboard_my_rank(leaderboardId, collection, periodToken) ?: unavailable("leaderboard_my_rank")).toString()

    @JvmStatic
    fun leaderboard_scores(leaderboardId: String, collection: String, periodToken: String, nextPage: String): HashMap<String, Any?> = plugin?.leaderboard_scores(leaderboardId, collection, periodToken, nextPage) ?: unavailable("leaderboard_scores")

    @JvmStatic
    fun leaderboard_scores_json(leaderboardId: String, collection: String, periodToken: String, nextPage: String): String = JSONObject(plugin?.leaderboard_scores(leaderboardId, collection, periodToken, nextPage) ?: unavailable("leaderboard_scores")).toString()

    @JvmStatic
    fun leaderboard_centered(leaderboardId: String, collection: String, periodToken: String, maxCount: Int): HashMap<String, Any?> = plugin?.leaderboard_centered(leaderboardId, collection, periodToken, maxCount) ?: unavailable("leaderboard_centered")

    @JvmStatic
    fun leaderboard_centered_json(leaderboardId: String, collection: String, periodToken: String, maxCount: Int): String = JSONObject(plugin?.leaderboard_centered(leaderboardId, collection, periodToken, maxCount) ?: unavailable("leaderboard_centered")).toString()

    @JvmStatic
    fun leaderboard_open(leaderboardId: String, collection: String): HashMap<String, Any?> = plugin?.leaderboard_open(leaderboardId, collection) ?: unavailable("leaderboard_open")

    @JvmStatic
    fun leaderboard_open_json(leaderboardId: String, collection: String): String = JSONObject(plugin?.leaderboard_open(leaderboardId, collection) ?: unavailable("leaderboard_open")).toString()

    @JvmStatic
    fun achievement_unlock(achievementId: String): HashMap<String, Any?> = plugin?.achievement_unlock(achievementId) ?: unavailable("achievement_unlock")

    @JvmStatic
    fun achievement_unlock_json(achievementId: String): String = JSONObject(plugin?.achievement_unlock(achievementId) ?: unavailable("achievement_unlock")).toString()

    @JvmStatic
    fun achievement_show(): HashMap<String, Any?> = plugin?.achievement_show() ?: unavailable("achievement_show")

    @JvmStatic
    fun achievement_show_json(): String = JSONObject(plugin?.achievement_show() ?: unavailable("achievement_show")).toString()

    @JvmStatic
    fun achievement_set_toast(enabled: Boolean): HashMap<String, Any?> = plugin?.achievement_set_toast(enabled) ?: unavailable("achievement_set_toast")

    /**
     * Builds a new map on every call, so a caller that mutates the result does not affect later
     * results. The operation name in the message tells which call failed.
     */
    private fun unavailable(operation: String): HashMap<String, Any?> = hashMapOf(
        "ok" to false,
        "code" to "gateway_unavailable",
        "message" to "TapTapBridge is unavailable for $operation.",
    )

    /**
     * Copies every key of source into a HashMap, converting each value through jsonValue; this
     * recurses once per level of nesting. Example: {"a":{"b":[1,null]}} becomes {a={b=[1, null]}}.
     * The HashMap does not keep the key order of the source.
     */
    private fun jsonObjectToMap(source: JSONObject): HashMap<String, Any?> {
        val result = HashMap<String, Any?>()
        val keys = source.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            result[key] = jsonValue(source.opt(key))
        }
        return result
    }

    // Converts org.json values into plain maps and lists; JSONObject.NULL becomes null.
    private fun jsonValue(value: Any?): Any? = when (value) {
        is JSONObject -> jsonObjectToMap(value)
        is JSONArray -> ArrayList<Any?>().apply {
            for (index in 0 until value.length()) {
                // Each element goes through jsonValue as well, so null entries stay in place and
                // the list keeps the array's length and order.
                add(jsonValue(value.opt(index)))
            }
        }
        JSONObject.NULL -> null
        else -> value
    }
}
