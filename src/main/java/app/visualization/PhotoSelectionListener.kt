package app.visualization

import app.photo.listener.BaseViewContract
import app.screens.PhotoScreen
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

/**
 * [BaseViewContract] for [VisualizationMainFragment] that refreshes its photo screen when a photo is selected.
 *
 * @param owner The [VisualizationMainFragment] that holds the photo screen.
 */
class PhotoSelectionListener(private val owner: VisualizationMainFragment) : BaseViewContract {

    override fun onPhotoChanged(photoUri: String, photoIndex: Int) {
        val pDialog = owner.photoScreen
        // photoUri and photoIndex are ignored; the screen is refreshed only when present, and it
        // must be a PhotoScreen or the cast throws.
        if (pDialog != null) {
            (pDialog as PhotoScreen).refresh()
        }
    }

}
