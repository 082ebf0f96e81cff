/*
 * Exposes bridge operations to Godot as a plugin, forwarding each call to a TapTapBridgeApi
 * runtime created by reflection on first use. When that runtime cannot be loaded, the load error
 * is kept and most forwarding methods return an ok=false map instead. The calls whose outcome is
 * normally reported by signal also emit that signal with the failure map. Every emitted signal is
 * also queued as an event map, so Godot code can read results through poll_event as well as
 * through connected signals. The runtime is handed this plugin as its TapTapBridgeHost.
 */
package com.welralix.thislifecultivation.taptap

import android.app.Activity
import android.util.Log
import java.util.concurrent.ConcurrentLinkedQueue
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.SignalInfo
import org.godotengine.godot.plugin.UsedByGodot

public class TapTapBridgePlugin(godot: Godot) : GodotPlugin(godot), TapTapBridgeHost {
    private companion object {
        private const val TAG = "TapTapBridge"
        private const val EVENT_SIGNAL_KEY = "signal"
        private const val EVENT_PAYLOAD_KEY = "payload"
        /**
         * Loaded by name, so this class constructs without the runtime class being present; a
         * missing class shows up as ClassNotFoundException inside runtimeOrNull.
         */
        private const val RUNTIME_CLASS_NAME =
            "com.welralix.thislifecultivation.taptap.TapTapBridgeRuntime"
    }

    /**
     * FIFO copy of every emitted signal, drained one entry per poll_event call; the concurrent
     * queue lets emitSignal and poll_event run on different threads without locking.
     */
    private val pendingEvents = ConcurrentLinkedQueue<HashMap<String, Any?>>()
    /**
     * Cached after the first successful reflective load; stays null until then, and stays null for
     * good after a failed load.
     */
    private var runtime: TapTapBridgeApi? = null
    /**
     * Set once when loading fails; while it is set, runtimeOrNull does not retry, so one failure
     * keeps the runtime unavailable until the plugin is recreated.
     */
    private var runtimeLoadError: Throwable? = null

    /**
     * Runs after the property initializers above, so pendingEvents already exists if anything
     * reached through attach emits a signal; the runtime itself is not loaded here.
     */
    init {
        TapTapBridgeGateway.attach(this)
        Log.i(TAG, "TapTapBridgePlugin constructed; SDK runtime will be loaded lazily.")
    }

    /**
     * Null whenever Godot has no activity attached, so callers must handle that case.
     */
    override fun getHostActivity(): Activity? = super.getActivity()

    override fun getPluginName(): String = TapTapBridgeContract.PLUGIN_NAME

    /**
     * These argument lists must match the arguments emitSignal is called with: each signal takes
     * one HashMap except login_canceled, which takes none.
     */
    override fun getPluginSignals(): Set<SignalInfo> =
        setOf(
            SignalInfo(TapTapBridgeContract.SIGNAL_INITIALIZED, HashMap::class.java),
            SignalInfo(TapTapBridgeContract.SIGNAL_LOGIN_SUCCEEDED, HashMap::class.java),
            SignalInfo(TapTapBridgeContract.SIGNAL_LOGIN_FAILED, HashMap::class.java),
            SignalInfo(TapTapBridgeContract.SIGNAL_LOGIN_CANCELED),
            SignalInfo(TapTapBridgeContract.SIGNAL_COMPLIANCE_RESULT, HashMap::class.java),
            SignalInfo(TapTapBridgeContract.SIGNAL_REWARDED_AD_RESULT, HashMap::class.java),
            SignalInfo(TapTapBridgeContract.SIGNAL_CLOUD_SAVE_RESULT, HashMap::class.java),
            SignalInfo(TapTapBridgeContract.SIGNAL_LEADERBOARD_RESULT, HashMap::class.java),
            SignalInfo(TapTapBridgeContract.SIGNAL_ACHIEVEMENT_RESULT, HashMap::class.java),
        )

    /**
     * Without an activity, the runnable runs immediately on the calling thread instead of being
     * posted; runOnUiThread also runs it inline when the caller is already on the UI thread.
     */
    override fun runOnHostThread(runnable: Runnable) {
        val hostActivity = getHostActivity() ?: return runnable.run()
        hostActivity.runOnUiThread(runnable)
    }

    /**
     * Queues the event before forwarding it to Godot, so poll_event callers see the same signals
     * as connected handlers, in emission order.
     */
    public override fun emitSignal(
        signalName: String,
        vararg args: Any?,
    ) {
        pendingEvents.add(
            HashMap<String, Any?>().apply {
                put(EVENT_SIGNAL_KEY, signalName)
                // Only the first argument becomes the payload; a no-argument signal such as
                // login_canceled yields a map holding just the signal key, e.g.
                // {signal=login_canceled}.
                if (args.isNotEmpty()) {
                    put(EVENT_PAYLOAD_KEY, args[0])
                }
            },
        )
        super.emitSignal(signalName, *args)
    }

