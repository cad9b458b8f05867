/** Stand-in for the 3D engine's PoiPickComponent: the picking of a point of the scene, told of the changes of its accessories. */
package scene.components.models.poi

import components.picking.PickComponent
import scene.catalog.data.accessories.Accessory
import scene.objects.PoiObj

/** A point's picking, with the changes it was told. */
class PoiPickComponent : PickComponent() {
    @JvmField val changes: MutableList<Pair<Accessory, PoiObj.ChangeEvent.Type>> = ArrayList()

    /** [accessory] changed as [type] says. */
    fun notifyChange(accessory: Accessory, type: PoiObj.ChangeEvent.Type) {
        changes.add(accessory to type)
    }
}
