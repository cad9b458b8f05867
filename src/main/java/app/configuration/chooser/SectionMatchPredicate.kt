package app.configuration.chooser

import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.functions.Predicate

/**
 * Predicate evaluating if a ChooserSection is the correct one.
 *
 * @param shadeSearchOutput Shade search to match.
 */
class SectionMatchPredicate(
    val shadeSearchOutput: ShadeSearch.ShadeSearchOutput
) : Predicate<ConfiguratorChooser.ChooserSection> {

    /**
     * Only the section number is compared; instances are not looked at.
     */
    override fun test(section: ConfiguratorChooser.ChooserSection): Boolean {
        return shadeSearchOutput.matchesSection(section.sectionNumber)
    }

}