    /**
     * Removes and returns the oldest queued event, or an empty map when nothing is pending, so a
     * caller can loop until it gets a map without a signal key.
     */
    @UsedByGodot
    public fun poll_event(): HashMap<String, Any?> =
        pendingEvents.poll() ?: HashMap()

    @UsedByGodot
    public fun initialize(config: HashMap<*, *>): HashMap<String, Any?> {
        // With no runtime, the failure result is also emitted as initialized, so code awaiting
        // that signal still gets an answer. For example, a missing runtime class returns and emits
        // {ok=false, code=initialize_runtime_unavailable, message=...}, and the queue then holds
        // {signal=initialized, payload=that map}.
        val runtime = runtimeOrNull()
            ?: return runtimeUnavailableResult("initialize_runtime_unavailable").also {
                emitSignal(TapTapBridgeContract.SIGNAL_INITIALIZED, it)
            }
        return runtime.initialize(config)
    }

    @UsedByGodot
    public fun get_current_account(): HashMap<String, Any?> {
        // Unlike the other forwards, an unavailable runtime yields an empty map here rather than
        // an ok=false result.
        return runtimeOrNull()?.get_current_account()
            ?: HashMap()
    }

    @UsedByGodot
    public fun login(scopes: Array<String>): HashMap<String, Any?> {
        // The failure is reported through login_failed as well as through the return value.
        val runtime = runtimeOrNull()
            ?: return runtimeUnavailableResult("login_runtime_unavailable").also {
                emitSignal(TapTapBridgeContract.SIGNAL_LOGIN_FAILED, it)
            }
        return runtime.login(scopes)
    }

    @UsedByGodot
    public fun logout(): HashMap<String, Any?> {
        // Operations without a result signal only return the failure map and emit nothing.
        return runtimeOrNull()?.logout()
            ?: runtimeUnavailableResult("logout_runtime_unavailable")
    }

    @UsedByGodot
    public fun start_compliance(user_identifier: String): HashMap<String, Any?> {
        // The failure goes out as compliance_result as well, matching the signal a successful
        // start would lead to.
        val runtime = runtimeOrNull()
            ?: return runtimeUnavailableResult("compliance_runtime_unavailable").also {
                emitSignal(TapTapBridgeContract.SIGNAL_COMPLIANCE_RESULT, it)
            }
        return runtime.start_compliance(user_identifier)
    }

    @UsedByGodot
    public fun compliance_probe(): HashMap<String, Any?> {
        return runtimeOrNull()?.compliance_probe()
            ?: runtimeUnavailableResult("compliance_probe_runtime_unavailable")
    }

    @UsedByGodot
    public fun set_user_id(
        user_id: String,
        properties: HashMap<*, *>,
    ): HashMap<String, Any?> {
        return runtimeOrNull()?.set_user_id(user_id, properties)
            ?: runtimeUnavailableResult("set_user_runtime_unavailable")
    }

    @UsedByGodot
    public fun clear_user_id(): HashMap<String, Any?> {
        return runtimeOrNull()?.clear_user_id()
            ?: runtimeUnavailableResult("clear_user_runtime_unavailable")
    }

    @UsedByGodot
    public fun track_event(
        event_name: String,
        properties: HashMap<*, *>,
    ): HashMap<String, Any?> {
        return runtimeOrNull()?.track_event(event_name, properties)
            ?: runtimeUnavailableResult("track_event_runtime_unavailable")
    }

    @UsedByGodot
    public fun request_rewarded_ad(
        placement: String,
        reward_amount: Int,
    ): HashMap<String, Any?> {
        val runtime = runtimeOrNull()
            ?: return runtimeUnavailableResult("rewarded_ad_runtime_unavailable").apply {
                put("placement", placement)
                emitSignal(TapTapBridgeContract.SIGNAL_REWARDED_AD_RESULT, this)
            }
        return runtime.request_rewarded_ad(placement, reward_amount)
    }

    @UsedByGodot
    public fun cloud_save_list(): HashMap<String, Any?> {
        return runtimeOrNull()?.cloud_save_list()
            ?: runtimeUnavailableResult("cloud_save_list_runtime_unavailable")
    }

    @UsedByGodot
    public fun cloud_save_create(
        metadata: HashMap<*, *>,
        file_path: String,
    ): HashMap<String, Any?> {
        return runtimeOrNull()?.cloud_save_create(metadata, file_path)
            ?: runtimeUnavailableResult("cloud_save_create_runtime_unavailable")
    }

    @UsedByGodot
    public fun cloud_save_update(
        uuid: String,
        metadata: HashMap<*, *>,
        file_path: String,
    ): HashMap<String, Any?> {
        return runtimeOrNull()?.cloud_save_update(uuid, metadata, file_path)
            ?: runtimeUnavailableResult("cloud_save_update_runtime_unavailable")
    }

