/*
 * Pairs a document's target file with its modified date and, when the checker rejects the document
 * or the file is missing, a DocumentKey to download; otherwise download is null.
 */
package app.download

import com.talrerel.osmose.core.model.objects.server.Document
import text.function.Func1
import java.io.File

class DownloadTask(
    downloadChecker: Func1<Document, Boolean>,
    val finalFile: File,
    originalDocument: Document
) {
    val download: DocumentKey?
    val modifiedDate: Long

    init {
        modifiedDate = originalDocument.modifiedDate()
        download = if (!downloadChecker.apply(originalDocument) || !finalFile.exists()) {
            DownloadCache.downloadItemFor(originalDocument)
        } else {
            null
        }
    }
}
