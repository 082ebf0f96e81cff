// Stand-in for the TapTap cloud save's request callback (the SDK is served by no registry here).
package com.taptap.sdk.cloudsave.internal

import com.taptap.sdk.cloudsave.ArchiveData

interface TapCloudSaveRequestCallback {
    fun onArchiveCreated(archive: ArchiveData)

    fun onArchiveUpdated(archive: ArchiveData)

    fun onArchiveDeleted(archive: ArchiveData)

    fun onArchiveListResult(archives: MutableList<ArchiveData>)

    fun onArchiveDataResult(bytes: ByteArray)

    fun onArchiveCoverResult(bytes: ByteArray)

    fun onRequestError(errorCode: Int, errorMessage: String)
}
