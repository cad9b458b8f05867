package com.talrerel.osmose.android.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Opens web addresses in the device's browser.
 */
object UrlLauncher {

    /** Opens [url] in the browser, from [activity]. */
    @JvmStatic
    fun open(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
