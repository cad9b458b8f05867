package app.cache.provider.runtime

/**
 * Stores the user's key-value preferences. Callers reach the values through its database
 * implementation.
 */
interface PreferencesProvider
