/*
 * Declares the part chooser's operations and the data model they pass around: a PartLoadingInfo
 * describes what is being configured, a ChooserConfiguration groups ChooserSection entries for
 * themes, accessories or shades, and ChooserResults carries one ChooserSectionData per section.
 * Each ChooserSectionData flattens a ChooserCategoryData tree into sorted leaf categories and
 * collects their PartChooserItem entries. Building a ChooserSectionData changes the categories it
 * receives: it sets their section back-reference, their category header and the header of each
 * item. A category tree passed to a second ChooserSectionData therefore has those values
 * overwritten.
 */
package app.configuration.chooser

import app.configurator.toolbox.target.ConfigurationToolboxTarget
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.model.objects.server.Zone
import text.Pair
import text.HashUtils.compare
import text.HashUtils.equal
import text.HashUtils.hash
import com.talrerel.osmose.visualization.gdxengine.manager.selection.POISelector
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import java.io.Serializable
import java.math.BigDecimal

/**
 * The configurationFor* methods return Maybe, so callers must handle a completion that emits no
 * configuration, while the items*, itemCount* and configurableTargets methods return Single and
 * always emit one value or an error.
 */
interface ConfiguratorChooser : ConfiguratorHelperPreload {

    fun configurationForThemes(partLoadingInfo: PartLoadingInfo): Maybe<ChooserConfiguration>
    fun configurationForAccessories(info: PartLoadingInfo, configuration: Configuration): Maybe<ChooserConfiguration>
    fun configurationForShades(info: PartLoadingInfo, configuration: Configuration): Maybe<ChooserConfiguration>

    fun configurableTargets(configurationInstanceId: Long, targetType: ConfigurationToolboxTarget.ConfigToolboxTargetType): Single<List<ConfigurableTarget<*>>>

    fun itemsAsTheme(chooserConfiguration: ChooserConfiguration): Single<ChooserResults>
    fun itemsAsAccessories(chooserConfiguration: ChooserConfiguration, configuration: Configuration): Single<ChooserResults>
    fun itemsAsShades(chooserConfiguration: ChooserConfiguration, configuration: Configuration, surfaceToFill: BigDecimal?, isSearchEnabled: Boolean): Single<ChooserResults>

    /**
     * The null default for applyEverywhere is declared here; Kotlin does not let overriding
     * implementations restate it, so callers that omit the argument always get null.
     */
    fun loadItem(item: PartChooserItem, locations: List<ChooserSection>, configuration: Configuration, applyEverywhere: Boolean? = null)
    /**
     * Overload taking several configurations, with the same null default for applyEverywhere as
     * the single-configuration variant.
     */
    fun loadItem(item: PartChooserItem, locations: List<ChooserSection>, configurations: List<Configuration>, applyEverywhere: Boolean? = null)
    fun unloadItem(item: PartChooserItem)
    fun onItemReSelected(item: PartChooserItem)
    fun itemCountAsThemes(chooserConfiguration: ChooserConfiguration): Single<Long>
    fun itemCountAsShades(chooserConfiguration: ChooserConfiguration, configuration: Configuration): Single<Long>
    fun rotateShade(sectionData: ChooserSectionData, configInstanceId: Long, decrement: Boolean, applyEverywhere: Boolean?)
    fun updateDefaultShadeCategoryOf(section: ChooserSectionData)

