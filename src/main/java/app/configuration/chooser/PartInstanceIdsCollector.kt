/*
 * Collects the shade ids of each part instance, then loads those parts for the binding's
 * configuration and target.
 */
package app.configuration.chooser

import app.datalayer.cache.DataLayers as Services
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import java.util.LinkedHashSet

class PartInstanceIdsCollector(
    val outer: PartChooserBinding
) : (List<PartInstance>) -> Any? {

    override fun invoke(partInstances: List<PartInstance>): Any? {
        // The LinkedHashSet drops duplicate ids across instances and keeps the order they were
        // first seen.
        val ids: MutableSet<Long> = LinkedHashSet<Long>()
        for (instance in partInstances) {
            ids.addAll(Services.shades().fetchShadeIds(outer.configuration, instance))
        }
        // An empty instance list still calls loadParts, with no ids.
        return outer.controller.loadParts(outer.configuration, outer.partInfo.target, ids)
    }
}
