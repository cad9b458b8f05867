package com.talrerel.osmose.core.model.objects.runtime

import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.RawLocationConverter
import com.talrerel.osmose.core.model.objects.runtime.price.ConfigurationPrices
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.PredefinedProject
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Structure
import com.talrerel.osmose.core.model.objects.server.Theme
import java.util.concurrent.atomic.AtomicLong

/**
 * A furniture as the user configures it: its structure, the accessories and shades displayed on
 * it (each at its [PartInstance]), and the themes it has loaded.
 */
class Configuration private constructor(
    /** Id of the stored configuration, -1 while it is not stored. */
    var id: Long,
    private val creationDate: java.util.Date?,
    private val instanceId: Long,
) {
    private var furniture: Furniture? = null
    private var structure: Structure? = null
    private val accessories: MutableMap<PartInstance, Accessory> = LinkedHashMap()
    private val shades: MutableMap<PartInstance, Shade> = LinkedHashMap()
    private var themeInstance = ThemeInstance<Theme>()
    private var assemblyThemeInstance = ThemeInstance<AssemblyTheme>()
    private val prices = ConfigurationPrices(this)
    private var transformations: Transformations? = null
    private var parametricInformation: ParametricInformation? = null
    private var predefinedProject: PredefinedProject? = null
    private val instanceStates: MutableMap<Long, InstanceState> = HashMap()

    /** The furniture of the predefined project this configuration was made from, or null. */
    var predefinedProjectOrigin: Furniture? = null

    /** Builds the instances of the parts of this configuration from where they go. */
    @JvmField
    val convert = RawLocationConverter(this)

    /** A new configuration, not stored yet. */
    constructor() : this(-1L, null, NEXT_INSTANCE_ID.getAndIncrement())

    /** The stored configuration [id], created on [creationDate]. */
    constructor(id: Long, creationDate: java.util.Date?) :
        this(id, creationDate, NEXT_INSTANCE_ID.getAndIncrement())

    /** Id of this configuration among the configurations in memory; copies keep it. */
    fun instanceId(): Long = instanceId

    /** When the configuration was created, or null when unknown. */
    fun creationDate(): java.util.Date? = creationDate

    /** Whether a furniture is set. */
    fun hasFurniture(): Boolean = furniture != null

    /** The configured furniture; throws when none is set. */
    fun furniture(): Furniture = checkNotNull(furniture) { "Configuration $id has no furniture" }

    /** Whether the configured furniture belongs to a collection. */
    fun hasCollection(): Boolean = furniture?.collectionId != null

    /** The collection of the configured furniture, read from the catalogue cache, or null. */
    fun collection(): com.talrerel.osmose.core.model.objects.server.Collection? =
        furniture?.collectionId?.let { DataLayer.instance().cacheManager().collections().collection(it) }

    /** Sets the configured furniture. */
    fun setFurniture(furniture: Furniture?) {
        this.furniture = furniture
    }

    /** The catalogue of the configured furniture; throws when no furniture is set. */
    fun requireCatalog(): Catalog = furniture().catalog()

    /** The structure of the furniture, or null when not loaded. */
    fun structure(): Structure? = structure

    /** Sets the structure of the furniture. */
    fun setStructure(structure: Structure?) {
        this.structure = structure
    }

    /** Whether the configuration is a room. */
    val isRoom: Boolean
        get() = structure?.isRoom() == true

    /** The displayed accessories, by instance. */
    fun accessories(): Map<PartInstance, Accessory> = accessories

    /** The displayed shades, by instance. */
    fun shades(): Map<PartInstance, Shade> = shades

    /** The dressing theme loaded in the configuration. */
    fun themeInstance(): ThemeInstance<Theme> = themeInstance

    /** The assembly theme loaded in the configuration. */
    fun assemblyThemeInstance(): ThemeInstance<AssemblyTheme> = assemblyThemeInstance

    /** Places the configuration with [transformations]. */
    fun setTransformations(transformations: Transformations?) {
        this.transformations = transformations
    }

    /** Sets the dimensions chosen for a parametric furniture, or null for none. */
    fun setParametricInformation(parametricInformation: ParametricInformation?) {
        this.parametricInformation = parametricInformation
    }

    /**
     * How the shades put on the modifiable of instance id [parentId] are shown (-1 for the
     * structure); created on first use.
     */
    fun instanceState(parentId: Long): InstanceState = instanceStates.getOrPut(parentId) { InstanceState() }

    /** The predefined project the configuration opens, or null. */
    fun predefinedProject(): PredefinedProject? = predefinedProject

    /** Sets the predefined project the configuration opens, or null for none. */
    fun setPredefinedProject(project: PredefinedProject?) {
        predefinedProject = project
    }

    /** Prices of the configuration. */
    fun prices(): ConfigurationPrices = prices

    /**
     * Displays [part] at its instance, in place of the part displayed there. Returns the part
     * replaced, if any; a null part changes nothing.
     */
    fun storeDisplayedPart(part: BasePart<*>?): List<BasePart<*>> {
        val replaced: BasePart<*>? = when (part) {
            is Shade -> shades.put(part.relationship(), part)
            is Accessory -> accessories.put(part.relationship(), part)
            else -> null
        }
        return if (replaced != null && replaced !== part) listOf(replaced) else emptyList()
    }

    /** Whether [part] (same kind, same id) is displayed at its instance. */
    fun isBasePartInConfiguration(part: BasePart<*>): Boolean {
        val displayed: BasePart<*>? = when (part) {
            is Shade -> shades[part.relationship()]
            is Accessory -> accessories[part.relationship()]
            else -> null
        }
        return displayed != null && displayed.javaClass == part.javaClass && displayed.id() == part.id()
    }

    /** The shade displayed on zone [zoneId] of the parent [parentId], or null. */
    fun shadeOnParentAndZone(parentId: Long, zoneId: Long): Shade? =
        shades.values.firstOrNull {
            it.relationship().location().parentId == parentId &&
                it.relationship().compatibility().targetId == zoneId
        }

    /** The accessory displayed on location [locationId] of the parent [parentId], or null. */
    fun accessoryOnParentAndLocation(parentId: Long, locationId: Long): Accessory? =
        accessories.values.firstOrNull {
            it.relationship().location().parentId == parentId &&
                it.relationship().compatibility().targetId == locationId
        }

    /**
     * The accessories put on the modifiable of instance id [parentId] at one of [locations] (their
     * 3D keys); all those of the parent when [locations] is empty.
     */
    fun accessoriesOnLocation(parentId: Long, locations: List<PartInstance.PartTarget>): List<Accessory> =
        accessoriesOnParent(parentId).filter { accessory ->
            locations.isEmpty() || accessory.relationship().location().targets.orEmpty()
                .any { target -> locations.any { it.target == target.target } }
        }

    /** The accessory whose instance id is [instanceId], or null. */
    fun accessoryForInstanceId(instanceId: Long): Accessory? =
        accessories.values.firstOrNull { it.idAsParent() == instanceId }

    /**
     * Takes [part] out of the configuration, if it is displayed at its instance. Returns whether
     * it was.
     */
    fun removeDisplayedPart(part: BasePart<*>): Boolean = when (part) {
        is Shade -> shades.remove(part.relationship(), part)
        is Accessory -> accessories.remove(part.relationship(), part)
        else -> false
    }

    /**
     * The modifiable that parts name as parent with [instanceId]: the structure for
     * [Structure.ID_AS_PARENT] (unless [accessoriesOnly]), else the accessory of that instance
     * id, or null.
     */
    fun modifiableForInstanceId(instanceId: Long, accessoriesOnly: Boolean): Modifiable? {
        val structure = structure
        if (!accessoriesOnly && structure != null && instanceId == structure.idAsParent()) {
            return structure
        }
        return accessoryForInstanceId(instanceId)
    }

    /**
     * The target of kind [type] that [instance] sits on: the target of its compatibility on its
     * parent modifiable, or null.
     */
    fun targetForInstance(instance: PartInstance, type: ModifiableType): BaseTarget? =
        modifiableForInstanceId(instance.location().parentId, false)
            ?.targets<BaseTarget>(type)
            ?.get(instance.compatibility().targetId)

    /** Every modifiable of the configuration: the structure, if any, then the accessories. */
    fun allModifiables(): List<Modifiable> = listOfNotNull<Modifiable>(structure) + accessories.values

    /**
     * A copy to work on: same ids, furniture, structure and loaded themes, and its own maps of
     * displayed parts.
     */
    fun copy(): Configuration =
        Configuration(id, creationDate, instanceId).also { copy ->
            copy.furniture = furniture
            copy.structure = structure
            copy.parametricInformation = parametricInformation
            copy.accessories.putAll(accessories)
            copy.shades.putAll(shades)
            copy.themeInstance = themeInstance.copy()
            copy.assemblyThemeInstance = assemblyThemeInstance.copy()
        }

    /** Name of the configuration: the name of its furniture, or null without furniture. */
    fun name(): String? = furniture?.name()

    /** Whether dimensions are set for a parametric furniture. */
    fun hasParametricInformation(): Boolean = parametricInformation != null

    /** The dimensions chosen for a parametric furniture; throws when none are set. */
    fun parametricInformation(): ParametricInformation =
        checkNotNull(parametricInformation) { "Configuration $id has no parametric information" }

    /** Reference of the configuration: the reference of its furniture, or "" without furniture. */
    fun reference(): String = furniture?.reference() ?: ""

    /** Whether the configuration has a price to show, as the configurator shows it: its structure gives it one. */
    fun displayPrice(): Boolean = prices().total() != null

    /** Whether the price is shown: always with [force], else when a displayed part has a price. */
    fun displayPrice(force: Boolean): Boolean =
        force || accessories.values.any { it.hasPrice() } || shades.values.any { it.hasPrice() }

    /** The accessories put on the modifiable of instance id [parentId] (-1 for the structure). */
    fun accessoriesOnParent(parentId: Long): MutableList<Accessory> =
        accessories.values.filterTo(ArrayList()) { it.relationship().location().parentId == parentId }

    /** The shades put on the modifiable of instance id [parentId] (-1 for the structure). */
    fun shadesOnParent(parentId: Long): MutableList<Shade> =
        shades.values.filterTo(ArrayList()) { it.relationship().location().parentId == parentId }

    /**
     * Whether [other] configures the same furniture with the same structure, dimensions, and
     * parts (same kind and id) at the same instances.
     */
    fun isSimilarTo(other: Configuration): Boolean =
        furniture?.id() == other.furniture?.id() &&
            structure === other.structure &&
            parametricInformation == other.parametricInformation &&
            accessories.mapValues { it.value.id() } == other.accessories.mapValues { it.value.id() } &&
            shades.mapValues { it.value.id() } == other.shades.mapValues { it.value.id() }

    override fun toString(): String = "Configuration($id, instance $instanceId)"

    private companion object {
        val NEXT_INSTANCE_ID = AtomicLong(1L)
    }

    /** Whether the configuration can be shown in the scene: it has a furniture with a structure. */
    fun canBeDisplayed(): Boolean = furniture != null && structure != null

    /** Whether the furniture is configured in the app (in-app configuration) rather than on points of configuration. */
    fun useInAppConfig(): Boolean = furniture?.accessoryConfig()?.useNewSystem == true

    /**
     * Whether the user can configure the configuration: its accessories when [includeAccessories]
     * and the furniture's accessory configuration allows it, or its shades when [includeShades]
     * and its shade configuration allows it.
     */
    fun isConfigurable(includeAccessories: Boolean, includeShades: Boolean): Boolean {
        val furniture = furniture ?: return false
        return (includeAccessories && furniture.accessoryConfig().isConfigurable) ||
            (includeShades && furniture.shadeConfig().isConfigurable)
    }

    /** Whether the configuration can be bought: its furniture can be added to the cart. */
    val isAvailableForSale: Boolean
        get() = furniture?.canBeAddedToCart == true

    /** Whether the configuration's furniture is parametric: it is sized by the user. */
    val isParametric: Boolean
        get() = furniture?.isModular == true

    /** The catalog of the configuration's furniture, or null without furniture. */
    fun catalog(): Catalog? = furniture?.catalog()

    /** The targets of the configuration that the user can configure (zones, locations). */
    val targets: com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurationTargets by lazy {
        com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurationTargets(this)
    }
}
