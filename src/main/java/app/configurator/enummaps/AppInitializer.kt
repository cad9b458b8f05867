package app.configurator.enummaps

import android.content.Context
import app.download.AndroidFileProvider
import app.sdk.implementation.DefaultAppInterface
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.model.application.Model
import java.util.Locale
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

/**
 * The application's implementation of what the SDK asks of it. Made when the application starts,
 * it installs the application's files and texts in the model.
 *
 * @param context the application's context
 */
class AppInitializer(context: Context) : DefaultAppInterface(context) {

    init {
        Model.instance().fileSource = AndroidFileProvider(context)
        // The model's texts are the application's string resources named "text_" and the key.
        Model.instance().textSource = { key ->
            val id = context.resources.getIdentifier("text_" + key.name.lowercase(Locale.ROOT), "string", context.packageName)
            if (id == 0) null else context.getString(id)
        }
        ModelConfiguration.isDirectSendEnabled = context.resources.getBoolean(R.bool.enable_direct_send)
        ModelConfiguration.isDirectSendWithoutRecapEnabled = context.resources.getBoolean(R.bool.enable_direct_send_without_recap)
        ModelConfiguration.buyUrl = context.getString(R.string.web_cart_buy_url)
        ModelConfiguration.externalAnalyticsOrigin = context.getString(R.string.application_id)
    }
}
