/*
 * Pairs a ProviderHub with a CompletionListener, each reached through its own getter.
 */
package app.cache.provider

interface ProviderSet {
    fun providers(): ProviderHub
    fun callbacks(): CompletionListener
}
