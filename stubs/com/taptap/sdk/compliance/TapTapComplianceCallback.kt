// Stand-in for the TapTap SDK's compliance callback (the SDK is served by no registry here).
package com.taptap.sdk.compliance

interface TapTapComplianceCallback {
    fun onComplianceResult(code: Int, extraParams: Map<String, Any>?)
}
