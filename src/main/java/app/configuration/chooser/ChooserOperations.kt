package app.configuration.chooser

import app.configuration.chooser.ConfiguratorChooser.ChooserCategoryData
import app.configuration.chooser.ConfiguratorChooser.ChooserConfiguration
import app.configuration.chooser.ConfiguratorChooser.ChooserSectionData
import app.configuration.chooser.ConfiguratorChooser.PartLoadingInfo
import app.configurator.toolbox.target.ConfigurationToolboxTarget
import app.data.access.Repositories
import app.datalayer.cache.DataLayers
import app.datalayer.cache.DressingThemeDataLayer
import app.datalayer.cache.ShadeDataLayer
import app.item.factory.DataLayer
import app.visualization.editing.SceneEditor
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.objects.server.Zone
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.ConcurrentHashMap

/*
 * What the part chooser's helper (ConfiguratorHelperImpl) asks of the configurator: the
 * configurations shown, the parts displayed on them, the shade searches, and the changes of parts
 * it makes, each one passed on to the 3D scene and to the screens.
 */

/** The configurator's data, as the part chooser reads it. */
val ConfiguratorControllerImpl.services: ChooserServices
    get() = ChooserServices(this)

/**
 * The configurations shown by [controller], the parts displayed on them and the shade searches of
 * the chooser.
 */
class ChooserServices(private val controller: ConfiguratorControllerImpl) {

    /** The configurations shown. */
    val configurations = Configurations()

    /** The configurations shown by the configurator. */
    inner class Configurations {
        /** Every configuration shown, in the project's order. */
        fun all(): List<Configuration> = controller.session.projectState.project.allConfigurations()

        /** The configuration shown whose instance id is [instanceId], or null. */
        fun find(instanceId: Long): Configuration? = all().firstOrNull { it.instanceId() == instanceId }
    }

    /**
     * The part of [type] displayed at [instance] (same parent, same target) in the configuration
     * [configurationInstanceId], or null; [displayedOnly] is always so, the scene holding only the
     * displayed parts.
     */
    @Suppress("UNUSED_PARAMETER")
    fun findPart(configurationInstanceId: Long, instance: PartInstance, type: ModelType, displayedOnly: Boolean): BasePart<*>? {
        val configuration = configurations.find(configurationInstanceId) ?: return null
        val parentId = instance.location().parentId
        val targetId = instance.compatibility().targetId
        return when (type) {
            ModelType.shade -> configuration.shadeOnParentAndZone(parentId, targetId)
            ModelType.accessory -> configuration.accessoryOnParentAndLocation(parentId, targetId)
            else -> null
        }
    }

    /** The shade search of the chooser loaded with [info]; a new one the first time. */
    fun shadeSearch(info: PartLoadingInfo): ShadeSearch = searches.getOrPut(info) { ShadeSearch() }

    private companion object {
        /** The shade searches, by the loading info of their chooser. */
        val searches: MutableMap<PartLoadingInfo, ShadeSearch> = ConcurrentHashMap()
    }
}

private fun shadeData(): ShadeDataLayer = DataLayer.AppContext.of(DataLayer.DataLayerType.SHADES) as ShadeDataLayer

/** The scene's key of the zone that [shade] covers: its first configuration key, else its name. */
private fun sceneZoneOf(configuration: Configuration, shade: Shade): String {
    val zone = configuration.targetForInstance(shade.relationship(), ModifiableType.SHADES)
    return zone?.configTargets(configuration, null)?.firstOrNull() ?: zone?.name(configuration, null) ?: shade.name()
}

/** The scene's anchor of the location [instance]: its 3D key. */
private fun sceneAnchorOf(instance: PartInstance): String =
    instance.location().targets?.firstOrNull()?.target ?: instance.compatibility().targetId.toString()

/** Displays [shade] at its instance in [configuration] and in the scene. */
private fun showShade(configuration: Configuration, shade: Shade) {
    configuration.storeDisplayedPart(shade)
    SceneEditor.applyShade(configuration.instanceId(), sceneZoneOf(configuration, shade), shade.name())
}

/**
 * Applies [item] to the configuration [configInstanceId]: an accessory goes on each of
 * [instances] (the locations it overrides, [targetIds]); a shade goes on its zone, and with
 * [applyEverywhere] on that zone of every configuration shown; a theme puts its shades on the
 * zones it links. The screens then show the new state and price.
 */
