package app.chooser.controller

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.configuration.chooser.ConfiguratorControllerImpl
import app.configuration.chooser.loadConfigurableTargets
import app.configuration.chooser.targets
import app.navigation.choosers.ChooserNavigationItem
import app.sender.AnimationType
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.interfaces.controllers.NavigationListener
import com.talrerel.osmose.android.util.AnimationDirection
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem

/**
 * The layers of the part chooser's navigation ([stored], the last one shown) for [controller]: the
 * items of the layer shown (or the categories it holds) are laid out in the view of id
 * [ChooserControllerImpl.itemContainer], one button each; a tap on an item applies it to the
 * chooser's configurations, or takes it off when it was chosen, and a tap on a category shows its
 * items.
 */
class ChooserDataLayers(private val controller: ChooserControllerImpl) {
    /** The layers, the last one shown; null when none. */
    var stored: ArrayList<ChooserNavigationItem>? = null
        private set

    /** The layer shown, or null. */
    fun current(): ChooserNavigationItem? = stored?.lastOrNull()

    /** Whether there is a layer to go back from. */
    fun hasNavigation(): Boolean = (stored?.size ?: 0) > 1

    /** Goes back to the first layer ([display]: showing it). */
    fun reset(display: Boolean) {
        val layers = stored ?: return
        while (layers.size > 1) layers.removeAt(layers.size - 1)
        if (display) changed(AnimationDirection.BACKWARD)
    }

    /** Shows [item] over the layers shown. */
    fun push(item: ChooserNavigationItem) {
        (stored ?: ArrayList<ChooserNavigationItem>().also { stored = it }).add(item)
        changed(AnimationDirection.FORWARD)
    }

    /** Shows [item] in place of the layer shown. */
    fun setCurrent(item: ChooserNavigationItem) {
        val layers = stored ?: ArrayList<ChooserNavigationItem>().also { stored = it }
        if (layers.isNotEmpty()) layers.removeAt(layers.size - 1)
        layers.add(item)
        changed(null)
    }

    /** Takes [items] as the layers, [animationType] and [silent] having no effect here. */
    @Suppress("UNUSED_PARAMETER")
    fun setItems(items: List<ChooserNavigationItem>, animationType: AnimationType, silent: Boolean) {
        stored = ArrayList(items)
        changed(null)
    }

    /** Shows the layer shown again, as the selection changed. */
    fun refresh() {
        display()
    }

    private fun changed(direction: AnimationDirection?) {
        val layers = stored ?: return
        controller.navigationChanged(ArrayList(layers))
        display()
        val item = layers.lastOrNull() ?: return
        for (listener in controller.navigationListeners()) listener.onNavigationChanged(item, direction)
    }

    /**
     * The items of [item]: those of its category as last loaded (none when the load left it out),
     * else of its section, else of every section.
     */
    private fun itemsOf(item: ChooserNavigationItem): List<PartChooserItem> {
        val data = controller.data()
        item.category?.let { return item.section(data)?.items ?: emptyList() }
        item.sectionData(data)?.let { return it.items.toList() }
        return data.items.flatMap { it.items }
    }

    private fun display() {
        if (!controller.isReady()) return
        val container = controller.activity().findViewById<ViewGroup>(controller.itemContainer) ?: return
        container.removeAllViews()
        val item = current() ?: return
        val selected = controller.data().selectedParts
        val inflater = LayoutInflater.from(container.context)
        if (item.type == ChooserNavigationItem.Type.CONFIGURABLE_TARGETS) {
            // The configuration's targets, one button each; a tap chooses the target.
            val type = item.targetType ?: return
            for (target in ConfiguratorControllerImpl.instance.loadConfigurableTargets(item.tagId, type).blockingGet()) {
                val button = inflater.inflate(R.layout.item_part_chooser, container, false) as TextView
                button.text = target.name()
                button.setOnClickListener { ConfiguratorControllerImpl.instance.targets.select(target) }
                container.addView(button)
            }
            return
        }
        // A category holding a single other one shows that one's content; one holding several
        // lists them, one button each, and a tap goes down into it.
        var category = item.section(controller.data())
        while (category != null && category.subCategories.size == 1) category = category.subCategories[0]
        if (item.type == ChooserNavigationItem.Type.ITEMS_OF_CATEGORY && category != null && category.hasSubCategories()) {
            for (subCategory in category.subCategories) {
                val button = inflater.inflate(R.layout.item_part_chooser, container, false) as TextView
                button.text = subCategory.name
                button.setOnClickListener { push(ChooserNavigationItem(item.sectionIndex, subCategory)) }
                container.addView(button)
            }
            return
        }
        for (part in category?.items?.takeIf { it.isNotEmpty() } ?: itemsOf(item)) {
            val button = inflater.inflate(R.layout.item_part_chooser, container, false) as TextView
            button.text = labelOf(part)
            button.isSelected = part in selected
            button.setOnClickListener { controller.itemClicked(part) }
            container.addView(button)
        }
    }

    private fun labelOf(item: PartChooserItem): String {
        val name = when (item.type()) {
            PartChooserItem.PartChooserItemType.PART_ITEM -> item.part().name()
            PartChooserItem.PartChooserItemType.THEME_ITEM -> item.theme().name()
            else -> item.name() ?: ""
        }
        val price = if (item.type() == PartChooserItem.PartChooserItemType.PART_ITEM) item.part().price() else null
        return if (price != null) "$name\n${price.toPlainString()} €" else name
    }
}
