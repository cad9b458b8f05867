package app.navigation.choosers

import app.configuration.chooser.ConfiguratorChooser.ChooserCategoryData
import app.configurator.toolbox.target.ConfigurationToolboxTarget.ConfigToolboxTargetType
import app.configuration.chooser.ConfiguratorChooser.ChooserSectionData
import com.talrerel.osmose.android.interfaces.controllers.ChooserController

/**
 * A step of the part chooser's navigation: what it shows ([type]), in the section at
 * [sectionIndex] of the chooser's sections (-1 for none) and, for a category, [category]; for the
 * configurable targets, those of kind [targetType] of the configuration [tagId].
 */
class ChooserNavigationItem(
    val type: Type,
    val sectionIndex: Int = -1,
    val category: ChooserCategoryData? = null,
    val tagId: Long = 0L,
    val targetType: ConfigToolboxTargetType? = null
) {
    /** A step showing [category] of the section at [sectionIndex]. */
    constructor(sectionIndex: Int, category: ChooserCategoryData) : this(Type.ITEMS_OF_CATEGORY, sectionIndex, category)

    /** What the step shows, which decides what it offers. */
    val target: Type
        get() = type

    /** The section this step is in, among [data]'s sections; null when none. */
    fun sectionData(data: ChooserController.ChooserData): ChooserSectionData? = data.items.getOrNull(sectionIndex)

    /** The index of the section of this step, or null when none. */
    val number: Int?
        get() = sectionIndex.takeIf { it >= 0 }

    /**
     * The category shown, as last loaded: this step's, looked up in its section (null when the
     * load, a search, left it out), else the content of its section.
     */
    fun section(data: ChooserController.ChooserData): ChooserCategoryData? {
        val content = sectionData(data)?.content ?: return category
        return category?.let { content.findById(it.id) } ?: content.takeIf { category == null }
    }

    /** The category this step shows, whose name the guidance gives; null when none. */
    fun element(data: ChooserController.ChooserData): ChooserCategoryData? = section(data)

    /** The section the tools act on: this step's, else the first one. */
    fun selection(data: ChooserController.ChooserData): ChooserSectionData? = sectionData(data) ?: data.items.firstOrNull()

    /** The id of the shade category shown, or null (none, or the section's whole content). */
    fun categoryId(): Long? = category?.takeIf { it.shadeCategory != null }?.id

    override fun equals(other: Any?): Boolean =
        other is ChooserNavigationItem && type == other.type && sectionIndex == other.sectionIndex && category == other.category &&
            tagId == other.tagId && targetType == other.targetType

    override fun hashCode(): Int = (type.hashCode() * 31 + sectionIndex) * 31 + (category?.hashCode() ?: 0)

    /** What a step shows. */
    enum class Type {
        /** Every item, under the headers of their sections. */
        ALL_ITEMS_WITH_SECTIONS,

        /** The first items of each section, as a springboard. */
        SPRINGBOARD_ITEMS,

        /** The categories of a section. */
        CATEGORIES_OF_SECTION,

        /** The items of a category. */
        ITEMS_OF_CATEGORY,

        /** The configurable targets of a configuration. */
        CONFIGURABLE_TARGETS;

        /** Whether the step shows items, which a search narrows; lists of categories or targets do not. */
        fun displaysSearchResults(): Boolean = this != CATEGORIES_OF_SECTION && this != CONFIGURABLE_TARGETS
    }
}