@Suppress("UNUSED_PARAMETER")
fun ConfiguratorControllerImpl.applyItem(
    configInstanceId: Long,
    item: PartChooserItem,
    targetIds: List<Long>,
    instances: List<PartInstance>,
    applyEverywhere: Boolean?
) {
    val configuration = services.configurations.find(configInstanceId) ?: return
    when (item.type()) {
        PartChooserItem.PartChooserItemType.PART_ITEM -> when (val part = item.part()) {
            is Accessory -> for (instance in instances) {
                val copy = part.copyWithoutRuntimeInfo(instance).also { it.copyRuntimeInfo(part) }
                DataLayers.accessories().prepareAccessories(listOf(copy), configuration.requireCatalog())
                configuration.storeDisplayedPart(copy)
                SceneEditor.addToScene(configInstanceId, sceneAnchorOf(instance), copy.name())
            }
            is Shade -> {
                showShade(configuration, part)
                if (applyEverywhere == true) {
                    val zoneId = part.relationship().compatibility().targetId
                    for (other in services.configurations.all()) {
                        if (other === configuration) continue
                        for (modifiable in other.allModifiables()) {
                            val zone = modifiable.targets<Zone>(ModifiableType.SHADES)[zoneId] ?: continue
                            val instance = other.convert.partInstanceFor(modifiable, zone)
                            showShade(other, part.copyWithoutRuntimeInfo(instance).also { it.copyRuntimeInfo(part) })
                        }
                    }
                }
            }
            else -> throw IllegalArgumentException("Unsupported part ${part.partType()}")
        }
        PartChooserItem.PartChooserItemType.THEME_ITEM -> applyTheme(configuration, item.theme())
        else -> throw IllegalArgumentException("Unsupported item type ${item.type()}")
    }
    runOnUi { refreshScreens() }
}

/** Loads [theme] in [configuration]: each shade it links goes on its zone, on every modifiable holding it. */
private fun applyTheme(configuration: Configuration, theme: Theme) {
    configuration.themeInstance().loadFrom(theme)
    for (link in theme.links()) {
        for (modifiable in configuration.allModifiables()) {
            val zone = modifiable.targets<Zone>(ModifiableType.SHADES)[link.targetId()] ?: continue
            val instance = configuration.convert.partInstanceFor(modifiable, zone)
            shadeData().findShade(configuration, shadeId = link.itemId(), instance = instance, surfaceToFill = modifiable.surface())
                ?.let { showShade(configuration, it) }
        }
    }
}

/**
 * Takes the part of [item] off its configuration, and off the scene (an accessory from its anchor,
 * a shade from its zone); the screens then show the new state and price.
 */
fun ConfiguratorControllerImpl.unloadPart(item: PartChooserItem) {
    if (item.type() != PartChooserItem.PartChooserItemType.PART_ITEM) return
    val part = item.part()
    val configuration = part.configuration()
    val instance = part.relationship()
    val displayed = services.findPart(configuration.instanceId(), instance, part.partType(), true) ?: return
    configuration.removeDisplayedPart(displayed)
    if (displayed is Accessory) {
        SceneEditor.removeFromScene(
            sceneAnchorOf(displayed.relationship()), configuration.instanceId(), instance.location().parentId, false,
            object : SceneEditor.RemovalListener { override fun onRemoved() = Unit },
            object : SceneEditor.ErrorListener { override fun onError(throwable: Exception) = Unit },
        )
    } else if (displayed is Shade) {
        SceneEditor.removeShade(configuration.instanceId(), sceneZoneOf(configuration, displayed))
    }
    runOnUi { refreshScreens() }
}

/** The chooser's selection changed: the screens show the new state and price. */
fun ConfiguratorControllerImpl.refreshSelection() {
    runOnUi { refreshScreens() }
}

/** The targets of the configuration [configurationInstanceId] that [targetType] configures. */
fun ConfiguratorControllerImpl.loadConfigurableTargets(
    configurationInstanceId: Long,
    targetType: ConfigurationToolboxTarget.ConfigToolboxTargetType
): Single<List<ConfigurableTarget<*>>> = Single.fromCallable {
    val configuration = requireNotNull(services.configurations.find(configurationInstanceId)) {
        "No configuration of instance id $configurationInstanceId"
    }
    configuration.targets.allOverridableTargets(targetType.includeAccessories, targetType.includeShades)
}

/** How many shades the sections of [chooserConfiguration] list with its current search. */
fun ConfiguratorControllerImpl.countShades(chooserConfiguration: ChooserConfiguration, configuration: Configuration): Single<Long> {
    val search = services.shadeSearch(chooserConfiguration.partLoadingInfo).simplifiedOutput()
    return Flowable.fromIterable(chooserConfiguration.sections.flatMap { it.instances })
        .concatMapSingle { shadeData().countShades(configuration, search, it) }
        .reduce(0L) { sum, count -> sum + count }
}

/** How many themes the first configuration shown offers with the current search. */
fun ConfiguratorControllerImpl.countThemes(chooserConfiguration: ChooserConfiguration): Single<Long> {
    val configuration = services.configurations.all().firstOrNull() ?: return Single.just(0L)
    val search = services.shadeSearch(chooserConfiguration.partLoadingInfo).simplifiedOutput()
    return (DataLayer.AppContext.of(DataLayer.DataLayerType.DRESSING_THEMES) as DressingThemeDataLayer)
        .getThemeCount(configuration, search)
}

/** The shade categories that the chooser shows among [categories]: all of them. */
fun ConfiguratorControllerImpl.availableCategories(categories: MutableMap<Long, ChooserCategoryData>): Collection<ChooserCategoryData> =
    categories.values.toList()

/**
 * Turns the shades of the section [sectionData] in the configuration [configInstanceId], as
 * [ShadeRotationHandler] does: by the zone's step (back with [decrement]), or the parent between
 * turned and not.
 */
