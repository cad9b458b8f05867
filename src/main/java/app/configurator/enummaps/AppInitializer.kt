package app.configurator.enummaps

import android.content.Context
import app.download.AndroidFileProvider
import app.sdk.implementation.DefaultAppInterface
import com.talrerel.osmose.core.model.application.Model

/**
 * The application's implementation of what the SDK asks of it. Made when the application starts,
 * it installs the application's files in the model.
 *
 * @param context the application's context
 */
class AppInitializer(context: Context) : DefaultAppInterface(context) {

    init {
        Model.instance().fileSource = AndroidFileProvider(context)
    }
}
