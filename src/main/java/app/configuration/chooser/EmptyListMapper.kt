/*
 * Maps any accessory list to a new empty mutable list and ignores its input.
 */
package app.configuration.chooser

import com.talrerel.osmose.core.model.objects.server.Accessory

internal object EmptyListMapper : (MutableList<Accessory>) -> MutableList<Accessory> {
    override fun invoke(accessories: MutableList<Accessory>): MutableList<Accessory> {
        return mutableListOf()
    }
}
