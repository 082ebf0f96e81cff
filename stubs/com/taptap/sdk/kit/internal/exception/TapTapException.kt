// Stand-in for the TapTap SDK's error type (the SDK is served by no registry here).
package com.taptap.sdk.kit.internal.exception

class TapTapException(message: String) : Exception(message)
