package app.cache.provider.model

/**
 * The cache of the furniture collections.
 */
interface CollectionProvider {
    /**
     * Deletes the collections that no cached furniture references.
     */
    fun deleteUnusedCollections()
}
