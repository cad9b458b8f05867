/*
 * Opens the delivered furniture in CatalogActivity as a catalogue item whose back label is the
 * localized R.string.back text.
 */
package app.sender

import androidx.fragment.app.FragmentActivity
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

class FurnitureCatalogOpener(val presenter: FurnitureCatalogPresenter) : Consumer<Furniture> {
    override fun accept(furniture: Furniture) {
        val activity: FragmentActivity? = presenter.host.activity
        // When the presenter's host has no activity, the furniture is dropped and nothing is
        // opened.
        if (activity != null) {
            // The same activity serves as the launch context and as the source of the back label.
            CatalogActivity.launcher.start(
                activity,
                CatalogItem.fromFurniture(
                    furniture,
                    AppHelpers.getString(
                        activity,
                        R.string.back
                    )
                )
            )
        }
    }
}
