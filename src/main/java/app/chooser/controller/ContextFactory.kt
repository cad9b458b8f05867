/*
 * Wraps ContextProviders.fromContext as a (Context) -> Any function object.
 */
package app.chooser.controller

import android.content.Context
import common.ui.context.ContextProviders

internal object ContextFactory : (Context) -> Any {
    override operator fun invoke(context: Context): Any {
        return ContextProviders.fromContext(context)
    }
}
