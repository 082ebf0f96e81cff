// Stand-in for the TapTap SDK's region type (the SDK is served by no registry here).
package com.taptap.sdk.initializer.api.model

enum class RegionType { CN, GLOBAL }
