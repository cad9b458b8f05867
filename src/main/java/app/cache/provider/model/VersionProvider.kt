package app.cache.provider.model

/**
 * The cache of the server version and its feature flags. Its queries are those of the table class
 * itself.
 */
interface VersionProvider
