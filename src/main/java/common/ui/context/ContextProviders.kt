package common.ui.context

import android.content.Context

/** What a context provides to the code that only has the context. */
object ContextProviders {

    /** The application that provides [context]: its application context. */
    fun fromContext(context: Context): Any = context.applicationContext
}
