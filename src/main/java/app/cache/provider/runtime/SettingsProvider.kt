/*
 * Empty interface with no members; ProviderHub's settingsProvider getter returns this type.
 */
package app.cache.provider.runtime

interface SettingsProvider
