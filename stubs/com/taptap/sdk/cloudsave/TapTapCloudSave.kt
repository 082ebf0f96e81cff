// Stand-in for TapTap cloud save, a server that cannot be reached here: it keeps the archives of
// this process in memory. Create and update read the file at the given path and keep its bytes with
// the metadata; ids are made at creation, in order ("save-1", "file-1", ...).
package com.taptap.sdk.cloudsave

import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback
import java.io.File

object TapTapCloudSave {
    private const val ERROR_FILE_UNREADABLE = 400
    private const val ERROR_NOT_FOUND = 404

    private class Stored(val archive: ArchiveData, val bytes: ByteArray)

    private val archives = LinkedHashMap<String, Stored>()
    private var created = 0

    // No status change (such as a lost sign-in) ever happens here, so the callback is never called.
    fun registerCloudSaveCallback(callback: TapCloudSaveCallback) {}

    @Synchronized
    fun getArchiveList(callback: TapCloudSaveRequestCallback) {
        callback.onArchiveListResult(archives.values.map { it.archive }.toMutableList())
    }

    /**
     * The cover at archiveCoverPath is never read, here or in updateArchive, and every archive
     * reports a coverSize of 0, whereas the real service uploads the cover image with the archive.
     */
    @Synchronized
    fun createArchive(
        metadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String,
        callback: TapCloudSaveRequestCallback,
    ) {
        val bytes = read(archiveFilePath, callback) ?: return
        created++
        val uuid = "save-$created"
        val now = System.currentTimeMillis()
        val archive = archive(uuid, "file-$created", metadata, bytes, now, now)
        archives[uuid] = Stored(archive, bytes)
        callback.onArchiveCreated(archive)
    }

    @Synchronized
    fun updateArchive(
        uuid: String,
        metadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String,
        callback: TapCloudSaveRequestCallback,
    ) {
        val old = find(uuid, callback) ?: return
        val bytes = read(archiveFilePath, callback) ?: return
        val archive = archive(uuid, old.archive.fileId, metadata, bytes, old.archive.createdTime, System.currentTimeMillis())
        archives[uuid] = Stored(archive, bytes)
        callback.onArchiveUpdated(archive)
    }

    @Synchronized
    fun getArchiveData(uuid: String, fileId: String, callback: TapCloudSaveRequestCallback) {
        val stored = find(uuid, callback) ?: return
        if (stored.archive.fileId != fileId) {
            callback.onRequestError(ERROR_NOT_FOUND, "No file $fileId in archive $uuid")
            return
        }
        callback.onArchiveDataResult(stored.bytes.copyOf())
    }

    @Synchronized
    fun deleteArchive(uuid: String, callback: TapCloudSaveRequestCallback) {
        val stored = find(uuid, callback) ?: return
        archives.remove(uuid)
        callback.onArchiveDeleted(stored.archive)
    }

    private fun find(uuid: String, callback: TapCloudSaveRequestCallback): Stored? =
        archives[uuid] ?: null.also { callback.onRequestError(ERROR_NOT_FOUND, "No archive $uuid") }

    private fun read(path: String, callback: TapCloudSaveRequestCallback): ByteArray? =
        try {
            File(path).readBytes()
        } catch (error: Exception) {
            callback.onRequestError(ERROR_FILE_UNREADABLE, "Cannot read $path: ${error.message}")
            null
        }

    private fun archive(
        uuid: String,
        fileId: String?,
        metadata: ArchiveMetadata,
        bytes: ByteArray,
        createdTime: Long,
        modifiedTime: Long,
    ) = ArchiveData(
        uuid, fileId, metadata.name, metadata.summary, metadata.extra, metadata.playtime,
        bytes.size, 0, createdTime, modifiedTime,
    )
}
