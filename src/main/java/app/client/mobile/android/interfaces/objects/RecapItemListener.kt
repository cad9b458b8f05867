package app.client.mobile.android.interfaces.objects

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult

/** The view of a configuration's lines in the recap, told of the taps on them. */
interface RecapItemListener {
    /** The datasheet of [configuration]'s product was asked for. */
    fun onDatasheetClicked(configuration: Configuration)

    /** The configuration's lines changed: it is saved and the recap shows it again. */
    fun requestFurnitureViewUpdate()

    /** The values of the sender form filled for the recap, or null. */
    fun currentFormResults(): SenderFormResult?
}
