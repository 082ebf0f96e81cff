// Stand-in for the TapTap ad SDK's ad loader, an ad service that is not rebuilt here: a rewarded
// video loads at once for any request and reports both its load and its cache.
package com.tapsdk.tapad

class TapAdNative {
    fun loadRewardVideoAd(request: AdRequest, listener: RewardVideoAdListener) {
        val ad = TapRewardVideoAd(request)
        listener.onRewardVideoAdLoad(ad)
        listener.onRewardVideoCached(ad)
    }

    interface RewardVideoAdListener {
        fun onError(code: Int, message: String)

        fun onRewardVideoAdLoad(rewardVideoAd: TapRewardVideoAd)

        fun onRewardVideoCached(rewardVideoAd: TapRewardVideoAd)
    }
}