fun ConfiguratorControllerImpl.rotateShadeOf(
    sectionData: ChooserSectionData,
    configInstanceId: Long,
    decrement: Boolean,
    applyEverywhere: Boolean?
) {
    ShadeRotationHandler(sectionData, configInstanceId, decrement, applyEverywhere).invoke(this)
}

/**
 * Told of the turns of [ShadeRotationHandler]: the scene turns the shades on the zones turned (a
 * parent turned as a whole is not drawn by the scene), and the screens show the configurations
 * changed.
 */
object ChooserStateListener : AppContext.StateListener {
    override fun onRotationChanged(configuration: Configuration, zones: List<text.Pair<out String?, Long>>, rotation: Float) {
        for (shade in configuration.shades().values) {
            val location = shade.relationship().location()
            if (zones.any { it.second == location.parentId && it.first in location.targetsFor3D }) {
                SceneEditor.rotateShade(configuration.instanceId(), sceneZoneOf(configuration, shade), rotation)
            }
        }
    }

    override fun onStateChanged(changed: List<Configuration>, recompute3DNeeded: Boolean, recomputeViewsNeeded: Boolean) {
        if (recompute3DNeeded || recomputeViewsNeeded) ConfiguratorControllerImpl.instance.run { runOnUi { refreshScreens() } }
    }
}

/**
 * The search items of the chooser loaded with [info]: the tags of the shades offered on the zones
 * [shadeIds] (their targets), then the text field.
 */
fun ConfiguratorControllerImpl.shadeSearchItems(configuration: Configuration, info: PartLoadingInfo, shadeIds: Set<Long>): List<Any> {
    val items = ArrayList<Any>()
    SearchItemsBuilder(configuration, Repositories.tags().shadeTagIds(shadeIds), info, items).invoke(helper)
    return items
}

/**
 * Reads from the catalogue cache the shades of [shadeIds] that the zones of [configuration]'s parts
 * of [target] take (its structure, its accessories, or all its parts).
 */
@Suppress("UnusedReceiverParameter")
fun ConfiguratorControllerImpl.loadParts(configuration: Configuration, target: PartLoadingInfo.Target, shadeIds: Collection<Long>): List<Shade> {
    val modifiables = when (target) {
        PartLoadingInfo.Target.STRUCTURE -> listOfNotNull(configuration.structure())
        PartLoadingInfo.Target.ACCESSORY -> configuration.allModifiables().filterIsInstance<Accessory>()
        PartLoadingInfo.Target.CONFIGURATION -> configuration.allModifiables()
    }
    val instances = modifiables.flatMap { modifiable ->
        modifiable.targets<Zone>(ModifiableType.SHADES).values.map { configuration.convert.partInstanceFor(modifiable, it) }
    }
    return shadeIds.mapNotNull { id ->
        instances.firstNotNullOfOrNull { shadeData().findShade(configuration, shadeId = id, instance = it, surfaceToFill = null) }
    }
}

/** The target whose parts the chooser loaded with [info] loads: the one [info] names. */
@Suppress("UnusedReceiverParameter", "UNUSED_PARAMETER")
fun ConfiguratorControllerImpl.targetFor(info: PartLoadingInfo, configuration: Configuration, shadeIds: Collection<Long>): PartLoadingInfo.Target =
    info.target

/** Whether the shades chosen in the part chooser go on every configuration, by configuration and parent. */
val ConfiguratorControllerImpl.applyEverywhere: ApplyEverywhere
    get() = ApplyEverywhere

/** The "apply everywhere" toggles of the part chooser, by configuration instance and parent. */
object ApplyEverywhere {
    private val applied: MutableMap<Pair<Long, Long>, Boolean> = ConcurrentHashMap()

    /** Whether the toggle of [parentId] in the configuration [instanceId] is on. */
    fun isAppliedEverywhere(instanceId: Long, parentId: Long): Boolean = applied[instanceId to parentId] == true

    /** Turns the toggle of [parentId] in the configuration [instanceId] on or off. */
    fun setAppliedEverywhere(instanceId: Long, parentId: Long, isApplied: Boolean) {
        applied[instanceId to parentId] = isApplied
    }
}

/** Rotates the shade of [section] in the configuration [instanceId], by one step up if [increment], else down. */
fun ConfiguratorControllerImpl.rotate(instanceId: Long, section: ChooserSectionData, increment: Boolean) {
    helper.rotateShade(section, instanceId, !increment, null)
}

/** The configurable target the part chooser shows, chosen in its list of targets. */
val ConfiguratorControllerImpl.targets: TargetSelection
    get() = TargetSelection

/** The configurable target chosen in the part chooser's list of targets. */
object TargetSelection {
    /** The target chosen, or null. */
    @Volatile
    var selected: ConfigurableTarget<*>? = null
        private set

    /** Chooses [target]: the chooser of its shades or accessories opens. */
    fun select(target: ConfigurableTarget<*>) {
        selected = target
        ConfiguratorControllerImpl.instance.ui.onConfigurableTargetSelected(target)
    }
}
