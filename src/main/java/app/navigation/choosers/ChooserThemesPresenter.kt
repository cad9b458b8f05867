package app.navigation.choosers

import android.content.Context
import app.chooser.controller.NavigationPresenter
import com.talrerel.osmose.android.interfaces.controllers.ChooserController

/**
 * The navigation of the part chooser of themes, for [controller]; [listener] is told of its changes
 * and [itemContainer] is the id of the view that shows its items.
 */
class ChooserThemesPresenter(
    context: Context?,
    val controller: ChooserController,
    val listener: Any,
    val itemContainer: Int
) : NavigationPresenter<ChooserNavigationItem>(context)
