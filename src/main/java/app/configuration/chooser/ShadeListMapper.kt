/*
 * Maps a chooser section to one list of shades that match the search, streamed for the section's
 * first part instance.
 */
package app.configuration.chooser

import app.datalayer.cache.DataLayers as Services
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Shade
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class ShadeListMapper(
    val outer: PartChooserBinding, val shadeSearch: ShadeSearch.ShadeSearchOutput
) : Function<ConfiguratorChooser.ChooserSection, Flowable<List<Shade>>> {

    override fun apply(section: ConfiguratorChooser.ChooserSection): Flowable<List<Shade>> {
        // Only instances[0] is queried. Any other instances in the section are ignored.
        return if (section.instances.isNotEmpty()) {
            Services.shades()
                .streamShades(
                    outer.configuration,
                    shadeSearch,
                    section.instances[0],
                    outer.shadeOptions
                )
                .toList()
                .toFlowable()
        } else {
            // A section with no instances emits nothing, not an empty list.
            Flowable.empty()
        }
    }
}
