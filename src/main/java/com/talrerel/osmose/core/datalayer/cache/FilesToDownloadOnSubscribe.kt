package com.talrerel.osmose.core.datalayer.cache

import app.download.DocumentKey
import app.download.DownloadCache
import app.item.factory.DataLayer
import com.talrerel.osmose.core.cache.download.DownloadMode
import com.talrerel.osmose.core.model.objects.server.Document
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Emits a download key for each document of the catalogue cache that [downloadMode] downloads
 * and whose file is not downloaded yet, in the order they were cached, then completes.
 */
class FilesToDownloadOnSubscribe(
    private val dataLayer: DataLayer,
    private val downloadMode: DownloadMode,
) : FlowableOnSubscribe<DocumentKey> {

    override fun subscribe(emitter: FlowableEmitter<DocumentKey>) {
        dataLayer.cacheManager().fileTable().filesToDownload(
            dataLayer.fileTypes(downloadMode),
            dataLayer.fileCategories(downloadMode),
        ).use { cursor ->
            while (!emitter.isCancelled && cursor.moveToNext()) {
                // Columns: row id, server id, url, file type, fileable type and id, category,
                // directory, size, modified date.
                val document = Document(
                    cursor.getLong(0),
                    cursor.getLong(1),
                    cursor.getNullableString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getLong(5),
                    cursor.getNullableString(6),
                    cursor.getNullableString(7),
                    cursor.getLong(8),
                    cursor.getLong(9),
                )
                emitter.onNext(DownloadCache.downloadItemFor(document))
            }
        }
        emitter.onComplete()
    }
}
