package app.datalayer.cache.documents

import java.util.concurrent.ConcurrentHashMap

/**
 * The documents whose file could not be had, by row id in the catalogue cache, kept for the debug
 * report. Safe to fill from several threads.
 */
object FailedDocuments {

    private val ids: MutableSet<Long> = ConcurrentHashMap.newKeySet()

    /** The row ids of the failed documents; the report empties it once read. */
    fun ids(): MutableSet<Long> = ids
}
