package app.configuration.chooser

import app.configuration.chooser.ConfiguratorChooser.ChooserConfiguration
import app.item.factory.DataLayer
import n1.b.a.b.c0

class FirstConfigurationShadeSearch(
    private val chooserConfiguration: ChooserConfiguration,
) : (AppContext) -> c0<Long>? {
    override fun invoke(appContext: AppContext): c0<Long>? {
        val configurations = appContext.state.displayedState.configurations()
        // Only the first displayed configuration is counted, and null means none is displayed.
        return if (!configurations.isEmpty()) {
            val shadeSearch = appContext.state.partSearchState(chooserConfiguration.partLoadingInfo).simplifiedOutput()
            // The count goes through DataLayer.appContext rather than the appContext argument.
            DataLayer
                .appContext
                .dressingThemeDataLayer()
                .getThemeCount(configurations[0], shadeSearch)
        } else {
            null
        }
    }
}
