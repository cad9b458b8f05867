package app.configuration.chooser

import app.datalayer.cache.ShadeDataLayer
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

/**
 * Maps a section to the value loaded for its first part instance, or 0 when it has none.
 */
internal class ShadeSearchMapper(
        val chooser: ShadeSearchSingle, val shadeSearch: ShadeSearch.ShadeSearchOutput
) : Function<ConfiguratorChooser.ChooserSection, Single<Long>> {

    override fun apply(section: ConfiguratorChooser.ChooserSection): Single<Long> {
        // Only the first part instance of a section is counted.
        return if (section.instances.isNotEmpty()) {
            (DataLayer.AppContext.of(DataLayer.DataLayerType.SHADES) as ShadeDataLayer)
                    .countShades(chooser.configuration, shadeSearch, section.instances[0])
        } else {
            // A section with no instances contributes 0, so a sum over sections still holds.
            Single.just(0L)
        }
    }

}
