/*
 * Zips a chooser section and its accessory list into a Pair, casting both untyped inputs. A first
 * argument that is not a ChooserSection, or a second that is not a mutable list, throws
 * ClassCastException.
 */
package app.configuration.chooser

import app.configuration.chooser.ConfiguratorChooser.ChooserSection
import text.Pair
import com.talrerel.osmose.core.model.objects.server.Accessory
import io.reactivex.rxjava3.functions.BiFunction

internal object PairCombiner : BiFunction<Any, Any, Any> {
    override fun apply(
        section: Any,
        accessories: Any,
    ): Any = Pair<ChooserSection, MutableList<Accessory>>(section as ChooserSection, accessories as MutableList<Accessory>)
}
