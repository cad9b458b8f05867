/*
 * Pairs a Document with a force-download flag as a serializable key whose equality and hash depend
 * only on the document's dbId.
 */
package app.download

import text.HashUtils
import com.talrerel.osmose.core.model.objects.server.Document
import java.io.Serializable

class DocumentKey internal constructor(
    val document: Document,
    val forceDownload: Boolean
) : Serializable {
    val dbId: Long = document.dbId()
    val size: Long = document.size()
    val directory: String? = document.directory()

    override fun equals(other: Any?): Boolean {
        // The exact class check means subclasses never compare equal. forceDownload, size and
        // directory are ignored, so keys sharing a dbId are equal whatever their flag.
        if (other == null || other.javaClass != DocumentKey::class.java) {
            return false
        }
        return HashUtils.equal((other as DocumentKey).dbId, dbId)
    }

    override fun hashCode(): Int {
        return HashUtils.hash(0, dbId)
    }
}
