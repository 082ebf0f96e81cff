// Stand-in for TapTap sign-in, a service that cannot be reached here: a login always succeeds with
// an account whose ids are made at that login, and the account stays current until logout().
package com.taptap.sdk.login

import android.app.Activity
import android.util.Log
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import java.util.UUID

object TapTapLogin {
    @Volatile
    private var account: TapTapAccount? = null

    fun getCurrentTapAccount(): TapTapAccount? = account

    fun loginWithScopes(
        activity: Activity,
        scopes: Array<String>,
        callback: TapTapCallback<TapTapAccount>,
    ) {
        val openId = UUID.randomUUID().toString()
        val signedIn = TapTapAccount(openId, UUID.randomUUID().toString(), "player-${openId.take(8)}", "", "")
        account = signedIn
        Log.i("TapTapLogin", "login ${scopes.toList()} from ${activity.localClassName}: $openId")
        callback.onSuccess(signedIn)
    }

    fun logout() {
        account = null
    }
}