    fun fillSectionsWithSelectedPartPhoto(configuration: Configuration, selectedParts: Collection<PartChooserItem>, sections: List<ChooserSectionData>)
    fun selectedThemes(): List<PartChooserItem>
    fun selectedThemes(chooserSections: List<ChooserSectionData>): List<PartChooserItem>
    fun selectedAccessories(chooserConfiguration: ChooserConfiguration, configuration: Configuration): List<PartChooserItem>
    fun selectedAccessories(chooserConfiguration: ChooserConfiguration, configuration: Configuration, chooserSections: List<ChooserSectionData>): List<PartChooserItem>
    fun selectedShades(chooserConfiguration: ChooserConfiguration, configuration: Configuration): List<PartChooserItem>
    fun selectedShades(chooserConfiguration: ChooserConfiguration, configuration: Configuration, chooserSections: List<ChooserSectionData>): List<PartChooserItem>
    fun selectedShadeCategories(precomputedSelectedShades: List<PartChooserItem>?, section: ChooserSectionData): List<ChooserCategoryData>
    fun updateSearchState(loadingInfo: PartLoadingInfo, searchtags: Map<Long, List<Long>>?, searchString: String?, sectionNumber: Long?, categoryId: Long?)

    enum class ConfigurationType {
        ACCESSORIES,
        SHADES,
        THEMES
    }

    /**
     * The constructor is private, so instances come only from create, which derives the stored
     * guidance from the sections.
     */
    class ChooserConfiguration private constructor(
        val configurationType: ConfigurationType,
        val sections: List<ChooserSection>,
        val guidance: String?,
        val partLoadingInfo: PartLoadingInfo
    ) : Serializable {

        companion object {
            fun create(configurationType: ConfigurationType, partLoadingInfo: PartLoadingInfo, sections: List<ChooserSection>, name: String? = null): ChooserConfiguration {
                // The stored guidance depends on the section count: with one section it is that
                // section's guidance, with two or more it is the supplied name (null by default),
                // and with an empty list it is null.
                val title: String? = when (sections.size) {
                    1 -> sections[0].guidance
                    in 2..Integer.MAX_VALUE -> name
                    else -> null
                }
                return ChooserConfiguration(
                    configurationType = configurationType,
                    sections = sections,
                    guidance = title,
                    partLoadingInfo = partLoadingInfo
                )
            }

            /**
             * Uses the first section's locationName unless it is null or blank, and otherwise
             * falls back to the localized default title for the type; an empty list, or a
             * createEmpty section whose name is "", gives the type's default title.
             */
            fun titleFor(sections: List<ChooserSection>, configurationType: ConfigurationType): String {
                return sections.firstOrNull()?.locationName?.takeUnless { it.isBlank() }
                    ?: when (configurationType) {
                        ConfigurationType.THEMES -> Model.instance().text(Strings.PART_CHOOSER_THEME_TITLE)
                        ConfigurationType.ACCESSORIES -> Model.instance().text(Strings.PART_CHOOSER_ACCESSORY_TITLE)
                        ConfigurationType.SHADES -> Model.instance().text(Strings.PART_CHOOSER_SHADE_TITLE)
                    }
            }
        }

        /**
         * Computed once when the object is built, so it does not follow later changes to the
         * sections' contents.
         */
        val title: String = titleFor(sections, configurationType)
    }

    /**
     * Only mode and target are fixed at construction; the other fields are filled in afterwards by
     * callers.
     */
    class PartLoadingInfo(val mode: POISelector.ConfigPointMode?, val target: Target) : Serializable {
        var targetObject: Modifiable? = null
        var targetInstanceId: Long = 0
        var targetLevel: Long = 0
        var incrementalAnchorId: Boolean = false
        val configurationInstanceIds = ArrayList<Long>()
        val targetFilteredLocations = ArrayList<PartInstance.PartTarget>()
        val targetOldConfigData = mutableListOf<Pair<String, String>>()

        enum class Target { ACCESSORY, CONFIGURATION, STRUCTURE }

