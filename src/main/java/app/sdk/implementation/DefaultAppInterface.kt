package app.sdk.implementation

import android.content.Context
import app.analytics.events.AppInterface
import com.talrerel.osmose.core.cache.download.DownloadMode

/**
 * The SDK's own choices, used when the application gives no implementation of its own.
 *
 * @param context the application's context
 */
open class DefaultAppInterface(context: Context) : AppInterface {

    /** A forced update brings only the documents the application needs to run. */
    override fun downloadMode(): DownloadMode = DownloadMode.REQUIRED
}
