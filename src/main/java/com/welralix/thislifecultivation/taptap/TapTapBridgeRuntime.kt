/*
 * Connects a host game engine to the TapTap SDK, covering start-up, login, compliance checks,
 * TapDB user and event tracking, rewarded ads, cloud saves, leaderboards and achievements. Most
 * public methods share one pattern. They check their inputs right away and return a status map,
 * usually with a "*_queued" code. They post the SDK work to the host thread, and the real outcome
 * arrives later as a named host signal carrying a map with "ok" and "code". Shared state ties the
 * calls together: `initialize` must finish and set `initialized` before cloud, leaderboard and
 * achievement calls are accepted, while login, compliance and ad requests start a lazy
 * `initialize(lastConfig)` on their own.
 */
package com.welralix.thislifecultivation.taptap

import android.app.Activity
import android.util.Log
import com.tapsdk.tapad.AdRequest
import com.tapsdk.tapad.TapAdConfig
import com.tapsdk.tapad.TapAdCustomController
import com.tapsdk.tapad.TapAdLocation
import com.tapsdk.tapad.TapAdManager
import com.tapsdk.tapad.TapAdNative
import com.tapsdk.tapad.TapAdSdk
import com.tapsdk.tapad.TapRewardVideoAd
import com.taptap.sdk.achievement.TapAchievementCallback
import com.taptap.sdk.achievement.TapTapAchievement
import com.taptap.sdk.achievement.TapTapAchievementResult
import com.taptap.sdk.cloudsave.ArchiveData
import com.taptap.sdk.cloudsave.ArchiveMetadata
import com.taptap.sdk.cloudsave.TapTapCloudSave
import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback
import com.taptap.sdk.compliance.TapTapCompliance
import com.taptap.sdk.compliance.TapTapComplianceCallback
import com.taptap.sdk.core.TapTapEvent
import com.taptap.sdk.initializer.TapTapSdkInitializer
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import com.taptap.sdk.leaderboard.data.response.common.Score
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements both the host-facing bridge API and the compliance callback, so this same instance is
 * registered with TapTapCompliance during initialization and receives `onComplianceResult`.
 */
