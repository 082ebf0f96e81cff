// Stand-in for the TapTap cloud save's status callback (the SDK is served by no registry here).
package com.taptap.sdk.cloudsave.internal

interface TapCloudSaveCallback {
    fun onResult(resultCode: Int)
}