        /**
         * Equality uses configurationInstanceIds, target, targetObject, targetInstanceId,
         * targetLevel and targetFilteredLocations, and ignores mode, incrementalAnchorId and
         * targetOldConfigData. Because these fields are mutable, changing one after the instance
         * has been put in a hash-based collection changes its hash, and the collection can no
         * longer find it.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || PartLoadingInfo::class != other::class) return false
            other as PartLoadingInfo

            if (!equal(configurationInstanceIds, other.configurationInstanceIds)) return false
            if (!equal(target, other.target)) return false
            if (!equal(targetObject, other.targetObject)) return false
            if (!equal(targetInstanceId, other.targetInstanceId)) return false
            if (!equal(targetLevel, other.targetLevel)) return false

            return equal(targetFilteredLocations, other.targetFilteredLocations)
        }

        /**
         * Returns targetObject only when target is ACCESSORY and null for any other target; if
         * targetObject is not null and is not an Accessory, the cast throws ClassCastException.
         */
        fun targetAsAccessory(): Accessory? = if (target == Target.ACCESSORY) targetObject as Accessory? else null

        override fun hashCode(): Int {
            // Folds the same six fields as equals, in the same order, so objects that are equal
            // also have equal hashes.
            return hash(hash(hash(hash(hash(hash(0, configurationInstanceIds), target), targetObject), targetInstanceId), targetLevel), targetFilteredLocations)
        }

        /**
         * Compatibility targets of the filtered locations, as strings.
         * */
        fun targetFilteredLocationsForCompatibility(): List<String> {
            return targetFilteredLocations.map(PartInstance.PartTarget::targetForCompatibility)
        }
    }

    class ChooserPreload(val partLoadingInfo: PartLoadingInfo, val chooserMode: PartChooserMode) : Serializable {

        enum class PartChooserMode {
            ACCESSORIES,
            ACCESSORY_SHADES,
            STRUCTURE_SHADES,
            THEMES,
            BOTH
        }
    }

    /**
     * View data model for a section of the chooser.
     * */
    class ChooserSection(
        val sectionNumber: Int,
        val instances: List<PartInstance>,
        val locationName: String?,
        val guidance: String?,
        val isSearchEnabled: Boolean,
        val isAutoApplyEverywhereToggleEnabled: Boolean,
        val isTargetRotationEnabled: Boolean
    ) : Comparable<ChooserSection>, Serializable {

        /**
         * Wraps the single instance in a list and takes locationName and guidance from the target.
         * It passes the accessory only when the loading info targets an accessory, and passes null
         * otherwise.
         */
        private constructor(
            sectionNumber: Int,
            configuration: Configuration,
            info: PartLoadingInfo,
            instance: PartInstance,
            target: BaseTarget,
            isSearchEnabled: Boolean,
            isAutoApplyEverywhereToggleEnabled: Boolean,
            isTargetRotationEnabled: Boolean
        ) : this(
            sectionNumber,
            mutableListOf(instance),
            target.name(configuration, info.targetAsAccessory()),
            target.guidance(configuration, info.targetAsAccessory()),
            isSearchEnabled,
            isAutoApplyEverywhereToggleEnabled,
            isTargetRotationEnabled
        )

        companion object {
            // Search follows zone.filterable(). The apply-everywhere toggle is enabled only when
            // both the global setting and the zone's autoApplyEverywhere are true. Rotation is
            // enabled when the zone reports a rotation increment for this configuration and
            // accessory.
            fun createForZone(sectionNumber: Int, configuration: Configuration, info: PartLoadingInfo, instance: PartInstance, zone: Zone): ChooserSection {
                return ChooserSection(
                    sectionNumber,
                    configuration,
                    info,
                    instance,
                    zone,
                    zone.filterable(),
                    ModelConfiguration.isApplyEverywhereShadeToggleEnabled && zone.autoApplyEverywhere(),
                    zone.hasRotationIncrement(configuration, info.targetAsAccessory())
                )
            }

            // Assembly location sections always have search, the apply-everywhere toggle and
            // rotation turned off.
            fun createForLocation(sectionNumber: Int, configuration: Configuration, info: PartLoadingInfo, instance: PartInstance, location: AssemblyLocation): ChooserSection {
                return ChooserSection(
                    sectionNumber,
                    configuration,
                    info,
                    instance,
                    location,
                    false,
                    false,
                    false
                )
            }

            // Builds a placeholder numbered 0 with no instances and a blank location name, so
            // titleFor falls back to the type's default title; its search flag follows the global
            // theme-search setting.
            fun createEmpty(): ChooserSection {
                return ChooserSection(
                    0,
                    listOf(),
                    "",
                    null,
                    ModelConfiguration.isThemeSearchEnabled,
                    false,
                    false
                )
            }
        }

        /**
         * Only sectionNumber and instances count for equality, so two sections with the same
         * number and instances but different names or flags are equal.
         */
        override fun equals(other: Any?): Boolean {
            other ?: return false
            if (other !is ChooserSection) return false

            if (sectionNumber != other.sectionNumber) return false
            if (instances != other.instances) return false

            return true
        }

        /**
         * Hashes the same two fields that equals compares.
         */
        override fun hashCode(): Int {
            return hash(hash(0, sectionNumber), instances)
        }

        /**
         * Orders by sectionNumber, then locationName, then guidance, then isSearchEnabled.
         * compareValues places null before any value and false before true, so two sections
         * numbered 1 named null and "Wall" sort with null first.
         */
        override fun compareTo(other: ChooserSection): Int {
            var result: Int = sectionNumber.compareTo(other.sectionNumber)
            if (result == 0) {
                result = compareValues(locationName, other.locationName)
            }
            if (result == 0) {
                result = compareValues(guidance, other.guidance)
            }
            if (result == 0) {
                result = compareValues(isSearchEnabled, other.isSearchEnabled)
            }
            return result
        }
    }