internal class TapTapBridgeRuntime(
  private val host: TapTapBridgeHost,
) : TapTapBridgeApi, TapTapComplianceCallback {
  /**
   * Set to true only on the host thread, after the SDK has been built, attached and checked; it is
   * reset to false if that block throws, so a later call can retry.
   */
  private var initialized = false
  /**
   * True from the moment an initialize block is posted until it succeeds or fails; together with
   * `initialized` it stops a second start while one is pending.
   */
  private var initializing = false
  /**
   * True only after both `TapAdSdk.init` and `createAdNative` succeeded; every path that sets it
   * to false also clears `adNative`.
   */
  private var adInitialized = false
  /**
   * Top-level copy of the config from the most recent `initialize` call, stored even when that
   * call is then rejected; lazy initialize calls and `readRewardedSpaceConfig` read from it.
   */
  private var lastConfig: HashMap<Any?, Any?> = HashMap()
  // 防同一 placement 在请求结束前被重复触发
  private val rewardRequestsInFlight = HashSet<String>()
  /**
   * Holds the ad loader, which is created against the host activity; it is null whenever ads are
   * disabled, misconfigured or failed to initialize.
   */
  private var adNative: TapAdNative? = null
  // startup 已发出但尚未收到 onComplianceResult
  private var complianceStartupPending = false
  /**
   * Set just before the reset `exit()` in `start_compliance`; the next EXITED result clears it and
   * is not forwarded to the host.
   */
  private var suppressNextExitedResult = false
  /**
   * Set before registering and set back to false if registration throws, so the next unlock tries
   * again.
   */
  private var achievementCallbackRegistered = false
  /**
   * Set before the register call, so every later cloud operation skips registration.
   */
  private var cloudStatusCallbackRegistered = false

  /**
   * Checks run in a fixed order: credentials first, then the activity, then the duplicate guard.
   * Only the first two failures emit an "initialized" signal. A call made while initialization is
   * already done or pending returns "initialize_queued" and emits nothing new.
   */
  override fun initialize(config: HashMap<*, *>): HashMap<String, Any?> {
    // The config is stored before validation, so later lazy initialize calls reuse whatever was
    // passed most recently, even a config with blank credentials.
    lastConfig = HashMap(config)

    val clientId = readString(config, "client_id")
    val clientToken = readString(config, "client_token")
    // A missing key or a null value reads as "", and `isBlank` also rejects values that are only
    // whitespace.
    if (clientId.isBlank() || clientToken.isBlank()) {
      val result = result(false, "missing_config", "client_id or client_token is empty")
      host.emitSignal("initialized", result)
      return result
    }

    val activity = host.getHostActivity()
    if (activity == null) {
      val result = result(false, "missing_activity", "Godot host Activity is not available")
      host.emitSignal("initialized", result)
      return result
    }

    if (initialized || initializing) {
      return result(true, "initialize_queued")
    }
    // Set before posting, so a second call that arrives before the posted block runs already sees
    // a start in progress.
    initializing = true

    // The whole SDK set-up runs on the host thread. Any Throwable raised there is caught, clears
    // both flags and becomes an "initialize_failed" signal.
    host.runOnHostThread {
      try {
        // A missing or non-HashMap "compliance" entry becomes an empty map, so the switch-account
        // option defaults to true and the age-range option to false.
        val compliance = readMap(config, "compliance")
        // Region is GLOBAL only when "region" equals "GLOBAL" in any case. For example, "global"
        // gives GLOBAL, while "US" or a missing key gives CN. The channel defaults to "TapTap"
        // only when the key is absent.
        val sdkInitializer = TapTapSdkInitializer.Builder(activity.applicationContext)
          .setClientId(clientId)
          .setClientToken(clientToken)
          .setRegion(if (readRegion(config) == 1) RegionType.GLOBAL else RegionType.CN)
          .enableLog(readEnableLog(config))
          .setScreenOrientation(SCREEN_ORIENTATION_PORTRAIT)
          .setChannel(readString(config, "tapdb_channel", "TapTap"))
          .setTapEventEnable(true)
          .setShowSwitchAccount(readBoolean(compliance, "show_switch_account", true))
          .setUseAgeRange(readBoolean(compliance, "use_age_range", false))
          .build()
          .initialize()

        // Attaching is verified at once; a failed attach is thrown as an exception so that it goes
        // through the same catch and failure signal.
        TapTapSdkInitializer.attach(sdkInitializer)
        if (!TapTapSdkInitializer.isAttached()) {
          throw IllegalStateException("TapTap SDK initializer was not attached")
        }

        // Unregistering before registering means that running this block again after an earlier
        // failed attempt still leaves a single registration of this instance.
        TapTapCompliance.unregisterComplianceCallback(this@TapTapBridgeRuntime)
        TapTapCompliance.registerComplianceCallback(this@TapTapBridgeRuntime)
        TapTapCompliance.setShowSwitchAccount(readBoolean(compliance, "show_switch_account", true))
        // Ad set-up catches its own errors and returns a status map, so a broken ad config does
        // not fail initialization; its result is nested under the "ad" key of the signal.
        val adResult = initializeRewardedAdIfConfigured(config, activity)

        // Both flags change only after the SDK and the ad step are done, so other calls never see
        // a half-built state as initialized.
        initialized = true
        initializing = false
        val initializedResult = result(true, "initialized")
        initializedResult["ad"] = adResult
        Log.i(TAG, "TapTap SDK initialized ok")
        host.emitSignal("initialized", initializedResult)
      } catch (error: Throwable) {
        initialized = false
        initializing = false
        Log.e(TAG, "TapTap SDK initialize failed", error)
        host.emitSignal("initialized", throwableResult("initialize_failed", error))
      }
    }

    return result(true, "initialize_queued")
  }

  /**
   * Runs synchronously. It returns an empty map, with no "ok" or "code" keys, both when no account
   * exists and when the SDK call throws.
   */
  override fun get_current_account(): HashMap<String, Any?> {
    return try {
      val account = TapTapLogin.getCurrentTapAccount()
      if (account == null) HashMap() else accountToMap(account)
    } catch (_: Throwable) {
      HashMap()
    }
  }

  /**
   * A missing activity is reported both as the return value and as a "login_failed" signal. When
   * the SDK is not initialized, a lazy `initialize(lastConfig)` is started and its return value is
   * ignored.
   */
  override fun login(scopes: Array<String>): HashMap<String, Any?> {
    val activity = host.getHostActivity()
    if (activity == null) {
      val result = result(false, "missing_activity", "Godot host Activity is not available")
      host.emitSignal("login_failed", result)
      return result
    }

    if (!initialized) {
      initialize(lastConfig)
    }

    host.runOnHostThread {
      try {
        // `initialized` is read again when the posted block runs, so an initialization that failed
        // or has not finished yet is reported as "not_initialized" instead of calling login.
        if (!initialized) {
          host.emitSignal("login_failed", result(false, "not_initialized", "TapTap SDK initialization has not completed"))
          return@runOnHostThread
        }

        // Exactly one of the three callback methods turns into a login signal: success, cancel or
        // failure.
        TapTapLogin.loginWithScopes(
          activity,
          resolveScopes(scopes),
          object : TapTapCallback<TapTapAccount> {
            override fun onSuccess(result: TapTapAccount) {
              host.emitSignal("login_succeeded", accountToMap(result))
            }

            override fun onCancel() {
              host.emitSignal("login_canceled")
            }

            override fun onFail(exception: TapTapException) {
              host.emitSignal("login_failed", throwableResult("login_failed", exception))
            }
          }
        )
      } catch (error: Throwable) {
        host.emitSignal("login_failed", throwableResult("login_failed", error))
      }
    }

    return result(true, "login_queued")
  }

  /**
   * All three steps share one try, so if `logout()` throws, the compliance exit and the TapDB user
   * clear are skipped. The call runs on the caller's thread rather than being posted.
   */
  override fun logout(): HashMap<String, Any?> {
    return try {
      TapTapLogin.logout()
      TapTapCompliance.exit()
      TapTapEvent.clearUser()
      result(true, "logged_out")
    } catch (error: Throwable) {
      throwableResult("logout_failed", error)
    }
  }

  /**
   * The identifier is the account openId, as the error message says. Blank input and a missing
   * activity are each reported both as the return value and as a "compliance_result" signal.
   */
  override fun start_compliance(user_identifier: String): HashMap<String, Any?> {
    if (user_identifier.isBlank()) {
      val result = result(false, "missing_user_identifier", "openId is empty")
      host.emitSignal("compliance_result", result)
      return result
    }

    val activity = host.getHostActivity()
    if (activity == null) {
      val result = result(false, "missing_activity", "Godot host Activity is not available")
      host.emitSignal("compliance_result", result)
      return result
    }

    // 上一次 startup 未产出任何结果：先调 exit() 让 SDK 状态回到干净基线再重试，
    // 由此产生的 EXITED 结果会被忽略。
    if (complianceStartupPending) {
      // If `exit()` throws, the suppress flag is cleared again, so a later EXITED result that is
      // genuine still reaches the host.
      try {
        suppressNextExitedResult = true
        TapTapCompliance.exit()
        Log.w(TAG, "previous compliance startup never returned; exit() reset before retry")
      } catch (error: Throwable) {
        suppressNextExitedResult = false
        Log.w(TAG, "compliance exit() reset failed", error)
      }
    }
    // Marks a startup as outstanding until a compliance result arrives or `startup` throws; the
    // next call uses it to decide whether to reset the SDK first.
    complianceStartupPending = true

    if (!initialized) {
      initialize(lastConfig)
    }

    host.runOnHostThread {
      try {
        if (!initialized) {
          host.emitSignal(
            "compliance_result",
            result(false, "not_initialized", "TapTap SDK initialization has not completed")
          )
          return@runOnHostThread
        }

        // The outcome of startup arrives asynchronously through `onComplianceResult`, not through
        // this block.
        TapTapCompliance.startup(activity, user_identifier)
      } catch (error: Throwable) {
        complianceStartupPending = false
        host.emitSignal("compliance_result", throwableResult("compliance_failed", error))
      }
    }
    return result(true, "compliance_queued")
  }

  /**
   * Each getter has its own try, so one failing getter does not hide the others. A failed age
   * range or remaining time reads as -1, and `has_access_token` is false for a token that is null
   * or blank.
   */
  override fun compliance_probe(): HashMap<String, Any?> {
    return try {
      val accessToken = try {
        TapTapCompliance.getCurrentAccessToken()
      } catch (_: Throwable) {
        null
      }
      val ageRange = try {
        TapTapCompliance.getAgeRange()
      } catch (_: Throwable) {
        -1
      }
      val remainingTime = try {
        TapTapCompliance.getRemainingTime()
      } catch (_: Throwable) {
        -1
      }
      hashMapOf(
        "ok" to true,
        "code" to "compliance_probed",
        "has_access_token" to !accessToken.isNullOrBlank(),
        "age_range" to ageRange,
        "remaining_time" to remainingTime
      )
    } catch (error: Throwable) {
      throwableResult("compliance_probe_failed", error)
    }
  }

  /**
   * A blank id is rejected with a return value only; no signal is emitted. Properties are
   * converted recursively by `toJsonObject`, so nested maps and lists become nested JSON.
   */
  override fun set_user_id(user_id: String, properties: HashMap<*, *>): HashMap<String, Any?> {
    if (user_id.isBlank()) {
      return result(false, "empty_user_id", "TapDB user id is empty")
    }

    return try {
      TapTapEvent.setUserId(user_id, toJsonObject(properties))
      result(true, "user_id_set")
    } catch (error: Throwable) {
      throwableResult("set_user_id_failed", error)
    }
  }

  /**
   * Runs synchronously and clears the TapDB user only; the TapTap login session is left as it is.
   */
  override fun clear_user_id(): HashMap<String, Any?> {
    return try {
      TapTapEvent.clearUser()
      result(true, "user_id_cleared")
    } catch (error: Throwable) {
      throwableResult("clear_user_id_failed", error)
    }
  }

  /**
   * Same pattern as `set_user_id`. A blank event name is rejected without a signal, and SDK errors
   * become a "track_event_failed" return value.
   */
  override fun track_event(event_name: String, properties: HashMap<*, *>): HashMap<String, Any?> {
    if (event_name.isBlank()) {
      return result(false, "empty_event_name", "TapDB event name is empty")
    }

    return try {
      TapTapEvent.logEvent(event_name, toJsonObject(properties))
      result(true, "event_tracked")
    } catch (error: Throwable) {
      throwableResult("track_event_failed", error)
    }
  }

  /**
   * Each early rejection emits "rewarded_ad_result" and returns the same map; every rejection
   * after the placement check also carries "placement". A placement stays reserved in
   * `rewardRequestsInFlight` from here until a load error, a thrown exception, close, video error
   * or skip.
   */
  override fun request_rewarded_ad(
    placement: String,
    reward_amount: Int
  ): HashMap<String, Any?> {
    if (placement.isBlank()) {
      val result = result(false, "empty_ad_placement", "Rewarded ad placement is empty")
      host.emitSignal("rewarded_ad_result", result)
      return result
    }

    val activity = host.getHostActivity()
    if (activity == null) {
      val result = result(false, "missing_activity", "Godot host Activity is not available")
      result["placement"] = placement
      host.emitSignal("rewarded_ad_result", result)
      return result
    }

    // The lazy initialize only posts work, so `adInitialized` reflects whatever state the ad SDK
    // reached before this call.
    if (!initialized) {
      initialize(lastConfig)
    }

    if (!adInitialized || adNative == null) {
      val result = result(false, "rewarded_ad_unavailable", "Rewarded ad SDK is not initialized")
      result["placement"] = placement
      host.emitSignal("rewarded_ad_result", result)
      return result
    }

    // 请求去重：同一 placement 的请求结束前，再次请求直接拒绝。
    if (!rewardRequestsInFlight.add(placement)) {
      val result = result(false, "rewarded_ad_request_pending", "Rewarded ad request is already in progress")
      result["placement"] = placement
      host.emitSignal("rewarded_ad_result", result)
      return result
    }

    // Reads `ad.rewarded_spaces[placement]` from `lastConfig`. A missing entry becomes an empty
    // map, so `space_id` falls back to 0 and is rejected below.
    val spaceConfig = readRewardedSpaceConfig(placement)
    // Accepts numbers or numeric strings. For example, "1234" gives 1234, while "abc" or a missing
    // key gives 0.
    val spaceId = readLong(spaceConfig, "space_id", 0L)
    if (spaceId <= 0L) {
      // 未能发起请求：立刻释放 in-flight 锁，避免该 placement 永久卡死。
      rewardRequestsInFlight.remove(placement)
      val result = result(false, "missing_rewarded_space", "Rewarded ad space id is missing")
      result["placement"] = placement
      host.emitSignal("rewarded_ad_result", result)
      return result
    }

    val rewardName = readString(spaceConfig, "reward_name", "奖励")
    val configuredRewardAmount = readInt(spaceConfig, "reward_amount", 1)
    // A positive caller value wins. For example, `reward_amount` 0 with a configured 5 gives 5;
    // with nothing configured either, it gives 1.
    val rewardAmount = if (reward_amount > 0) reward_amount else configuredRewardAmount
    // Empty when no account is logged in or the lookup throws.
    val userId = currentOpenId()
    val request = AdRequest.Builder()
      .withSpaceId(spaceId)
      .withRewardName(rewardName)
      .withRewardAmount(rewardAmount)
      .withExtra1(placement)
      .withUserId(userId)
      .build()

    // Loading runs on the host thread. A Throwable thrown while starting the load releases the
    // placement and is reported as "rewarded_ad_request_failed".
    host.runOnHostThread {
      try {
        // Local to this request. Both the loaded and the cached callbacks may fire, and this flag
        // lets only the first one show the ad.
        var shown = false
        adNative?.loadRewardVideoAd(
          request,
          object : TapAdNative.RewardVideoAdListener {
            // The placement is released so the player can retry. The SDK error code is passed on
            // as "error_code".
            override fun onError(code: Int, message: String) {
              // 加载失败：释放 in-flight 锁。
              rewardRequestsInFlight.remove(placement)
              val result = result(false, "rewarded_ad_load_failed", message)
              result["placement"] = placement
              result["error_code"] = code
              host.emitSignal("rewarded_ad_result", result)
            }

            override fun onRewardVideoAdLoad(rewardVideoAd: TapRewardVideoAd) {
              if (!shown) {
                shown = true
                showRewardVideoAd(activity, placement, rewardVideoAd)
              }
            }

            override fun onRewardVideoCached(rewardVideoAd: TapRewardVideoAd) {
              if (!shown) {
                shown = true
                showRewardVideoAd(activity, placement, rewardVideoAd)
              }
            }
          }
        )
      } catch (error: Throwable) {
        rewardRequestsInFlight.remove(placement)
        val result = throwableResult("rewarded_ad_request_failed", error)
        result["placement"] = placement
        host.emitSignal("rewarded_ad_result", result)
      }
    }

    // Returning "queued" means only that loading was posted; showing, completion and reward
    // verification follow as separate "rewarded_ad_result" signals.
    val queued = result(true, "rewarded_ad_request_queued")
    queued["placement"] = placement
    return queued
  }

  /**
   * Ads are set up only when both `features.rewarded_ad` and `ad.enabled` are true. Disabled ads
   * return ok=true with "rewarded_ad_disabled", while incomplete media settings return ok=false.
   * Nothing is emitted here; the map goes back to `initialize`.
   */
  private fun initializeRewardedAdIfConfigured(
    config: HashMap<*, *>,
    activity: Activity
  ): HashMap<String, Any?> {
    val features = readMap(config, "features")
    val ad = readMap(config, "ad")
    if (!readBoolean(features, "rewarded_ad", false) || !readBoolean(ad, "enabled", false)) {
      adInitialized = false
      adNative = null
      return result(true, "rewarded_ad_disabled")
    }

    val mediaId = readLong(ad, "media_id", 0L)
    val mediaName = readString(ad, "media_name")
    val mediaKey = readString(ad, "media_key")
    // The media id must be positive and the name and key non-blank; otherwise the ad state is
    // cleared so no request can use stale objects.
    if (mediaId <= 0L || mediaName.isBlank() || mediaKey.isBlank()) {
      adInitialized = false
      adNative = null
      return result(false, "missing_ad_config", "Dirichlet ad media config is incomplete")
    }

    val privacy = readMap(ad, "privacy")
    return try {
      // The personalized-ads setting is written as "1" or "0" before `init`, defaulting to "0"
      // when the key is missing.
      TapAdSdk.putMediaGlobalSettings(
        "personal_ads_type",
        if (readBoolean(ad, "personalized_ads", false)) "1" else "0"
      )
      val adConfig = TapAdConfig.Builder()
        .withMediaId(mediaId)
        .withMediaName(mediaName)
        .withMediaKey(mediaKey)
        .withTapClientId(readString(config, "client_id"))
        .enableDebug(readEnableLog(config))
        .shakeEnabled(readBoolean(ad, "shake_enabled", false))
        .withCustomController(object : TapAdCustomController {
          // Each privacy answer is read from `ad.privacy` each time the SDK asks and defaults to
          // false; the location, IMEI and OAID getters always return null.
          override fun isCanUseLocation(): Boolean = readBoolean(privacy, "can_use_location", false)
          override fun getTapAdLocation(): TapAdLocation? = null
          override fun isCanUsePhoneState(): Boolean = readBoolean(privacy, "can_use_phone_state", false)
          override fun isCanUseWifiState(): Boolean = readBoolean(privacy, "can_use_wifi_state", false)
          override fun isCanUseWriteExternal(): Boolean = readBoolean(privacy, "can_write_external", false)
          override fun getDevImei(): String? = null
          override fun alist(): Boolean = readBoolean(privacy, "can_use_app_list", false)
          override fun isCanUseAndroidId(): Boolean = readBoolean(privacy, "can_use_android_id", false)
          override fun getDevOaid(): String? = null
        })
        .build()
      // Initialization uses the application context, but the ad loader is created against the
      // current activity.
      TapAdSdk.init(activity.applicationContext, adConfig)
      adNative = TapAdManager.get().createAdNative(activity)
      adInitialized = true
      result(true, "rewarded_ad_initialized")
    } catch (error: Throwable) {
      adInitialized = false
      adNative = null
      throwableResult("rewarded_ad_initialize_failed", error)
    }
  }

  /**
   * The listener is attached before `showRewardVideoAd` so no early event is missed. Each event
   * emits "rewarded_ad_result" with the placement. Show, close, complete, click and valid-show
   * events are ok=true, while video error and skip are ok=false.
   */
  private fun showRewardVideoAd(
    activity: Activity,
    placement: String,
    rewardVideoAd: TapRewardVideoAd
  ) {
    rewardVideoAd.setRewardAdInteractionListener(object :
      TapRewardVideoAd.RewardAdInteractionListener {
      override fun onAdShow(ad: TapRewardVideoAd) {
        val result = result(true, "rewarded_ad_shown")
        result["placement"] = placement
        host.emitSignal("rewarded_ad_result", result)
      }

      // Closing releases the placement, emits the signal and then disposes the ad, so the ad
      // object is not used after this point.
      override fun onAdClose(ad: TapRewardVideoAd) {
        // 广告关闭：释放 in-flight 锁。
        rewardRequestsInFlight.remove(placement)
        val result = result(true, "rewarded_ad_closed")
        result["placement"] = placement
        host.emitSignal("rewarded_ad_result", result)
        ad.dispose()
      }

      override fun onVideoComplete(ad: TapRewardVideoAd) {
        val result = result(true, "rewarded_ad_video_complete")
        result["placement"] = placement
        host.emitSignal("rewarded_ad_result", result)
      }

      override fun onVideoError(ad: TapRewardVideoAd) {
        // 视频播放失败：释放 in-flight 锁。
        rewardRequestsInFlight.remove(placement)
        val result = result(false, "rewarded_ad_video_error", "Rewarded ad video playback failed")
        result["placement"] = placement
        host.emitSignal("rewarded_ad_result", result)
      }

      // The ok flag follows `rewardVerify`. For example, `rewardVerify`=false gives ok=false with
      // code "reward_rejected". The SDK message appears only when it is not blank, and this event
      // does not release the placement.
      override fun onRewardVerify(
        ad: TapRewardVideoAd,
        rewardVerify: Boolean,
        rewardAmount: Int,
        rewardName: String,
        code: Int,
        msg: String
      ) {
        val result = result(
          rewardVerify,
          if (rewardVerify) "reward_verified" else "reward_rejected",
          msg
        )
        result["placement"] = placement
        result["reward_amount"] = rewardAmount
        result["reward_name"] = rewardName
        result["verify_code"] = code
        result["provider"] = "dirichlet_ad"
        host.emitSignal("rewarded_ad_result", result)
      }

      override fun onSkippedVideo(ad: TapRewardVideoAd) {
        // 跳过视频：释放 in-flight 锁。
        rewardRequestsInFlight.remove(placement)
        val result = result(false, "rewarded_ad_skipped", "Rewarded ad was skipped")
        result["placement"] = placement
        host.emitSignal("rewarded_ad_result", result)
      }

      override fun onAdClick(ad: TapRewardVideoAd) {
        val result = result(true, "rewarded_ad_clicked")
        result["placement"] = placement
        host.emitSignal("rewarded_ad_result", result)
      }

      override fun onAdValidShow(ad: TapRewardVideoAd) {
        val result = result(true, "rewarded_ad_valid_show")
        result["placement"] = placement
        host.emitSignal("rewarded_ad_result", result)
      }
    })
    rewardVideoAd.showRewardVideoAd(activity)
  }

  /**
   * Each cloud call checks its own inputs, then hands a closure to `cloudOp`; the final outcome
   * comes from the callback made by `makeCloudCallback` with the same op name.
   */
  override fun cloud_save_list(): HashMap<String, Any?> =
    cloudOp("list") { TapTapCloudSave.getArchiveList(makeCloudCallback("list")) }

  override fun cloud_save_create(metadata: HashMap<*, *>, file_path: String): HashMap<String, Any?> {
    // Missing inputs are reported through `cloudInputError`, which both emits and returns the
    // failure.
    if (file_path.isBlank()) return cloudInputError("create", "missing_file_path")
    val md = readArchiveMetadata(metadata)
    return cloudOp("create") { TapTapCloudSave.createArchive(md, file_path, "", makeCloudCallback("create")) }
  }

  override fun cloud_save_update(uuid: String, metadata: HashMap<*, *>, file_path: String): HashMap<String, Any?> {
    if (uuid.isBlank() || file_path.isBlank()) return cloudInputError("update", "missing_uuid_or_file_path")
    val md = readArchiveMetadata(metadata)
    return cloudOp("update") { TapTapCloudSave.updateArchive(uuid, md, file_path, "", makeCloudCallback("update")) }
  }

  /**
   * The destination path is given only to the callback, which writes the downloaded bytes there.
   */
  override fun cloud_save_download(uuid: String, file_id: String, dest_path: String): HashMap<String, Any?> {
    if (uuid.isBlank() || file_id.isBlank() || dest_path.isBlank()) return cloudInputError("download", "missing_uuid_file_id_or_dest_path")
    return cloudOp("download") { TapTapCloudSave.getArchiveData(uuid, file_id, makeCloudCallback("download", dest_path)) }
  }

  override fun cloud_save_delete(uuid: String): HashMap<String, Any?> {
    if (uuid.isBlank()) return cloudInputError("delete", "missing_uuid")
    return cloudOp("delete") { TapTapCloudSave.deleteArchive(uuid, makeCloudCallback("delete")) }
  }

  /**
   * Unlike login, this method does not start a lazy initialize; an uninitialized SDK is rejected
   * with a signal. For op "list", the return code is "cloud_list_queued", and a synchronous throw
   * from the block becomes "cloud_list_failed".
   */
  private fun cloudOp(op: String, block: () -> Unit): HashMap<String, Any?> {
    if (!initialized) {
      val r = result(false, "not_initialized", "TapTap SDK initialization has not completed")
      r["op"] = op
      host.emitSignal("cloud_save_result", r)
      return r
    }
    // The global status callback is registered before the first request is posted.
    ensureCloudStatusCallbackRegistered()
    host.runOnHostThread {
      try { block() } catch (error: Throwable) {
        val r = throwableResult("cloud_${op}_failed", error)
        r["op"] = op
        host.emitSignal("cloud_save_result", r)
      }
    }
    val queued = result(true, "cloud_${op}_queued")
    queued["op"] = op
    return queued
  }

  /**
   * A new callback object is made for each request and tagged with its op; the SDK calls whichever
   * method matches the request.
   */
  private fun makeCloudCallback(op: String, destPath: String? = null): TapCloudSaveRequestCallback {
    return object : TapCloudSaveRequestCallback {
      override fun onArchiveCreated(archive: ArchiveData) { emitCloudArchive(op, "created", archive) }
      override fun onArchiveUpdated(archive: ArchiveData) { emitCloudArchive(op, "updated", archive) }
      override fun onArchiveDeleted(archive: ArchiveData) { emitCloudArchive(op, "deleted", archive) }

      override fun onArchiveListResult(archives: MutableList<ArchiveData>) {
        val res = result(true, "list_loaded")
        res["op"] = op
        res["archives"] = archives.map { archiveToMap(it) }
        host.emitSignal("cloud_save_result", res)
      }

      /**
       * A download without a destination is reported as an error. Otherwise parent folders are
       * created and the file is written in full, replacing any existing content, and "size" is the
       * byte count.
       */
      override fun onArchiveDataResult(bytes: ByteArray) {
        if (destPath.isNullOrBlank()) {
          emitCloudError(op, "download_missing_dest", "Destination path is empty"); return
        }
        try {
          val f = File(destPath)
          f.parentFile?.mkdirs()
          f.writeBytes(bytes)
          val res = result(true, "downloaded")
          res["op"] = op
          res["path"] = destPath
          res["size"] = bytes.size
          host.emitSignal("cloud_save_result", res)
        } catch (error: Throwable) {
          emitCloudError(op, "download_write_failed", error.message ?: error.javaClass.simpleName)
        }
      }

      /**
       * Cover results produce no signal.
       */
      override fun onArchiveCoverResult(bytes: ByteArray) {
        // 封面数据不处理。
      }

      /**
       * The code is mapped through `cloudErrorCodeName`, and the raw code is kept as "raw_code".
       */
      override fun onRequestError(errorCode: Int, errorMessage: String) {
        val res = result(false, cloudErrorCodeName(errorCode), errorMessage)
        res["op"] = op
        res["raw_code"] = errorCode
        host.emitSignal("cloud_save_result", res)
      }
    }
  }

  /**
   * One global status listener per instance. Every status code is sent as ok=false with op
   * "status", and registration errors are ignored.
   */
  private fun ensureCloudStatusCallbackRegistered() {
    if (cloudStatusCallbackRegistered) return
    cloudStatusCallbackRegistered = true
    try {
      TapTapCloudSave.registerCloudSaveCallback(object : TapCloudSaveCallback {
        override fun onResult(resultCode: Int) {
          val r = result(false, cloudErrorCodeName(resultCode), "Cloud save status changed")
          r["op"] = "status"
          r["raw_code"] = resultCode
          host.emitSignal("cloud_save_result", r)
        }
      })
    } catch (_: Throwable) { /* 静默忽略 */ }
  }

  /**
   * A missing "name" gives "thislife_main", missing text fields give "", and a missing or
   * non-numeric playtime gives 0.
   */
  private fun readArchiveMetadata(metadata: HashMap<*, *>): ArchiveMetadata {
    return ArchiveMetadata.Builder()
      .setName(readString(metadata, "name", "thislife_main"))
      .setSummary(readString(metadata, "summary"))
      .setExtra(readString(metadata, "extra"))
      .setPlaytime(readInt(metadata, "playtime", 0))
      .build()
  }

  /**
   * Null text fields become "" so the host always gets strings; numeric fields and timestamps are
   * passed through unchanged.
   */
  private fun archiveToMap(archive: ArchiveData): HashMap<String, Any?> {
    return hashMapOf(
      "uuid" to (archive.uuid ?: ""),
      "file_id" to (archive.fileId ?: ""),
      "name" to (archive.name ?: ""),
      "summary" to (archive.summary ?: ""),
      "extra" to (archive.extra ?: ""),
      "playtime" to archive.playtime,
      "save_size" to archive.saveSize,
      "cover_size" to archive.coverSize,
      "created_time" to archive.createdTime,
      "modified_time" to archive.modifiedTime,
    )
  }

  private fun emitCloudArchive(op: String, code: String, archive: ArchiveData) {
    val res = result(true, code)
    res["op"] = op
    res["archive"] = archiveToMap(archive)
    host.emitSignal("cloud_save_result", res)
  }

  private fun emitCloudError(op: String, code: String, message: String) {
    val res = result(false, code, message)
    res["op"] = op
    host.emitSignal("cloud_save_result", res)
  }

  /**
   * The message names the op, for example "Cloud save update input is invalid".
   */
  private fun cloudInputError(op: String, code: String): HashMap<String, Any?> {
    val r = result(false, code, "Cloud save $op input is invalid")
    r["op"] = op
    host.emitSignal("cloud_save_result", r)
    return r
  }

  /**
   * Codes other than the two listed keep their number, for example 42 gives "CLOUD_SAVE_ERROR_42".
   */
  private fun cloudErrorCodeName(code: Int): String {
    return when (code) {
      300001 -> "CLOUD_SAVE_NEED_LOGIN"
      300002 -> "CLOUD_SAVE_INIT_FAIL"
      else -> "CLOUD_SAVE_ERROR_$code"
    }
  }

  /**
   * The JSON is parsed inside the posted block, so malformed JSON or a list with no usable entries
   * arrives as a "leaderboard_submit_failed" signal. For example,
   * `[{"leaderboard_id":"a","score":10},{"score":5},3]` gives one item, ("a", 10): the second
   * entry has no id and the third is not an object.
   */
  override fun leaderboard_submit(scores_json: String): HashMap<String, Any?> =
    leaderboardOp("submit") {
      val arr = JSONArray(scores_json)
      val items = (0 until arr.length()).mapNotNull {
        val o = arr.optJSONObject(it) ?: return@mapNotNull null
        val id = o.optString("leaderboard_id")
        if (id.isBlank()) null else SubmitScoresRequest.ScoreItem(id, o.optLong("score"))
      }
      if (items.isEmpty()) throw IllegalStateException("no valid score items")
      TapTapLeaderboard.submitScores(items, makeLeaderboardCallback("submit"))
    }

  /**
   * A blank period token is passed as null.
   */
  override fun leaderboard_my_rank(leaderboard_id: String, collection: String, period_token: String): HashMap<String, Any?> =
    leaderboardOp("my_rank") {
      val coll = leaderboardCollection(collection)
      TapTapLeaderboard.loadCurrentPlayerLeaderboardScore(leaderboard_id, coll, period_token.ifBlank { null }, makeLeaderboardCallback("my_rank"))
    }

  /**
   * A blank `next_page` is passed as null for the first page, and a blank period token likewise.
   */
  override fun leaderboard_scores(leaderboard_id: String, collection: String, period_token: String, next_page: String): HashMap<String, Any?> =
    leaderboardOp("scores") {
      val coll = leaderboardCollection(collection)
      TapTapLeaderboard.loadLeaderboardScores(leaderboard_id, coll, next_page.ifBlank { null }, period_token.ifBlank { null }, makeLeaderboardCallback("scores"))
    }

  override fun leaderboard_centered(leaderboard_id: String, collection: String, period_token: String, max_count: Int): HashMap<String, Any?> =
    leaderboardOp("centered") {
      val coll = leaderboardCollection(collection)
      // A `max_count` of zero or below is passed as null.
      val mc: Int? = if (max_count > 0) max_count else null
      TapTapLeaderboard.loadPlayerCenteredScores(leaderboard_id, coll, period_token.ifBlank { null }, mc, makeLeaderboardCallback("centered"))
    }

  /**
   * Checks initialization and the activity without a lazy initialize. "opened" is emitted as soon
   * as `openLeaderboard` returns. The collection string is passed unchanged here rather than
   * through `leaderboardCollection`.
   */
  override fun leaderboard_open(leaderboard_id: String, collection: String): HashMap<String, Any?> {
    if (!initialized) {
      val r = result(false, "not_initialized", "TapTap SDK initialization has not completed")
      r["op"] = "open"; host.emitSignal("leaderboard_result", r); return r
    }
    val activity = host.getHostActivity()
    if (activity == null) {
      val r = result(false, "missing_activity", "Godot host Activity is not available")
      r["op"] = "open"; host.emitSignal("leaderboard_result", r); return r
    }
    host.runOnHostThread {
      try {
        TapTapLeaderboard.openLeaderboard(activity, leaderboard_id, collection)
        val r = result(true, "opened")
        r["op"] = "open"; host.emitSignal("leaderboard_result", r)
      } catch (error: Throwable) {
        val r = throwableResult("leaderboard_open_failed", error)
        r["op"] = "open"; host.emitSignal("leaderboard_result", r)
      }
    }
    val r = result(true, "leaderboard_open_queued")
    r["op"] = "open"
    return r
  }

  /**
   * Same flow as `cloudOp` without the status listener; codes follow "leaderboard_<op>_queued" and
   * "leaderboard_<op>_failed".
   */
  private fun leaderboardOp(op: String, block: () -> Unit): HashMap<String, Any?> {
    if (!initialized) {
      val r = result(false, "not_initialized", "TapTap SDK initialization has not completed")
      r["op"] = op; host.emitSignal("leaderboard_result", r); return r
    }
    host.runOnHostThread {
      try { block() } catch (error: Throwable) {
        val r = throwableResult("leaderboard_${op}_failed", error)
        r["op"] = op; host.emitSignal("leaderboard_result", r)
      }
    }
    val r = result(true, "leaderboard_${op}_queued")
    r["op"] = op
    return r
  }

  /**
   * The lookup ignores case, and any name that does not match falls back to PUBLIC. For example,
   * "public" gives PUBLIC, and "" makes `valueOf` throw, so it also gives PUBLIC.
   */
  private fun leaderboardCollection(name: String): LeaderboardCollection {
    return try { LeaderboardCollection.valueOf(name.uppercase()) } catch (_: Throwable) { LeaderboardCollection.PUBLIC }
  }

  /**
   * The type parameter is taken from the SDK method the callback is passed to. The response is
   * turned into a map according to the op, and on failure the error code is part of the code
   * string.
   */
  private fun <T> makeLeaderboardCallback(op: String): ITapTapLeaderboardResponseCallback<T> {
    return object : ITapTapLeaderboardResponseCallback<T> {
      override fun onSuccess(response: T) {
        val r = result(true, "leaderboard_ok")
        r["op"] = op; r["response"] = leaderboardResponseToMap(op, response)
        host.emitSignal("leaderboard_result", r)
      }
      override fun onFailure(code: Int, message: String) {
        val r = result(false, "leaderboard_error_$code", message)
        r["op"] = op; r["raw_code"] = code
        host.emitSignal("leaderboard_result", r)
      }
    }
  }

  /**
   * Both the op name and the runtime type must match. Any other pairing, such as "submit", gives
   * an empty map.
   */
  private fun leaderboardResponseToMap(op: String, response: Any?): HashMap<String, Any?> {
    val m = HashMap<String, Any?>()
    when {
      op == "my_rank" && response is UserScoreResponse ->
        m["current_user_score"] = scoreToMap(response.currentUserScore)
      (op == "scores" || op == "centered") && response is LeaderboardScoresResponse -> {
        m["scores"] = response.scores.map { scoreToMap(it) }
        m["next_page"] = response.nextPage ?: ""
      }
    }
    return m
  }

  /**
   * A null score gives an empty map; a null rank, time or text field becomes 0 or "".
   */
  private fun scoreToMap(score: Score?): HashMap<String, Any?> {
    val m = HashMap<String, Any?>()
    if (score == null) return m
    m["rank"] = score.rank ?: 0L
    m["rank_display"] = score.rankDisplay ?: ""
    m["score"] = score.score
    m["score_display"] = score.scoreDisplay ?: ""
    m["submitted_time"] = score.scoreSubmittedTime ?: 0L
    m["name"] = score.user?.name ?: ""
    m["avatar"] = score.user?.avatar ?: ""
    return m
  }

  /**
   * Rejections made before posting are returned without a signal. An unlock that succeeds is
   * reported only through the global callback registered below, not by this method.
   */
  override fun achievement_unlock(achievement_id: String): HashMap<String, Any?> {
    if (achievement_id.isBlank()) return result(false, "empty_achievement_id", "Achievement id is empty")
    if (!initialized) return result(false, "not_initialized", "TapTap SDK initialization has not completed")
    ensureAchievementCallbackRegistered()
    host.runOnHostThread {
      try { TapTapAchievement.unlock(achievement_id) }
      catch (error: Throwable) {
        val r = throwableResult("achievement_unlock_failed", error)
        r["achievement_id"] = achievement_id
        host.emitSignal("achievement_result", r)
      }
    }
    return result(true, "achievement_unlock_queued")
  }

  /**
   * "achievement_panel_opened" is emitted as soon as `showAchievements` returns.
   */
  override fun achievement_show(): HashMap<String, Any?> {
    if (!initialized) return result(false, "not_initialized", "TapTap SDK initialization has not completed")
    val activity = host.getHostActivity()
    if (activity == null) return result(false, "missing_activity", "Godot host Activity is not available")
    host.runOnHostThread {
      try {
        TapTapAchievement.showAchievements()
        host.emitSignal("achievement_result", result(true, "achievement_panel_opened"))
      } catch (error: Throwable) {
        host.emitSignal("achievement_result", throwableResult("achievement_show_failed", error))
      }
    }
    return result(true, "achievement_show_queued")
  }

  /**
   * Runs synchronously on the caller's thread.
   */
  override fun achievement_set_toast(enabled: Boolean): HashMap<String, Any?> {
    return try {
      TapTapAchievement.setToastEnable(enabled)
      result(true, "achievement_toast_set")
    } catch (error: Throwable) {
      throwableResult("achievement_toast_failed", error)
    }
  }

  private fun ensureAchievementCallbackRegistered() {
    if (achievementCallbackRegistered) return
    achievementCallbackRegistered = true
    try {
      TapTapAchievement.registerCallback(object : TapAchievementCallback {
        // Fields the SDK leaves null become "" or 0 in the signal.
        override fun onAchievementSuccess(resultCode: Int, tapTapAchievementResult: TapTapAchievementResult?) {
          val m = result(true, "achievement_unlocked")
          m["raw_code"] = resultCode
          m["achievement_id"] = tapTapAchievementResult?.achievementId ?: ""
          m["achievement_name"] = tapTapAchievementResult?.achievementName ?: ""
          m["current_steps"] = tapTapAchievementResult?.currentSteps ?: 0L
          host.emitSignal("achievement_result", m)
        }

        override fun onAchievementFailure(achievementId: String, errorCode: Int, message: String) {
          val m = result(false, "achievement_failure_$errorCode", message)
          m["raw_code"] = errorCode
          m["achievement_id"] = achievementId
          host.emitSignal("achievement_result", m)
        }
      })
    } catch (_: Throwable) {
      // Registration failed; allow a retry on the next call
      achievementCallbackRegistered = false
    }
  }

  /**
   * Every result, whatever its code, clears the pending startup marker before anything else.
   */
  override fun onComplianceResult(code: Int, extraParams: Map<String, Any>?) {
    complianceStartupPending = false

    // 1000 = EXITED
    if (
      code == 1000 &&
        suppressNextExitedResult
    ) {
      suppressNextExitedResult = false
      Log.i(TAG, "suppressed EXITED caused by compliance retry reset")
      return
    }

    Log.i(TAG, "compliance result code=$code")
    // 500 = LOGIN_SUCCESS
    val ok = code == 500
    // Only code 500 counts as success. For example, 1030 gives ok=false with code
    // "PERIOD_RESTRICT", and null extras become an empty map.
    try {
      val result = result(ok, complianceCodeName(code))
      result["raw_code"] = code
      result["extra"] = HashMap<String, Any?>(extraParams ?: emptyMap())
      host.emitSignal("compliance_result", result)
    } catch (error: Throwable) {
      Log.e(TAG, "compliance result dispatch failed", error)
      host.emitSignal("compliance_result", throwableResult("compliance_result_dispatch_failed", error))
    }
  }

  /**
   * For example, `["", " "]` gives `["public_profile"]`, and `["a", ""]` gives `["a"]`.
   */
  private fun resolveScopes(scopes: Array<String>): Array<String> {
    val resolved = scopes.filter { it.isNotBlank() }
    return if (resolved.isEmpty()) arrayOf("public_profile") else resolved.toTypedArray()
  }

  /**
   * The open and union ids are written under both snake_case and camelCase keys; a null field
   * becomes "".
   */
  private fun accountToMap(account: TapTapAccount): HashMap<String, Any?> {
    return hashMapOf(
      "open_id" to (account.openId ?: ""),
      "openId" to (account.openId ?: ""),
      "union_id" to (account.unionId ?: ""),
      "unionId" to (account.unionId ?: ""),
      "name" to (account.name ?: ""),
      "avatar" to (account.avatar ?: ""),
      "email" to (account.email ?: "")
  )
  }

  /**
   * Every status map carries "ok" and "code"; "message" is present only when it is not blank.
   */
  private fun result(ok: Boolean, code: String, message: String = ""): HashMap<String, Any?> {
    val result = hashMapOf<String, Any?>(
      "ok" to ok,
      "code" to code
    )
    if (message.isNotBlank()) {
      result["message"] = message
    }
    return result
  }

  /**
   * A Throwable with no message uses its class's simple name, for example "IllegalStateException".
   */
  private fun throwableResult(code: String, error: Throwable): HashMap<String, Any?> {
    return result(false, code, error.message ?: error.javaClass.simpleName)
  }

  /**
   * Codes that are not listed keep their number, for example 7 gives "UNKNOWN_COMPLIANCE_7".
   */
  private fun complianceCodeName(code: Int): String {
    return when (code) {
      500 -> "LOGIN_SUCCESS"
      1001 -> "SWITCH_ACCOUNT"
      1100 -> "AGE_RESTRICT"
      COMPLIANCE_TOKEN_EXPIRED -> "TOKEN_EXPIRED"
      9002 -> "REAL_NAME_STOP"
      1030 -> "PERIOD_RESTRICT"
      1050 -> "DURATION_LIMIT"
      COMPLIANCE_OPEN_ALERT_TIP -> "OPEN_ALERT_TIP"
      1000 -> "EXITED"
      1200 -> "INVALID_CLIENT_OR_NETWORK_ERROR"
      else -> "UNKNOWN_COMPLIANCE_$code"
    }
  }

  // 1 = GLOBAL, 0 = CN
  private fun readRegion(config: HashMap<*, *>): Int {
    return if (readString(config, "region", "CN").equals("GLOBAL", ignoreCase = true)) {
      1
    } else {
      0
    }
  }

  /**
   * The same flag turns on both SDK logging and ad debug mode.
   */
  private fun readEnableLog(config: HashMap<*, *>): Boolean {
    return readBoolean(config, "enable_log_release", false)
  }

  /**
   * Only HashMap values count; any other value, including other Map types, reads as an empty map.
   */
  private fun readMap(config: HashMap<*, *>, key: String): HashMap<*, *> {
    val value = config[key]
    return if (value is HashMap<*, *>) value else HashMap<Any?, Any?>()
  }

  private fun readRewardedSpaceConfig(placement: String): HashMap<*, *> {
    val ad = readMap(lastConfig, "ad")
    val spaces = readMap(ad, "rewarded_spaces")
    val value = spaces[placement]
    return if (value is HashMap<*, *>) value else HashMap<Any?, Any?>()
  }

  /**
   * Any non-null value is turned into a string, so 123 gives "123". A blank string that is present
   * is returned as it is, not replaced by the fallback.
   */
  private fun readString(config: HashMap<*, *>, key: String, fallback: String = ""): String {
    val value = config[key]
    return value?.toString() ?: fallback
  }

  /**
   * Numbers are truncated, so 12.9 gives 12, while the string "12.9" fails to parse and gives the
   * fallback.
   */
  private fun readLong(config: HashMap<*, *>, key: String, fallback: Long): Long {
    val value = config[key] ?: return fallback
    return when (value) {
      is Number -> value.toLong()
      is String -> value.toLongOrNull() ?: fallback
      else -> fallback
    }
  }

  private fun readInt(config: HashMap<*, *>, key: String, fallback: Int): Int {
    val value = config[key] ?: return fallback
    return when (value) {
      is Number -> value.toInt()
      is String -> value.toIntOrNull() ?: fallback
      else -> fallback
    }
  }

  /**
   * Strings count as true only for "true" in any case, so "yes" gives false. Numbers are truncated
   * first, so 2 gives true and 0.5 gives false.
   */
  private fun readBoolean(config: HashMap<*, *>, key: String, fallback: Boolean): Boolean {
    val value = config[key] ?: return fallback
    return when (value) {
      is Boolean -> value
      is String -> value.equals("true", ignoreCase = true)
      is Number -> value.toInt() != 0
      else -> fallback
    }
  }

  private fun currentOpenId(): String {
    return try {
      TapTapLogin.getCurrentTapAccount()?.openId.orEmpty()
    } catch (_: Throwable) {
      ""
    }
  }

  /**
   * Null keys are dropped and other keys are turned into strings.
   */
  private fun toJsonObject(properties: Map<*, *>): JSONObject {
    val json = JSONObject()
    properties.forEach { (key, value) ->
      if (key != null) {
        json.put(key.toString(), toJsonValue(value))
      }
    }
    return json
  }

  private fun toJsonArray(values: Iterable<*>): JSONArray {
    val json = JSONArray()
    values.forEach { value -> json.put(toJsonValue(value)) }
    return json
  }

  /**
   * Works recursively through maps, iterables and arrays. Null becomes `JSONObject.NULL`, so the
   * key is kept, and any other type falls back to its `toString()`.
   */
  private fun toJsonValue(value: Any?): Any {
    return when (value) {
      null -> JSONObject.NULL
      is JSONObject -> value
      is JSONArray -> value
      is Map<*, *> -> toJsonObject(value)
      is Iterable<*> -> toJsonArray(value)
      is Array<*> -> toJsonArray(value.asIterable())
      is Boolean, is Number, is String -> value
      else -> value.toString()
    }
  }

  companion object {
    private const val TAG = "TapTapBridge"
    private const val SCREEN_ORIENTATION_PORTRAIT = 0
    private const val COMPLIANCE_TOKEN_EXPIRED = 9001
    private const val COMPLIANCE_OPEN_ALERT_TIP = 1095
  }
}
