// Stand-in for the TapTap ad SDK's rewarded video, an ad service that is not rebuilt here: showing
// it plays through at once, reporting show, video complete, the reward the request named, and close.
package com.tapsdk.tapad

import android.app.Activity
import android.util.Log

class TapRewardVideoAd(private val request: AdRequest) {
    private var listener: RewardAdInteractionListener? = null

    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener) {
        this.listener = listener
    }

    fun showRewardVideoAd(activity: Activity) {
        val listener = listener ?: return
        Log.i("TapAd", "show space ${request.spaceId} (${request.extra1}) for user '${request.userId}' in ${activity.localClassName}")
        listener.onAdShow(this)
        listener.onVideoComplete(this)
        listener.onRewardVerify(this, true, request.rewardAmount, request.rewardName, 0, "")
        listener.onAdClose(this)
    }

    fun dispose() {
        listener = null
    }

    interface RewardAdInteractionListener {
        fun onAdShow(ad: TapRewardVideoAd)

        fun onAdClose(ad: TapRewardVideoAd)

        fun onVideoComplete(ad: TapRewardVideoAd)

        fun onVideoError(ad: TapRewardVideoAd)

        fun onRewardVerify(
            ad: TapRewardVideoAd,
            rewardVerify: Boolean,
            rewardAmount: Int,
            rewardName: String,
            code: Int,
            msg: String,
        )

        fun onSkippedVideo(ad: TapRewardVideoAd)

        fun onAdClick(ad: TapRewardVideoAd)

        fun onAdValidShow(ad: TapRewardVideoAd)
    }
}