    /**
     * Sections data model for the chooser, they are using categories.
     * */
    class ChooserSectionData(
        val chooserConfiguration: ChooserConfiguration,
        val section: ChooserSection?,
        val content: ChooserCategoryData
    ) : Serializable, Comparable<ChooserSectionData> {
        var rootCategory: ChooserCategoryData? = null
        /**
         * Holds the items of every leaf category in sorted category order; an item that appears in
         * several categories is kept once, according to PartChooserItem equality.
         */
        val items: MutableSet<PartChooserItem> = mutableSetOf()
        /**
         * Filled only when the shade springboard is enabled and the configuration is for shades;
         * it stays empty otherwise.
         */
        val shadeCategories: MutableList<ChooserCategoryData> = mutableListOf()
        val categories: MutableList<ChooserCategoryData> = mutableListOf()
        var sectionHeader: PartChooserItem? = null
        /** The category the section opens on: that of its selected shade, or the furniture's default one. */
        var defaultCategory: ChooserCategoryData? = null

        /**
         * Steps run in this order: flatten the content tree, sort the leaves, build the section
         * header, and then give every item a header before collecting it into items.
         */
        init {
            categories.addAll(flatten(content))
            categories.sort()
            val currentSection = section
            // A section header is only shown when there are several sections
            sectionHeader = if (chooserConfiguration.sections.size > 1 && currentSection != null
                && (chooserConfiguration.configurationType != ConfigurationType.ACCESSORIES || ModelConfiguration.areAccessorySectionsEnabled)
            ) PartChooserItem(currentSection.sectionNumber, currentSection.locationName) else null
            // Counts every sorted category, so a category header carries the category's position
            // starting at 0; for example, the third category gets index 2.
            var index = 0
            for (category in categories) {
                // In shade springboard mode, each item gets its own category's header. In every
                // other case, all items in the section share the section header, which is null
                // when only one section exists.
                if (ModelConfiguration.isShadeSpringboardEnabled && chooserConfiguration.configurationType == ConfigurationType.SHADES) {
                    if (!shadeCategories.contains(category)) {
                        shadeCategories.add(category)
                        val shadeCategory = category.shadeCategory
                        // A category without a ShadeCategory, such as a DEFAULT one, gets a null
                        // header, and so do its items.
                        category.categoryHeader = if (shadeCategory != null) PartChooserItem(index, shadeCategory.name()) else null
                        val header = category.categoryHeader
                        for (item in category.items) {
                            item.setSectionHeader(header)
                        }
                    }
                } else {
                    for (item in category.items) {
                        item.setSectionHeader(sectionHeader)
                    }
                }
                items.addAll(category.items)
                index++
            }
        }

        /**
         * Recurses through the tree and sets this section as the back-reference of every category
         * it visits, including branch categories, but returns only the leaves. For a root with
         * sub-categories A and B, where B has sub-categories B1 and B2, the result is {A, B1, B2}.
         * Because the result is a set, two leaves that are equal by ChooserCategoryData.equals
         * collapse into the first one found, and the items of the second are not collected.
         */
        fun flatten(category: ChooserCategoryData): Set<ChooserCategoryData> {
            category.section = this
            return mutableSetOf<ChooserCategoryData>().apply {
                if (category.hasSubCategories()) {
                    category.subCategories.forEach {
                        addAll(flatten(it))
                    }
                } else {
                    add(category)
                }
            }
        }

        /**
         * chooserConfiguration is ignored, so section data from different configurations can be
         * equal if their section, header and content match.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ChooserSectionData) return false

            if (!equal(section, other.section)) return false
            if (!equal(sectionHeader, other.sectionHeader)) return false
            if (!equal(content, other.content)) return false

            return true
        }

        override fun hashCode(): Int {
            // Hashes the same three fields that equals compares.
            return hash(hash(hash(0, section), sectionHeader), content)
        }

        override fun toString(): String {
            // Shows the content category's full path name; the no-argument root category has an
            // empty name, so its text is "".
            return content.nameWithParents
        }

        /**
         * Orders by section, then by section header, then by content category, using the same
         * three fields as equals.
         */
        override fun compareTo(other: ChooserSectionData): Int {
            var ret = compare(section, other.section)
            if (ret == 0) {
                ret = compare(sectionHeader, other.sectionHeader)
            }
            if (ret == 0) {
                ret = compare(content, other.content)
            }
            return ret
        }
    }

