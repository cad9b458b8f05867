/*
 * Applies a renderer selection of ids to the app selection and, only when that changed something,
 * refreshes the toolbox with the targets to highlight.
 */
package app.configuration.chooser

import com.badlogic.gdx.utils.LongArray
import app.configurator.toolbox.target.ConfiguratorUI.Toolbox as ToolboxTarget
import io.reactivex.rxjava3.functions.Consumer

internal class SelectionChangeConsumer(private val owner: AppContext) : Consumer<LongArray> {

    override fun accept(ids: LongArray) {
        // Copies the primitive libGDX array into a list of boxed ids for select.
        val selectedIds = MutableList<Long>(ids.size) { i -> ids.get(i) }
        val changedAny = owner.selection.select(selectedIds, true)
        if (changedAny) {
            val itemsToHighlightOnReturn: MutableList<ToolboxTarget> = mutableListOf()
            if (owner.toolbox.isModified(owner.selection.current.configuration())) {
                itemsToHighlightOnReturn.add(ToolboxTarget.CONFIGURATION)
            }
            if (owner.selection.mode.isReplacement()) {
                itemsToHighlightOnReturn.add(ToolboxTarget.CATALOG_REPLACE)
            }
            // True when the current selection holds no items; the same value fills both boolean
            // arguments of update.
            val hasPendingModifications = owner.selection.current.items().isEmpty()

            owner.toolbox.update(
                hasPendingModifications,
                hasPendingModifications,
                *itemsToHighlightOnReturn.toTypedArray(),
            )
        }
    }
}