    @UsedByGodot
    public fun cloud_save_download(
        uuid: String,
        file_id: String,
        dest_path: String,
    ): HashMap<String, Any?> {
        return runtimeOrNull()?.cloud_save_download(uuid, file_id, dest_path)
            ?: runtimeUnavailableResult("cloud_save_download_runtime_unavailable")
    }

    @UsedByGodot
    public fun cloud_save_delete(uuid: String): HashMap<String, Any?> {
        return runtimeOrNull()?.cloud_save_delete(uuid)
            ?: runtimeUnavailableResult("cloud_save_delete_runtime_unavailable")
    }

    @UsedByGodot
    public fun leaderboard_submit(scores_json: String): HashMap<String, Any?> {
        return runtimeOrNull()?.leaderboard_submit(scores_json)
            ?: runtimeUnavailableResult("leaderboard_submit_runtime_unavailable")
    }

    @UsedByGodot
    public fun leaderboard_my_rank(
        leaderboard_id: String,
        collection: String,
        period_token: String,
    ): HashMap<String, Any?> {
        return runtimeOrNull()?.leaderboard_my_rank(leaderboard_id, collection, period_token)
            ?: runtimeUnavailableResult("leaderboard_my_rank_runtime_unavailable")
    }

    @UsedByGodot
    public fun leaderboard_scores(
        leaderboard_id: String,
        collection: String,
        period_token: String,
        next_page: String,
    ): HashMap<String, Any?> {
        return runtimeOrNull()?.leaderboard_scores(leaderboard_id, collection, period_token, next_page)
            ?: runtimeUnavailableResult("leaderboard_scores_runtime_unavailable")
    }

    @UsedByGodot
    public fun leaderboard_centered(
        leaderboard_id: String,
        collection: String,
        period_token: String,
        max_count: Int,
    ): HashMap<String, Any?> {
        return runtimeOrNull()?.leaderboard_centered(leaderboard_id, collection, period_token, max_count)
            ?: runtimeUnavailableResult("leaderboard_centered_runtime_unavailable")
    }

    @UsedByGodot
    public fun leaderboard_open(leaderboard_id: String, collection: String): HashMap<String, Any?> {
        return runtimeOrNull()?.leaderboard_open(leaderboard_id, collection)
            ?: runtimeUnavailableResult("leaderboard_open_runtime_unavailable")
    }

    @UsedByGodot
    public fun achievement_unlock(achievement_id: String): HashMap<String, Any?> {
        return runtimeOrNull()?.achievement_unlock(achievement_id)
            ?: runtimeUnavailableResult("achievement_unlock_runtime_unavailable")
    }

    @UsedByGodot
    public fun achievement_show(): HashMap<String, Any?> {
        return runtimeOrNull()?.achievement_show()
            ?: runtimeUnavailableResult("achievement_show_runtime_unavailable")
    }

    @UsedByGodot
    public fun achievement_set_toast(enabled: Boolean): HashMap<String, Any?> {
        return runtimeOrNull()?.achievement_set_toast(enabled)
            ?: runtimeUnavailableResult("achievement_set_toast_runtime_unavailable")
    }

    /**
     * Loads the runtime at most once per outcome. A cached instance returns at once, and a
     * recorded error returns null without another attempt. Otherwise the TapTapBridgeHost
     * constructor is invoked with this plugin.
     */
    private fun runtimeOrNull(): TapTapBridgeApi? {
        runtime?.let { return it }
        if (runtimeLoadError != null) {
            return null
        }

        return try {
            val runtimeClass = Class.forName(RUNTIME_CLASS_NAME)
            // getConstructor matches exact parameter types, so the runtime's constructor must
            // declare its parameter as TapTapBridgeHost, not as this plugin class.
            val constructor = runtimeClass.getConstructor(TapTapBridgeHost::class.java)
            val loadedRuntime = constructor.newInstance(this) as TapTapBridgeApi
            runtime = loadedRuntime
            Log.i(TAG, "TapTapBridge SDK runtime loaded.")
            loadedRuntime
        } catch (throwable: Throwable) {
            runtimeLoadError = throwable
            Log.e(TAG, "Unable to load TapTapBridge SDK runtime.", throwable)
            null
        }
    }

    private fun runtimeUnavailableResult(code: String): HashMap<String, Any?> {
        // Example message: "TapTapBridge SDK runtime is unavailable:
        // java.lang.ClassNotFoundException:
        // com.welralix.thislifecultivation.taptap.TapTapBridgeRuntime". A null exception message
        // leaves the text ending in ": ".
        val error = runtimeLoadError
        // Every fallback map holds these three keys; the rewarded-ad path adds placement
        // afterwards.
        return HashMap<String, Any?>().apply {
            put("ok", false)
            put("code", code)
            put(
                "message",
                if (error == null) {
                    "TapTapBridge SDK runtime is unavailable."
                } else {
                    "TapTapBridge SDK runtime is unavailable: ${error.javaClass.name}: ${error.message.orEmpty()}"
                },
            )
        }
    }
}
