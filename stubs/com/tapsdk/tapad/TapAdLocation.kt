// Stand-in for the TapTap ad SDK's location type (the ad SDK is served by no registry here).
package com.tapsdk.tapad

class TapAdLocation
