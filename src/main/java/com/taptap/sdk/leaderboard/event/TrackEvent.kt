package com.taptap.sdk.leaderboard.event

import kotlinx.coroutines.CoroutineScope

/**
 * A leaderboard track event: its parameters and the scope that submit() reports them in.
 */
internal interface TrackEvent {
    val trackParams: TrackParams
    val coroutineScope: CoroutineScope

    fun submit()

    data class TrackParams(
        val action: String,
        val page: String = "",
        val objectType: String = "",
        val ctx: Map<String, String> = emptyMap(),
        val extras: Map<String, String> = emptyMap(),
        val args: Map<String, String?> = emptyMap(),
    ) {
        fun reduce(change: TrackParams.() -> TrackParams): TrackParams = change()
    }
}
