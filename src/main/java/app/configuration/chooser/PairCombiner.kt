package app.configuration.chooser

import app.configuration.chooser.ConfiguratorChooser.ChooserSection
import text.Pair
import com.talrerel.osmose.core.model.objects.server.Accessory
import n1.b.a.e.c

internal object PairCombiner : c<Any, Any, Any> {
    override fun a(
        section: Any,
        accessories: Any,
    ): Any = Pair<ChooserSection, MutableList<Accessory>>(section as ChooserSection, accessories as MutableList<Accessory>)
}
