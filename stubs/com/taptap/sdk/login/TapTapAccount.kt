// Stand-in for the TapTap SDK's signed-in account (the SDK is served by no registry here).
package com.taptap.sdk.login

class TapTapAccount(
    val openId: String?,
    val unionId: String?,
    val name: String?,
    val avatar: String?,
    val email: String?,
)
