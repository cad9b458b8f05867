package app.cache.provider.model

import com.talrerel.osmose.core.model.objects.server.Collection

/**
 * The cache of the furniture collections.
 */
interface CollectionProvider {
    /**
     * Deletes the collections that no cached furniture references.
     */
    fun deleteUnusedCollections()

    /**
     * The cached collection of id [id], or null when the cache holds none.
     */
    fun collection(id: Long): Collection?
}
