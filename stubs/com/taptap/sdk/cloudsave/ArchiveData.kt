// Stand-in for the TapTap cloud save's archive record (the SDK is served by no registry here).
package com.taptap.sdk.cloudsave

class ArchiveData(
    val uuid: String?,
    val fileId: String?,
    val name: String?,
    val summary: String?,
    val extra: String?,
    val playtime: Int,
    val saveSize: Int,
    val coverSize: Int,
    val createdTime: Long,
    val modifiedTime: Long,
)
