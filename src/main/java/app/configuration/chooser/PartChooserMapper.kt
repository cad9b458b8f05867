/*
 * Looks up the accessories available for a chooser section. It uses the location and compatibility
 * of the section's first instance against the configuration, and fills no accessory details.
 */
package app.configuration.chooser

import app.configuration.chooser.ConfiguratorChooser.ChooserSection
import app.datalayer.cache.DataLayers
import app.datalayer.fill.FillMode
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.functions.Function

internal class PartChooserMapper(private val configuration: Configuration) : Function<ChooserSection, Any> {
    /**
     * The section must hold at least one instance, because only instances[0] is read.
     */
    override fun apply(section: ChooserSection): Any =
        DataLayers.accessories()
            .accessoriesFor(
                configuration,
                section.instances[0].location(),
                section.instances[0].compatibility(),
                FillMode.NOTHING,
            )
}
