/*
 * Loads the parts named by the results' shade ids, then tags the results with the search's
 * category ids. The results object is changed in place and returned, so the next stage in the
 * stream sees both effects.
 */
package app.configuration.chooser

import app.core.util.ListUtils
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.functions.Function

/**
 * Loads the parts of the chooser results and sets their category ids.
 */
class ShadeCategoryMapper(
        val outer: PartChooserBinding, val shadeSearch: ShadeSearch.ShadeSearchOutput
) : Function<ConfiguratorChooser.ChooserResults, ConfiguratorChooser.ChooserResults> {

    override fun apply(results: ConfiguratorChooser.ChooserResults): ConfiguratorChooser.ChooserResults {
        // loadParts is called only for its effect, and its return value is ignored. The target is
        // worked out from the same shade ids.
        outer.controller.loadParts(
                outer.configuration,
                outer.controller.targetFor(outer.partInfo, outer.configuration, results.shadeIds),
                results.shadeIds
        )
        // -1 is used when the search has no categories.
        results.applyCategoryIds(
                if (shadeSearch.hasCategories(false)) {
                    // When categories exist, their ids are used. Otherwise the results get the
                    // single value -1.
                    shadeSearch.categoryIds(false)
                } else {
                    ListUtils.singleton(-1L)
                }
        )
        // The same instance is returned, not a copy.
        return results
    }
}
