package app.cache.provider.model

/**
 * Holds only a nested enum, and CATEGORIES is its single constant, so a when over it has one
 * branch.
 */
interface CatalogProvider {
    enum class ForeignKeyType { CATEGORIES }
}
