package app.configuration.chooser

import app.services.Services
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Shade
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class ShadeListMapper(
    val outer: PartChooserBinding, val shadeSearch: ShadeSearch.ShadeSearchOutput
) : Function<ConfiguratorChooser.ChooserSection, Flowable<List<Shade>>> {

    override fun apply(section: ConfiguratorChooser.ChooserSection): Flowable<List<Shade>> {
        // Only the first instance's shades are loaded, using the binding's shade options.
        return if (section.instances.isNotEmpty()) {
            Services.shades()
                .loadShades(
                    outer.configuration,
                    shadeSearch,
                    section.instances[0],
                    outer.shadeOptions
                )
                .e()
                .f()
        } else {
            Flowable.g()
        }
    }
}