    /**
     * Category data model for the chooser, they are using items.
     * */
    class ChooserCategoryData : Serializable, Comparable<ChooserCategoryData> {

        private val type: ChooserCategoryType
        /**
         * Stays at the construction id, while id can later be replaced by copyContentFrom.
         */
        private val baseId: Long

        val isTopCategory: Boolean
        val nameWithParents: String
        val name: String
        val photoPath: String?

        var subCategories: MutableList<ChooserCategoryData> = emptyList<ChooserCategoryData>().toMutableList()
            private set
        var categoryHeader: PartChooserItem? = null
            internal set

        var items: MutableList<PartChooserItem> = emptyList<PartChooserItem>().toMutableList()
            private set
        internal var section: ChooserSectionData? = null
        var id: Long
            private set
        var shadeCategory: ShadeCategory? = null
            private set

        /**
         * The private constructor sets shadeCategory to null, so the category is assigned here, in
         * this constructor's body, which runs afterwards.
         */
        constructor(shadeCategory: ShadeCategory) : this(
            ChooserCategoryType.SHADE,
            shadeCategory.id(),
            false,
            shadeCategory.name(),
            shadeCategory.nameWithParents(),
            shadeCategory.photo()
        ) {
            this.shadeCategory = shadeCategory
        }

        private constructor(type: ChooserCategoryType, baseId: Long, isTopCategory: Boolean, name: String, nameWithParents: String, photo: Photo?) {
            this.type = type
            this.baseId = baseId
            this.isTopCategory = isTopCategory
            id = baseId
            this.name = name
            this.nameWithParents = nameWithParents
            // Resolved once at construction through Model.files(); it is null when there is no
            // photo or when asDocument yields null.
            photoPath = photo?.asDocument()?.let { Model.files().filePathOrUrl(it) }
            shadeCategory = null
        }

