/*
 * Records leaderboard analytics events and hands them to the shared open-log reporter. A Builder
 * starts from an action and replaces its immutable TrackParams through reduce/copy on each setter
 * call, then build passes the finished params to the private constructor. Each instance creates
 * its own single-thread coroutine scope. submit launches submitInternal asynchronously, which
 * flattens the non-empty fields into a string map, JSON-encoding the three map fields, logs it,
 * and reports it if an open-log instance was obtained.
 */
package com.taptap.sdk.leaderboard.event

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString

internal class DefaultTrackEvent private constructor(
    override val trackParams: TrackEvent.TrackParams
) : TrackEvent {
    override val coroutineScope: CoroutineScope

    init {
        // A new executor is created per event instance; its single thread carries the name
        // "TapLeaderboard".
        val executorService  = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "TapLeaderboard")
        }
        coroutineScope = CoroutineScope(executorService.asCoroutineDispatcher())
    }

    private val openLogService by ServiceManagerComponent.inject<OpenLogService>()

    /**
     * Nullable: when no open-log instance is obtained, submitInternal still builds and logs the
     * params but reports nothing.
     */
    private val openLog: ITapOpenlog? = openLogService.obtainOpenlog("TapLeaderboard", "4.10.9")

    private constructor(builder: Builder) : this(builder.params)

    override fun submit() {
        // Passing Dispatchers.IO replaces the scope's executor dispatcher for this coroutine, so
        // submitInternal runs on an IO thread rather than the single "TapLeaderboard" thread.
        coroutineScope.launch(Dispatchers.IO) {
            submitInternal()
        }
    }

    private fun submitInternal() {
        val params = HashMap<String, String>()
        // Empty values are omitted, so absent fields produce missing keys rather than blank ones.
        if(trackParams.page.isNotEmpty()) {
            params["page"] = trackParams.page
        }
        if(trackParams.objectType.isNotEmpty()) {
            params["object_type"] = trackParams.objectType
        }
        if(trackParams.ctx.isNotEmpty()) {
            // If encoding throws, the error is logged and the key is still sent with the
            // placeholder "json convert error".
            val ctxJson = try {
                TapJson.json.encodeToString<Map<String, String?>>(trackParams.ctx)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
            params["ctx"] = ctxJson ?: "json convert error"
        }
        // Extras are sent under the singular key "extra".
        if(trackParams.extras.isNotEmpty()) {
            val extrasJson = try {
                TapJson.json.encodeToString<Map<String, String?>>(trackParams.extras)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
            params["extra"] = extrasJson ?: "json convert error"
        }
        if(trackParams.args.isNotEmpty()) {
            val argsJson = try {
                TapJson.json.encodeToString<Map<String, String?>>(trackParams.args)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
            params["args"] = argsJson ?: "json convert error"
        }
        TapLogger.logi(
            "TapLeaderboard",
            "reportBizLog: action=${trackParams.action}, params=$params")

        // the first parameter keeps its default value
        openLog?.reportBusinessLog(
            action = trackParams.action,
            params = params
        )
    }

    class Builder(action: String) {
        /**
         * Holds only the action at first; the private setter means only the builder methods below
         * replace it.
         */
        var params = TrackEvent.TrackParams(action)
            private set

        fun page(page: String): Builder {
            params = params.reduce { copy(page = page) }
            return this
        }

        fun putCtx(key: String, value: String): Builder {
            // Map plus pair yields a new map, so putting the same key twice keeps the later value,
            // e.g. putCtx("a","1").putCtx("a","2") sends {"a":"2"}.
            params = params.reduce { copy(ctx = ctx + (key to value)) }
            return this
        }

        fun objectType(objectType: String): Builder {
            params = params.reduce { copy(objectType = objectType) }
            return this
        }

        fun putExtras(key: String, value: String): Builder {
            params = params.reduce { copy(extras = extras + (key to value)) }
            return this
        }

        /**
         * Unlike the other put methods, this one accepts null, which ends up as a JSON null inside
         * the encoded args.
         */
        fun putArgs(key: String, value: String?): Builder {
            params = params.reduce { copy(args = args + (key to value)) }
            return this
        }

        fun build(): DefaultTrackEvent {
            return DefaultTrackEvent(this)
        }
    }
}
