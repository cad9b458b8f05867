/*
 * Gathers five provider getters behind one interface that also inherits the whenDone hook, so one
 * object hands out the project, configuration, capture, settings and runtime providers.
 */
package app.cache.provider

import app.cache.provider.runtime.CaptureProvider
import app.cache.provider.runtime.ConfigurationProvider
import app.cache.provider.runtime.ProjectProvider
import app.cache.provider.runtime.RuntimeProvider
import app.cache.provider.runtime.SettingsProvider

interface ProviderHub : CompletionCallback {
    fun catalogProvider(): ProjectProvider
    fun configuration(): ConfigurationProvider
    fun captureProvider(): CaptureProvider
    fun settingsProvider(): SettingsProvider
    fun runtimeProvider(): RuntimeProvider
}