        /**
         * Compares only type, name and shadeCategory, so two DEFAULT categories both named "Doors"
         * under different parents are equal even if their ids, items or sub-categories differ.
         */
        override fun equals(other: Any?): Boolean {
            return when {
                (other == null || other::class != ChooserCategoryData::class) -> false
                other is ChooserCategoryData -> {
                    when {
                        !equal(type, other.type) -> false
                        !equal(name, other.name) -> false
                        else -> equal(shadeCategory, other.shadeCategory)
                    }
                }
                else -> false
            }
        }

        override fun hashCode(): Int {
            return hash(hash(hash(0, type), name), shadeCategory)
        }

        override fun toString(): String {
            return nameWithParents
        }

        /**
         * DEFAULT categories sort before SHADE ones by enum ordinal. Within DEFAULT the order
         * follows name; within SHADE it follows the shade category's name, so "Blue" comes before
         * "Red".
         */
        override fun compareTo(other: ChooserCategoryData): Int {
            return compare(type.ordinal, other.type.ordinal).let { ret ->
                if (ret == 0) {
                    when (type) {
                        ChooserCategoryType.DEFAULT -> compare(name, other.name)
                        ChooserCategoryType.SHADE -> compare(shadeCategory?.name(), other.shadeCategory?.name())
                        else -> throw IllegalArgumentException("Unsupported category type : $type")
                    }
                } else ret
            }
        }

        enum class ChooserCategoryType {
            DEFAULT,
            SHADE
        }

        /**
         * Creates a top-level DEFAULT category with id -1, empty names and no photo.
         */
        constructor() : this(ChooserCategoryType.DEFAULT, -1L, true, "", "", null)

        /**
         * The warning does not stop the add. A category that holds both sub-categories and items
         * is flattened as a branch, so ChooserSectionData does not collect its own items.
         */
        fun addItem(item: PartChooserItem) {
            if (subCategories.isNotEmpty()) {
                System.err.println("Cannot add child item to part chooser category : this category already contains sub-categories")
            }
            items.add(item)
        }

        /**
         * As with addItem, the warning is only printed and the sub-category is still added.
         */
        fun addSubCategory(subCategory: ChooserCategoryData) {
            if (items.isNotEmpty()) {
                System.err.println("Cannot add sub-category to part chooser category : this category already contains child items")
            }
            subCategories.add(subCategory)
        }

        /**
         * Takes over the other category's list references rather than copying them, so later
         * changes through either category show in both. Type, name and shadeCategory stay the
         * same, so equality and hash are unchanged.
         */
        fun copyContentFrom(another: ChooserCategoryData) {
            subCategories = another.subCategories
            items = another.items
            id = another.id
        }

        /**
         * Searches depth-first, checking this category before its children in list order, and
         * returns the first category whose current id matches. Item ids are not searched. Looking
         * up -1 on a fresh root returns the root itself.
         */
        fun findById(id: Long): ChooserCategoryData? {
            if (this.id == id)
                return this
            subCategories.forEach { child ->
                child.findById(id).let { if (it != null) return it }
            }
            return null
        }

        fun hasSubCategories(): Boolean = subCategories.isNotEmpty()
    }

    /**
     * Specific data model for Chooser purpose, composed by several data models.
     * */
    class ChooserResults(val sectionData: List<ChooserSectionData>, private val searchItems: List<Any>) : Serializable {
        /**
         * Starts empty and is replaced as a whole by applyCategoryIds rather than appended to.
         */
        var categoryIds: List<Long> = emptyList()

        fun getSearchItems(): List<Any> = searchItems

        /** The ids of the shades the results list, each once. */
        val shadeIds: Set<Long>
            get() = sectionData.flatMap { it.items }.filter { it.type() == PartChooserItem.PartChooserItemType.PART_ITEM && it.part() is Shade }
                .mapTo(LinkedHashSet()) { it.part().id() }

        /** Makes [ids] the results' shade category ids. */
        fun applyCategoryIds(ids: List<Long>) {
            categoryIds = ids
        }
    }
}
