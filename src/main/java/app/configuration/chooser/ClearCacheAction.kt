/*
 * Empties the whole cache of the app context on each invocation.
 */
package app.configuration.chooser

internal object ClearCacheAction : (AppContext) -> Unit {
    override fun invoke(appContext: AppContext) {
        appContext.cache.emptyAll(false, null, null)
    }
}
