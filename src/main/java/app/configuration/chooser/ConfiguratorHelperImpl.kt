/*
 * Builds what the configurator's part chooser shows, and applies what the user picks there. For
 * accessories, shades and themes it first builds a ChooserConfiguration of numbered sections, one
 * per location or zone. It then turns that into ChooserResults: for each section, a tree of
 * categories holding PartChooserItems, plus a list of search items. The selection queries match
 * the parts now on a configuration to items in those sections, and each section's default category
 * is derived from them. Picking an item runs loadItem, which prepares the configuration's theme
 * instances before calling applyItem; most work runs through controllerOp against the controller
 * that bindWithController sets and reset clears.
 */
package app.configuration.chooser

import app.configuration.chooser.ConfiguratorChooser.ChooserCategoryData
import app.configuration.chooser.ConfiguratorChooser.ChooserConfiguration
import app.configuration.chooser.ConfiguratorChooser.ChooserResults
import app.configuration.chooser.ConfiguratorChooser.ChooserSection
import app.configuration.chooser.ConfiguratorChooser.ChooserSectionData
import app.configuration.chooser.ConfiguratorChooser.ConfigurationType
import app.configuration.chooser.ConfiguratorChooser.PartLoadingInfo
import app.configurator.toolbox.target.ConfigurationToolboxTarget
import app.datalayer.cache.DataLayers
import app.datalayer.cache.DressingThemeDataLayer
import app.datalayer.cache.ShadeDataLayer
import app.datalayer.fill.FillMode
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.objects.server.Zone
import text.Pair
import com.talrerel.osmose.visualization.gdxengine.manager.selection.POISelector.ConfigPointMode
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.math.BigDecimal

/**
 * Builds the chooser configurations, results and selections of the configurator and applies
 * the chosen items to the configurations.
 */
