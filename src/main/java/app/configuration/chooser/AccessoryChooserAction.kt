/*
 * Selects the chosen accessory in the configurator, but only when the chooser item is a part item
 * whose part type is accessory; any other item does nothing.
 */
package app.configuration.chooser

import app.configuration.providers.HelperProvider
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.Accessory

/**
 * Hands the chosen accessory part over to the current configurator helper.
 */
class AccessoryChooserAction(val item: PartChooserItem) : (ConfiguratorHelperImpl) -> Unit {

    override fun invoke(helper: ConfiguratorHelperImpl) {
        if (item.type() == PartChooserItem.PartChooserItemType.PART_ITEM) {
            // The selection goes to the helper from HelperProvider.current(), not to the helper
            // passed in, and is keyed by the accessory configuration's instance id.
            if (item.part().partType() === ModelType.accessory) {
                val accessory = item.part() as Accessory
                val current = HelperProvider.current()
                (current as ConfiguratorHelperImpl).selectPart(accessory.configuration().instanceId(), accessory, false)
            }
        }
    }

}
