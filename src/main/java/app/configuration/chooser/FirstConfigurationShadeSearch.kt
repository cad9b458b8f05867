/*
 * Asks the dressing theme data layer for the theme count of the first known configuration, under a
 * shade search built from the chooser's part loading info. When no configurations exist it returns
 * null instead of a Single.
 */
package app.configuration.chooser

import app.configuration.chooser.ConfiguratorChooser.ChooserConfiguration
import app.datalayer.cache.DressingThemeDataLayer
import app.item.factory.DataLayer
import io.reactivex.rxjava3.core.Single

class FirstConfigurationShadeSearch(
    private val chooserConfiguration: ChooserConfiguration,
) : (AppContext) -> Single<Long>? {
    override fun invoke(appContext: AppContext): Single<Long>? {
        val services = (appContext as ConfiguratorControllerImpl).services
        val configurations = services.configurations.all()
        return if (!configurations.isEmpty()) {
            val shadeSearch = services.shadeSearch(chooserConfiguration.partLoadingInfo).simplifiedOutput()
            // The count goes through the data layer rather than the appContext argument.
            (DataLayer.AppContext.of(DataLayer.DataLayerType.DRESSING_THEMES) as DressingThemeDataLayer)
                .getThemeCount(configurations[0], shadeSearch)
        } else {
            // Null stands for "no configuration to count against", as distinct from a Single that
            // yields zero.
            null
        }
    }
}