class ConfiguratorHelperImpl(
    private val preloadImplementation: ConfiguratorHelperPreloadImpl
): ConfiguratorControllerExtension(), ConfiguratorChooser,
    ConfiguratorHelperPreload by preloadImplementation {

    /**
     * The preload delegate gets the same controller as this helper, because its members are
     * exposed through this class by delegation.
     */
    override fun bindWithController(controller: ConfiguratorControllerImpl) {
        this.controller = controller
        preloadImplementation.controller = controller
    }

    /**
     * The item is handed unchanged to the controller's unloadPart.
     */
    override fun unloadItem(item: PartChooserItem) {
        controllerOp {
            this.unloadPart(item)
        }
    }

    /**
     * Re-selecting the same item does not reload it: only the controller's selection is refreshed,
     * and the item argument is not used.
     */
    override fun onItemReSelected(item: PartChooserItem) {
        controllerOp {
            this.refreshSelection()
        }
    }

    override fun configurableTargets(
        configurationInstanceId: Long,
        targetType: ConfigurationToolboxTarget.ConfigToolboxTargetType
    ): Single<List<ConfigurableTarget<*>>> {
        // When controllerOp yields null, the Single fails with IllegalStateException instead of
        // being null. Either way, the work is subscribed on the computation scheduler.
        return (controllerOp {
            this.loadConfigurableTargets(configurationInstanceId, targetType)
        } ?: Single.error(IllegalStateException("No controller available")))
            .subscribeOn(Schedulers.computation())
    }

    override fun loadItem(
        item: PartChooserItem,
        locations: List<ChooserSection>,
        configuration: Configuration,
        applyEverywhere: Boolean?
    ) {
        controllerOp {
            // Decides, from the item type and part type, which target ids and part instances the
            // apply step may override. Accessories collect them from the sections; shades and
            // themes pass two empty lists.
            val associatedData: Pair<List<Long>, List<PartInstance>> = when (item.type()) {
                PartChooserItem.PartChooserItemType.PART_ITEM -> {
                    when (item.part().partType()) {
                        ModelType.accessory -> {
                            // Besides collecting the targets, this may remove accessories already
                            // shown on those locations, depending on what the assembly theme
                            // instance answers.
                            beforeNewAccessoryLoading(locations, item, configuration)
                        }
                        ModelType.shade -> {
                            // Only the configuration's theme instance is updated. A shade
                            // overrides no locations, hence the empty pair.
                            beforeNewShadeLoading(item, configuration)
                            Pair(emptyList(), emptyList())
                        }
                        else -> throw IllegalArgumentException(
                            "Unsupported part type ${item.part().partType()}"
                        )
                    }
                }
                // Themes need no preparation here, and applyItem gets them with no overridable
                // targets.
                PartChooserItem.PartChooserItemType.THEME_ITEM -> {
                    Pair(emptyList(), emptyList())
                }
                else -> throw IllegalArgumentException(
                    "Unsupported item type ${item.type()}"
                )
            }

            // Runs after the preparation above, so applyPart has already been called on the
            // configuration's theme instance. applyEverywhere is passed on unchanged, null
            // included.
            applyItem(
                configuration.instanceId(), item,
                associatedData.first, associatedData.second,
                applyEverywhere
            )
        }
    }

    override fun loadItem(
        item: PartChooserItem,
        locations: List<ChooserSection>,
        configurations: List<Configuration>,
        applyEverywhere: Boolean?
    ) {
        // Each configuration is prepared and applied on its own, in list order, with the same
        // sections; an empty list does nothing.
        configurations.forEach { configuration ->
            loadItem(item, locations, configuration, applyEverywhere)
        }
    }

    /**
     * Prepares an accessory load. It walks every instance of every section, skips any instance
     * equal to the part's relationship(), and collects the target id and instance of the rest.
     * Example: two sections with instances A and B, where B equals the relationship, give ids [A's
     * targetId] and instances [A].
     */
    private fun beforeNewAccessoryLoading(locations: List<ChooserSection>,
                                          item: PartChooserItem, configuration: Configuration):
            Pair<List<Long>, List<PartInstance>> {
        // applyPart is called once for the whole load, not per location, so its Boolean answer
        // decides the clearing for every section.
        val shouldClear = configuration.assemblyThemeInstance().applyPart(item.part())

        val overridableIds = mutableListOf<Long>()
        val overridableInstances = mutableListOf<PartInstance>()

        locations.forEach { section ->
            section.instances.forEach { instance ->
                if (item.part().relationship() != instance) {
                    if (shouldClear) {
                        // The accessory is looked up by the instance's parent and compatibility
                        // target. A slot with no accessory gives null, and nothing is removed.
                        configuration.accessoryOnParentAndLocation(instance.location().parentId, instance.compatibility().targetId)
                            ?.let { configuration.removeDisplayedPart(it) }
                    }
                    // The id list and the instance list are filled together, so index i of one
                    // matches index i of the other.
                    overridableIds.add(instance.compatibility().targetId)
                    overridableInstances.add(instance)
                }
            }
        }

        return Pair(overridableIds, overridableInstances)
    }

    /**
     * Shades change only the configuration's theme instance, not the assembly theme instance that
     * accessories use.
     */
    private fun beforeNewShadeLoading(item: PartChooserItem, configuration: Configuration) {
        configuration.themeInstance().applyPart(item.part())
    }

    /**
     * Returns the chooser item of the theme shared by every configuration. The list is empty when
     * there are no configurations or when the themes differ. Theme items live in section 0, the
     * key that sectionsDataByNumber gives to data without a section.
     */
    override fun selectedThemes(chooserSections: List<ChooserSectionData>): List<PartChooserItem> {
        val items = mutableListOf<PartChooserItem>()

        controllerOp {
            val configurations = services.configurations.all()
            val sectionsByNumber = sectionsDataByNumber(chooserSections)

            // Make sure that all the configurations contain the same theme.
            var theme: Theme? = null
            if (configurations.isNotEmpty()) {
                configurations.indices.forEach { i ->
                    val configuration = configurations[i]
                    // The first configuration sets the reference theme. A later configuration
                    // whose theme differs clears it, and since null compared with any theme either
                    // clears it again or leaves it null, it stays null for the rest of the loop.
                    if (i == 0) {
                        theme = configuration.themeInstance().theme()
                    } else if (theme != configuration.themeInstance().theme()) {
                        theme = null
                        return@forEach
                    }
                }
            }

            // If there is section data for section 0, the matching items from it are returned,
            // which may be none. Without that data, a new item for section 0 is built from the
            // theme.
            theme?.let { theme ->
                sectionsByNumber[0]?.let { section ->
                    items.addAll(findSelectedItem(section, theme.id()))
                } ?: kotlin.run {
                    items.add(PartChooserItem(0, theme))
                }
            }
        }

        return items
    }

    /**
     * Indexes section data by its section number; data without a section is stored under 0. On
     * duplicate numbers the later entry wins, so data without a section can replace a real section
     * 0.
     */
    private fun sectionsDataByNumber(sections: List<ChooserSectionData>):
            Map<Int, ChooserSectionData> {
        val map = mutableMapOf<Int, ChooserSectionData>()
        sections.forEach { section ->
            section.section?.let {
                map[it.sectionNumber] = section
            } ?: kotlin.run {
                map[0] = section
            }
        }
        return map
    }

    /**
     * Collects every item of the section whose part id (for part items) or theme id (for theme
     * items) equals partId; other item types never match. Example: partId 5 matches both a part
     * item with id 5 and a theme item with id 5.
     */
    private fun findSelectedItem(section: ChooserSectionData, partId: Long): MutableList<PartChooserItem> {
        val list = mutableListOf<PartChooserItem>()
        section.items.forEach { item ->
            when (item.type()) {
                PartChooserItem.PartChooserItemType.PART_ITEM -> {
                    if (item.part().id() == partId) {
                        list.add(item)
                    }
                }
                PartChooserItem.PartChooserItemType.THEME_ITEM -> {
                    if (item.theme().id() == partId) {
                        list.add(item)
                    }
                }
                else -> {}
            }
        }
        return list
    }

    /**
     * Builds the accessory chooser configuration for the loading target, numbering sections from 0
     * in source order. With the new accessory system, the sections come from the target's
     * overridable assembly locations; otherwise they come from targetOldConfigData. Targets other
     * than accessories or structures throw at call time, not inside the Maybe.
     */
    override fun configurationForAccessories(
        info: PartLoadingInfo, configuration: Configuration
    ): Maybe<ChooserConfiguration> {
        // We need to make sure which type of assembly the configuration represents
        return if (configuration.furniture().accessoryConfig().useNewSystem) {
            // New type of assembly
            val assemblyId: Long = configuration.furniture().assemblyId()!!

            when(info.target) {
                PartLoadingInfo.Target.ACCESSORY,
                PartLoadingInfo.Target.STRUCTURE -> {
                    // Check out if we already have some overridable targets for this object
                    val modifiable = info.targetObject as Modifiable
                    // Asks the target for the locations that accessories may override, limited to
                    // those compatible with the filtered locations. Each location yields one
                    // section with a single part instance.
                    val targets = modifiable.overridableTargets<AssemblyLocation>(
                        Modifiable.ModifiableType.ACCESSORIES,
                        *info.targetFilteredLocationsForCompatibility().toTypedArray()
                    )
                    val filteredTargets = targets.map { location ->
                        Pair(location, listOf(configuration.convert.partInstanceFor(modifiable, location)))
                    }

                    // Emits one section per location, numbered 0, 1, 2 and so on; an empty target
                    // list gives a configuration with no sections.
                    Flowable.create<ChooserSection>({ emitter ->
                        var sectionNumber = 0
                        filteredTargets.forEach { (location, instances) ->
                            emitter.onNext(ChooserSection(
                                sectionNumber++, instances, location.name(configuration, info.targetAsAccessory()),
                                null, false, false, false
                            ))
                        }
                        emitter.onComplete()
                    }, BackpressureStrategy.BUFFER)
                        .toList()
                        .map { chooserSections ->
                            ChooserConfiguration.create(
                                ConfigurationType.ACCESSORIES, info, chooserSections
                            )
                        }
                        .toMaybe()
                }
                else -> throw IllegalArgumentException(
                    "Unsuported target type : ${info.target}"
                )
            }
        } else {
            // Legacy type of assembly: one section per accessory location of the target
            val sections = mutableListOf<ChooserSection>()

            var sectionNumber = 0
            // Each pair of the old configuration data gives the location's key (first) and the
            // section label (second); the partial location sits one level below the target.
            info.targetOldConfigData.forEach { location ->
                sections.add(ChooserSection(
                    sectionNumber++,
                    mutableListOf(PartInstance.oldAccessorySystemPartial(PartInstance.PartLocation(
                        info.targetLevel + 1L, info.targetInstanceId,
                        PartInstance.PartTarget.fromAsList(location.first, null)
                    ))),
                    location.second, null, false, false, false
                ))
            }

            // Unlike the new-system branch, the legacy sections are built eagerly, before anyone
            // subscribes.
            Maybe.just(
                ChooserConfiguration
                    .create(ConfigurationType.ACCESSORIES, info, sections)
            )
        }
    }

    /**
     * Builds the shade chooser configuration, with one section per zone of the target that shades
     * may override. Returns an empty Maybe when the furniture has no dressing id. Targets other
     * than accessories and structures throw at call time.
     */
    override fun configurationForShades(
        info: PartLoadingInfo,
        configuration: Configuration
    ): Maybe<ChooserConfiguration> {
        // We first need to know if the configuration has shades or not
        val dressingId: Long = configuration.furniture().dressingId() ?: return Maybe.empty()

        return when(info.target) {
            PartLoadingInfo.Target.ACCESSORY,
            PartLoadingInfo.Target.STRUCTURE -> {
                val modifiable = info.targetObject as Modifiable

                // Only in shade mode is the zone lookup narrowed to the filtered locations; in
                // other modes no parents are passed.
                val parents: Array<String> = if (info.mode == ConfigPointMode.SHADE) {
                    info.targetFilteredLocationsForCompatibility().toTypedArray()
                } else {
                    emptyArray()
                }

                val targets = modifiable.overridableTargets<Zone>(Modifiable.ModifiableType.SHADES, *parents)
                val filteredTargets = targets.map { zone ->
                    Pair(zone, listOf(configuration.convert.partInstanceFor(modifiable, zone)))
                }

                // The parent location's name is passed to the configuration as an extra label; it
                // is null when the target has no parent location.
                val zones = (info.targetObject as Modifiable).parentLocation()?.name(configuration, info.targetAsAccessory())
                // Each zone maps to a list holding exactly one instance, so instances[0] is always
                // present here.
                Flowable.create<ChooserSection>({ emitter ->
                    var sectionNumber = 0
                    filteredTargets.forEach { (zone, instances) ->
                        emitter.onNext(ChooserSection.createForZone(
                            sectionNumber++, configuration, info, instances[0], zone
                        ))
                    }
                    emitter.onComplete()
                }, BackpressureStrategy.BUFFER)
                    .toList()
                    .map { chooserSections ->
                        ChooserConfiguration.create(
                            ConfigurationType.SHADES, info, chooserSections, zones
                        )
                    }
                    .toMaybe()
            }
            else -> throw IllegalArgumentException(
                "Cannot load shades for the given target : ${info.target}"
            )
        }
    }

    /**
     * Themes need no per-location data: one empty section stands for the whole chooser, and the
     * Maybe always holds a value.
     */
    override fun configurationForThemes(partLoadingInfo: PartLoadingInfo): Maybe<ChooserConfiguration> {
        return Maybe.just(
            ChooserConfiguration.create(
                ConfigurationType.THEMES, partLoadingInfo, listOf(ChooserSection.createEmpty())
            )
        )
    }

    /**
     * Lists the themes of the dressing data layer for the first configuration, filtered by the
     * shade search, as one section with one category. With no configurations it returns empty
     * results at once; with no controller the Single fails.
     */
    override fun itemsAsTheme(
        chooserConfiguration: ChooserConfiguration
    ): Single<ChooserResults> {
        return controllerOp {
            val configurations = services.configurations.all()
            if (configurations.isEmpty()) {
                return@controllerOp Single.just(
                    ChooserResults(ArrayList(), ArrayList())
                )
            }

            // Only the first configuration decides both which themes are listed and whether the
            // price filter applies.
            val currentConfiguration = configurations[0]
            // When isRoom is true, every theme passes. Example: for a configuration that is not a
            // room, with isThemeWithoutPriceHidden set, only themes with a price are kept.
            val isRoom = currentConfiguration.isRoom
                    || !ModelConfiguration.isThemeWithoutPriceHidden

            val search = services.shadeSearch(chooserConfiguration.partLoadingInfo).simplifiedOutput()

            // toList().toFlowable() emits the whole filtered list once, so the map below gives the
            // single section of the themes, holding one item per theme that passes the price filter.
            val filteredItems = (DataLayer.AppContext.of(DataLayer.DataLayerType.DRESSING_THEMES) as DressingThemeDataLayer)
                .getThemes(currentConfiguration, search)
                .filter { theme -> isRoom || theme.price() != null }
                .toList()
                .toFlowable()
                .map { themes ->
                    ItemToConvert().also {
                        it.section = ChooserSection.createEmpty()
                        it.categories = mutableListOf(ChooserCategoryData().also { category ->
                            themes.forEach { theme -> category.addItem(PartChooserItem(0, theme)) }
                        })
                    }
                }

            // Themes have no search items, so the provider returns an empty list.
            convertItems(chooserConfiguration, filteredItems) { mutableListOf() }
                .map { results -> results }
        } ?: Single.error(IllegalStateException("Controller not available"))
    }

    override fun itemCountAsShades(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration
    ): Single<Long> {
        // With no controller the count is 0 rather than an error, unlike itemCountAsThemes.
        return controllerOp {
            this.countShades(chooserConfiguration, configuration)
        } ?: Single.just(0L)
    }

    /**
     * For each section of the chooser configuration, finds the shade now on each of its instances
     * in the configuration. It returns the matching items from that section's data, or new items
     * when the section has no data. Several instances can give several items per section;
     * instances with no shade add nothing.
     */
    override fun selectedShades(chooserConfiguration: ChooserConfiguration,
                                configuration: Configuration,
                                chooserSections: List<ChooserSectionData>): MutableList<PartChooserItem> {
        val items = mutableListOf<PartChooserItem>()
        controllerOp {
            val sectionsByNumber = sectionsDataByNumber(chooserSections)

            chooserConfiguration.sections.forEach { section ->
                section.instances.forEach { instance ->
                    val part = services.findPart(
                        configuration.instanceId(), instance, ModelType.shade, true
                    )
                    part?.let { part ->
                        sectionsByNumber[section.sectionNumber]?.let {
                            items.addAll(findSelectedItem(it, part.id()))
                        } ?: kotlin.run {
                            items.add(PartChooserItem(section.sectionNumber, part))
                        }
                    }
                }
            }
        }

        return items
    }

    /**
     * Works like selectedShades, but for accessories. It stops at the first instance, across all
     * sections, that has an accessory, so the result holds the items of one section at most.
     */
    override fun selectedAccessories(chooserConfiguration: ChooserConfiguration,
                                     configuration: Configuration,
                                     chooserSections: List<ChooserSectionData>): List<PartChooserItem> {
        val items = mutableListOf<PartChooserItem>()
        controllerOp {
            val sectionsByNumber = sectionsDataByNumber(chooserSections)

            // Only the first accessory found is taken
            var part: BasePart<*>? = null
            for (section in chooserConfiguration.sections) {
                for (instance in section.instances) {
                    part = services.findPart(
                        configuration.instanceId(), instance, ModelType.accessory, true
                    )
                    // The search goes on while an instance has no accessory. part is null when the
                    // inner loop ends without a find, so the outer loop moves to the next section.
                    if (part == null) {
                        continue
                    }
                    val sectionData = sectionsByNumber[section.sectionNumber]
                    if (sectionData == null) {
                        items.add(PartChooserItem(section.sectionNumber, part))
                    } else {
                        items.addAll(findSelectedItem(sectionData, part.id()))
                    }
                    break
                }
                // Both loops end once an accessory is found, so later sections are never queried.
                if (part != null) {
                    break
                }
            }
        }

        return items
    }

    /**
     * Builds the accessory results. Each section is paired with its categories from
     * accessoryCategories, sections without instances are dropped, and the rest become section
     * data with no search items.
     */
    override fun itemsAsAccessories(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration
    ): Single<ChooserResults> {
        // cache() avoids iterating the sections twice for the zip. Each section is paired with its
        // own category list: one category holding the accessories its locations take.
        val sectionObservable = Flowable.fromIterable(chooserConfiguration.sections).cache()
        // zipWith pairs items by position, and concatMap keeps the order of sections, so each
        // section meets its own categories.
        val filteredItems = sectionObservable
            .zipWith(
                sectionObservable.concatMap { section ->
                    Flowable.fromCallable { accessoryCategories(configuration, section) }
                },
                { section: ChooserSection, categories: MutableList<ChooserCategoryData> ->
                    ItemToConvert().also {
                        it.section = section
                        it.categories = categories
                    }
                }
            )
            .toList()
            .flattenAsFlowable { result ->
                result.filter { it.section?.instances?.isNotEmpty() == true }
            }
        return convertItems(chooserConfiguration, filteredItems) { mutableListOf() }
    }

    /**
     * Builds the shade results for the sections that have instances. For each section it gathers
     * the shades of all its instances into a category tree and keeps the top categories the
     * controller allows. It then adds a trailing category for shades without a category and
     * reshapes the tree. Search items are built from the target ids of all kept instances.
     */
    override fun itemsAsShades(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
        surfaceToFill: BigDecimal?,
        isSearchEnabled: Boolean
    ): Single<ChooserResults> {
        return controllerOp {
            // Without search, an empty search output is passed to fetchShades instead of the
            // services' shade search.
            val output = if (isSearchEnabled) {
                services.shadeSearch(chooserConfiguration.partLoadingInfo).simplifiedOutput()
            } else {
                ShadeSearch.ShadeSearchOutput.empty()
            }

            // Sections without instances are dropped before cache, so both zipped streams see the
            // same sequence.
            val locationDataObservable = Flowable.fromIterable(chooserConfiguration.sections)
                .filter { section -> section.instances.isNotEmpty() }
                .cache()
            val categoriesObservable = locationDataObservable.concatMap { section ->
                Flowable.fromCallable {
                    // These maps are fresh for each section, so categories and their items never
                    // mix between sections. A shade with several categories is added under each of
                    // them.
                    val allCategories = mutableMapOf<Long, ChooserCategoryData>()
                    val leafCategories = mutableMapOf<Long, ChooserCategoryData>()
                    val topCategories = mutableMapOf<Long, ChooserCategoryData>()
                    val withoutCategory = ChooserCategoryData()
                    section.instances.forEach { instance ->
                        shadeData().fetchShades(configuration, output, instance, surfaceToFill, FillMode.ALL).forEach { shade ->
                            if (shade.shadeCategories().isEmpty()) {
                                withoutCategory.addItem(PartChooserItem(section.sectionNumber, shade))
                            }
                            // processCategory returns the existing node for an id already seen, so
                            // a category shared by many shades collects all their items.
                            shade.shadeCategories().forEach { category ->
                                processCategory(
                                    category, false, allCategories, leafCategories, topCategories
                                ).addItem(PartChooserItem(section.sectionNumber, shade))
                            }
                        }
                    }
                    // Only the top categories go to the controller's availableCategories;
                    // sub-categories come along as children of the ones it keeps.
                    val categories = filterShades(topCategories).toMutableList()
                    if (withoutCategory.items.isNotEmpty()) {
                        categories.add(withoutCategory)
                    }
                    // The list is rewritten in place after the category for shades without a
                    // category has been appended.
                    cleanCategoryTree(categories)
                    categories
                }
            }

            // Same rule as for themes: when the configuration is not a room and themes without
            // price are hidden, sections with an empty category list are dropped.
            val isRoom = configuration.isRoom
                    || !ModelConfiguration.isThemeWithoutPriceHidden
            val filteredItems = locationDataObservable
                .zipWith(
                    categoriesObservable,
                    { section: ChooserSection, categories: MutableList<ChooserCategoryData> ->
                        ItemToConvert().also {
                            it.section = section
                            it.categories = categories
                        }
                    }
                )
                .toList()
                .flattenAsFlowable { result ->
                    result.filter { isRoom || it.categories.isNotEmpty() }
                }

            // Search items are built from the compatibility target ids of every instance of the
            // kept sections; the set removes duplicates.
            convertItems(chooserConfiguration, filteredItems) { partInstances ->
                searchItemsForShades(
                    configuration, chooserConfiguration.partLoadingInfo,
                    partInstances.map { it.compatibility().targetId }.toSet()
                )
            }.map { results -> results }
        } ?: Single.error(IllegalStateException("No controller available"))
    }

    /**
     * Gathers the items into ChooserResults. Each item becomes a ChooserSectionData whose root
     * category holds the item's categories as sub-categories, in stream order. The instances of
     * all sections are passed to searchProvider once, after default categories have been set on
     * the new sections.
     */
    private fun convertItems(
        chooserConfiguration: ChooserConfiguration,
        filteredItems: Flowable<ItemToConvert>,
        searchProvider: (List<PartInstance>) -> MutableList<Any>
    ): Single<ChooserResults> {
        return filteredItems.toList().map { items ->
            val partInstances = mutableListOf<PartInstance>()
            val sections = mutableListOf<ChooserSectionData>()
            items.forEach { item ->
                item.section?.let { partInstances.addAll(it.instances) }
                val content = ChooserCategoryData().also { root -> item.categories.forEach(root::addSubCategory) }
                sections.add(ChooserSectionData(chooserConfiguration, item.section, content))
            }
            // Default categories are set before the results are returned, so callers see them
            // filled whenever the option is on.
            updateDefaultShadeCategoryOfSections(chooserConfiguration, sections)
            ChooserResults(sections, searchProvider(partInstances))
        }
    }

    /**
     * Sets each section header's photo to the photo of the part selected in that section. Items
     * are keyed by section number, so when two selected items share a section, the last one wins.
     */
    override fun fillSectionsWithSelectedPartPhoto(
        configuration: Configuration,
        selectedParts: Collection<PartChooserItem>,
        sections: List<ChooserSectionData>
    ) {
        val partsBySection = LinkedHashMap<Int, BasePart<*>>()
        for (selectedItem in selectedParts) {
            partsBySection[selectedItem.sectionNumber()] = selectedItem.part()
        }
        for (section in sections) {
            val displayItem = section.sectionHeader
            if (displayItem != null) {
                // A section without a selected part gets a null photo.
                val part = partsBySection[displayItem.sectionNumber()]
                displayItem.setPhoto(part?.photo())
            }
        }
    }

    /**
     * Returns the categories in the section's tree that hold that section's selected shades,
     * parents included. When no precomputed shades are given, they are looked up on the first
     * configuration of the loading info. Without a section, configuration ids or a found
     * configuration, the result is empty.
     */
    override fun selectedShadeCategories(
        precomputedSelectedShades: List<PartChooserItem>?,
        section: ChooserSectionData
    ): List<ChooserCategoryData> {
        val chooserSection = section.section ?: return emptyList()
        val categories = mutableListOf<ChooserCategoryData>()
        var shades = precomputedSelectedShades
        if (shades == null) {
            val configurationIds = section.chooserConfiguration.partLoadingInfo.configurationInstanceIds
            if (configurationIds.isEmpty()) {
                return emptyList()
            }
            val configuration = controllerOp {
                services.configurations.find(configurationIds[0])
            } ?: return emptyList()
            // Only this section's data is passed, so the matching items come from it.
            shades = selectedShades(section.chooserConfiguration, configuration, listOf(section))
        }

        val sectionShades = shades.filter { it.sectionNumber() == chooserSection.sectionNumber }
        // Categories are looked up in the section's tree by id, in the set's insertion order. An
        // id missing from the tree, such as the -2 marker, adds nothing.
        allCategoriesOf(sectionShades, true)[chooserSection.sectionNumber]?.forEach { categoryId ->
            section.content.findById(categoryId)?.let { categories.add(it) }
        }
        return categories
    }

    /**
     * Maps each section number to the category ids of its selected shades, in first-seen order;
     * items that are not shade parts are skipped. With includeParents, every ancestor of each
     * category is added too. Example: a shade in section 1 with category 7, whose parent is 3,
     * gives {1: [7, 3]}, or {1: [7]} without parents.
     */
    private fun allCategoriesOf(items: List<PartChooserItem>, includeParents: Boolean):
            Map<Int, Set<Long>> {
        val categoriesBySection = LinkedHashMap<Int, MutableSet<Long>>()
        for (item in items) {
            if (item.type() == PartChooserItem.PartChooserItemType.PART_ITEM
                    && item.part().partType() == ModelType.shade) {
                val categoryIds = categoriesBySection.getOrPut(item.sectionNumber()) { LinkedHashSet() }
                val shade = item.part() as Shade
                if (shade.shadeCategories().isEmpty()) {
                    // Marks a shade without any category
                    categoryIds.add(-2L)
                    continue
                }
                for (category in shade.shadeCategories()) {
                    categoryIds.add(category.id())
                    if (includeParents) {
                        var parent = category.parent()
                        while (parent != null) {
                            categoryIds.add(parent.id())
                            parent = parent.parent()
                        }
                    }
                }
            }
        }
        return categoriesBySection
    }

    /**
     * Returns the tree node for shadeCategory, creating it and any missing ancestors on first
     * sight. Every node goes into allCategories, nodes reached directly from a shade into
     * leafCategories, and root nodes into topCategories; each new node is hung under its parent's
     * node. Example: for C with parent P, the first call makes C and P, adds C under P, marks C as
     * leaf and P as top; a second call for C returns the same node.
     */
    private fun processCategory(
        shadeCategory: ShadeCategory,
        isParent: Boolean,
        allCategories: MutableMap<Long, ChooserCategoryData>,
        leafCategories: MutableMap<Long, ChooserCategoryData>,
        topCategories: MutableMap<Long, ChooserCategoryData>
    ): ChooserCategoryData {
        // A category first met as a parent stays out of leafCategories even if a shade names it
        // later, because this return comes first.
        allCategories[shadeCategory.id()]?.let { return it }

        val category = ChooserCategoryData(shadeCategory)
        allCategories[shadeCategory.id()] = category
        if (!isParent) {
            leafCategories[shadeCategory.id()] = category
        }
        val parent = shadeCategory.parent()
        if (parent != null) {
            processCategory(parent, true, allCategories, leafCategories, topCategories)
                .addSubCategory(category)
        } else {
            topCategories[shadeCategory.id()] = category
        }
        return category
    }

    private fun filterShades(input: MutableMap<Long, ChooserCategoryData>): Collection<ChooserCategoryData> {
        // The controller decides which top categories to show; with no controller, none are kept.
        return controllerOp {
            this.availableCategories(input)
        } ?: emptyList()
    }

    override fun updateDefaultShadeCategoryOf(section: ChooserSectionData) {
        updateDefaultShadeCategoryOfSections(section.chooserConfiguration, listOf(section))
    }

    /**
     * Sets defaultCategory on each section when the enableDefaultShadeCategory option is on.
     * Candidate ids come from the categories of the current selection on the first configuration,
     * by section, or else from the furniture's default shade category. The first id found in the
     * section's tree wins, and a section with no match gets null.
     */
    internal fun updateDefaultShadeCategoryOfSections(
        chooserConfiguration: ChooserConfiguration,
        sections: List<ChooserSectionData>
    ) {
        if (!DataLayer.AppContext.settings().options().enableDefaultShadeCategory) {
            return
        }

        val configurationIds = chooserConfiguration.partLoadingInfo.configurationInstanceIds
        val configuration: Configuration? = if (configurationIds.isNotEmpty()) {
            controllerOp { services.configurations.find(configurationIds[0]) }
        } else {
            null
        }
        val selectedCategories = if (configuration != null) {
            // Accessories and themes are matched too, but only shade parts yield category ids in
            // allCategoriesOf, so for those types every section falls back to the furniture
            // default.
            val selectedItems = when (chooserConfiguration.configurationType) {
                ConfigurationType.ACCESSORIES ->
                    selectedAccessories(chooserConfiguration, configuration, emptyList())
                ConfigurationType.SHADES ->
                    selectedShades(chooserConfiguration, configuration, sections)
                ConfigurationType.THEMES ->
                    selectedThemes(emptyList())
                else -> throw IllegalArgumentException(
                    "Unsupported configuration type : ${chooserConfiguration.configurationType}"
                )
            }
            // Only direct category ids are taken, without parents, so the default points at the
            // category the selected shade is listed under.
            allCategoriesOf(selectedItems, false)
        } else {
            null
        }

        for (section in sections) {
            val chooserSection = section.section
            var category: ChooserCategoryData? = null
            if (chooserSection != null) {
                var categoryIds: Set<Long>? = selectedCategories?.get(chooserSection.sectionNumber)
                // The furniture default is used only for sections that have no entry among the
                // selected categories.
                if (categoryIds == null && configuration != null) {
                    val defaultCategoryId = configuration.furniture()?.defaultShadeCategoryId()
                    if (defaultCategoryId != null) {
                        categoryIds = setOf(defaultCategoryId)
                    }
                }
                if (categoryIds != null) {
                    // Ids are tried in insertion order, and the first one present in the tree is
                    // used. Example: ids [9, 4], where only 4 exists in the tree, select 4.
                    for (categoryId in categoryIds) {
                        category = section.content.findById(categoryId)
                        if (category != null) {
                            break
                        }
                    }
                }
            }
            // Assigned for every section, so an earlier default is always replaced, by null when
            // nothing matches.
            section.defaultCategory = category
        }
    }

    /** The configurator's screens, which show what the helper applies. */
    val view = ScreensView()

    /** The configurator's screens, as the helper reaches them through its controller. */
    inner class ScreensView {
        /** Brings the screens up to date with the project shown, on the UI thread. */
        fun refresh() = controllerUIOp { refreshScreens() }
    }

    /**
     * Selects [accessory], a part of the configuration [configInstanceId]: that configuration
     * becomes the selection and the screens offer the accessory's shades, at once when [openShades].
     */
    fun selectPart(configInstanceId: Long, accessory: Accessory, openShades: Boolean) {
        // The configuration is selected before accessoryChosen runs, within the same controller
        // call.
        controllerOp {
            selection.select(listOf(configInstanceId), true)
            accessoryChosen(accessory, false, openShades)
        }
    }

    /** Parts the helper and its preload delegate from their controller. */
    fun reset() {
        // Both references are cleared together, in the same way that bindWithController sets them
        // together.
        this.controller = null
        this.preloadImplementation.controller = null
    }

    override fun rotateShade(sectionData: ChooserSectionData,
                             configInstanceId: Long,
                             decrement: Boolean,
                             applyEverywhere: Boolean?) {
        // Rotation applies only to shade sections; accessory and theme sections return without
        // touching the controller.
        if (sectionData.chooserConfiguration.configurationType != ConfigurationType.SHADES) {
            return
        }

        controllerOp {
            this.rotateShadeOf(sectionData, configInstanceId, decrement, applyEverywhere)
        }
    }

    fun searchItemsForShades(configuration: Configuration,
                             partLoadingInfo: PartLoadingInfo,
                             shadeIds: Set<Long>): MutableList<Any> {
        // The controller's search items are copied into a new list; if the block does not run, the
        // list stays empty.
        val shadeIdsList = ArrayList<Any>()
        controllerOp {
            shadeIdsList.addAll(this.shadeSearchItems(configuration, partLoadingInfo, shadeIds))
        }
        return shadeIdsList
    }

    override fun itemCountAsThemes(chooserConfiguration: ChooserConfiguration):
            Single<Long> {
        // Without a controller the Single fails, rather than giving 0 as itemCountAsShades does.
        return controllerOp {
            this.countThemes(chooserConfiguration)
        } ?: Single.error(IllegalStateException("Controller not available"))
    }

    /**
     * Collapses chains of single sub-categories in place. At the head it keeps one root: the first
     * category if it is a top category, otherwise a fresh copy of the deepest category reached
     * through single-child links, or an empty category when the list is empty. It then recurses
     * into the root's children. Below the head, each category with exactly one child takes the
     * content of the last node of its single-child chain; for example, A with child B with child
     * C, where C has two children, makes A take C's content.
     */
    internal fun cleanCategoryTree(categories: MutableList<ChooserCategoryData>, isTreeHead: Boolean = true) {
        if (isTreeHead) {
            // If this is the head of the tree, we need to remove non used head categories
            var currentCategory = categories.firstOrNull()
            if (currentCategory != null) {
                // A top category is kept as it is, even with a single child.
                if (!currentCategory.isTopCategory) {
                    var cleaned = false
                    while (!cleaned) {
                        if (currentCategory!!.hasSubCategories()
                                && currentCategory.subCategories.size == 1) {
                            currentCategory = currentCategory.subCategories.firstOrNull()
                        } else {
                            cleaned = true
                        }
                    }

                    // OK, we found the good category. Create a like named one on the top of the list
                    val newCategory = ChooserCategoryData()
                    newCategory.copyContentFrom(currentCategory!!)
                    currentCategory = newCategory
                }
            } else {
                currentCategory = ChooserCategoryData()
            }

            // add the category to the list
            categories.clear()
            categories.add(currentCategory)

            // Process sub categories
            if (currentCategory.hasSubCategories()) {
                cleanCategoryTree(currentCategory.subCategories, false)
            }
        } else {
            // Not in the head case, iterate and process all categories
            for (category in categories) {
                // If non sub category, just continue
                if (!category.hasSubCategories()) {
                    continue
                }

                // Skip the chain of single sub categories
                var currentSubCategory = if (category.subCategories.size == 1) category.subCategories.firstOrNull() else null
                while (currentSubCategory != null && currentSubCategory.subCategories.size == 1) {
                    currentSubCategory = currentSubCategory.subCategories.firstOrNull()
                }

                // Copy the data
                if (currentSubCategory != null) {
                    category.copyContentFrom(currentSubCategory)
                }

                // Go deeper ....
                if (category.hasSubCategories()) {
                    cleanCategoryTree(category.subCategories, false)
                }
            }
        }
    }

    /**
     * The categories of a section of the accessories chooser: one category holding the accessories
     * that the section's locations take. Every section but the first leads with the "none" item.
     */
    private fun accessoryCategories(configuration: Configuration, section: ChooserSection): MutableList<ChooserCategoryData> {
        val category = ChooserCategoryData()
        // The accessories of all the section's instances are joined into one list, and duplicates
        // are kept.
        val accessories = section.instances.flatMap { instance ->
            DataLayers.accessories().accessoriesFor(configuration, instance.location(), instance.compatibility(), FillMode.ALL)
        }
        // The item without a part is added only when the section has accessories, so an empty
        // section yields an empty list rather than a category holding just that item.
        if (accessories.isNotEmpty() && section.sectionNumber != 0) {
            category.addItem(PartChooserItem(section.sectionNumber))
        }
        accessories.forEach { category.addItem(PartChooserItem(section.sectionNumber, it)) }
        // An empty list gives the section no categories, but convertItems still turns it into
        // section data.
        return if (category.items.isEmpty()) mutableListOf() else mutableListOf(category)
    }

    /**
     * The cast relies on the SHADES data layer being a ShadeDataLayer; any other type throws
     * ClassCastException.
     */
    private fun shadeData(): ShadeDataLayer = DataLayer.AppContext.of(DataLayer.DataLayerType.SHADES) as ShadeDataLayer

    /**
     * These overloads pass no section data, so selections are built as new items rather than
     * matched against existing sections.
     */
    override fun selectedThemes(): List<PartChooserItem> = selectedThemes(emptyList())

    override fun selectedAccessories(chooserConfiguration: ChooserConfiguration, configuration: Configuration): List<PartChooserItem> =
        selectedAccessories(chooserConfiguration, configuration, emptyList())

    override fun selectedShades(chooserConfiguration: ChooserConfiguration, configuration: Configuration): List<PartChooserItem> =
        selectedShades(chooserConfiguration, configuration, emptyList())

    /**
     * Sets the shade search of [loadingInfo]: the tags picked, by group position, the text, and the
     * section and category it applies to.
     */
    override fun updateSearchState(
        loadingInfo: PartLoadingInfo,
        searchtags: Map<Long, List<Long>>?,
        searchString: String?,
        sectionNumber: Long?,
        categoryId: Long?
    ) {
        controllerOp {
            val search = services.shadeSearch(loadingInfo)
            // Group keys are narrowed from Long to Int, and the tag lists become sets, which drops
            // duplicates.
            searchtags?.forEach { (group, tagIds) -> search.setSelectedTagIdsForGroup(group.toInt(), tagIds.toSet()) }
            searchString?.let { search.text = it }
            // The section is always overwritten, with null when sectionNumber is null, while null
            // tags, text or category leave the earlier values as they were.
            search.section = sectionNumber?.toInt()
            // The single category id is passed as both lists of setCategories.
            categoryId?.let { search.setCategories(listOf(it), listOf(it)) }
        }
    }

    /**
     * Carries one section and its categories from the stream steps to convertItems; a null section
     * gives section data with no section.
     */
    class ItemToConvert {
        var section: ChooserSection? = null
        var categories: MutableList<ChooserCategoryData> = ArrayList()
    }
}
