package datasheet.fragment.view

import android.view.View
import app.chooser.controller.ChooserController

class AlbumClickListener(private val recyclerLookup: RecyclerLookup) : View.OnClickListener {
    /**
     * This throws if the fragment has no chooser controller.
     */
    override fun onClick(v: View) {
        (recyclerLookup.fragment.chooserController!! as ChooserController).notifyChanged()
    }
}
