// Stand-in for the TapTap ad SDK's media configuration (the ad SDK is served by no registry here).
package com.tapsdk.tapad

class TapAdConfig private constructor(val mediaId: Long, val mediaName: String) {
    class Builder {
        private var mediaId = 0L
        private var mediaName = ""

        fun withMediaId(mediaId: Long) = apply { this.mediaId = mediaId }

        fun withMediaName(mediaName: String) = apply { this.mediaName = mediaName }

        fun withMediaKey(mediaKey: String) = this

        fun withTapClientId(clientId: String) = this

        fun enableDebug(enable: Boolean) = this

        fun shakeEnabled(enable: Boolean) = this

        fun withCustomController(controller: TapAdCustomController) = this

        fun build() = TapAdConfig(mediaId, mediaName)
    }
}
