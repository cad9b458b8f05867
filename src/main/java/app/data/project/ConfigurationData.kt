/*
 * Builds, restores and enumerates furniture configurations from stored tables and data-layer
 * caches. loadConfigurationById reads one saved row and hands its ids to fillConfiguration, which
 * attaches furniture, structure, themes, accessories and shades in place.
 * createDefaultConfiguration builds a fresh configuration, and loadConfiguration and its Flowable
 * variant wrap it. createDefaultConfiguration (outside its design-version branch) and the script
 * generator pass their results to prefetchConfigurations, which fills the collected furniture,
 * structures, accessories and shades in bulk against one catalog. ConfigurationScripts holds
 * per-run filter settings and recursively combines accessory and shade choices into copies of a
 * starting configuration, emitting them on a computation-thread Flowable.
 */
package app.data.project

import app.cache.table.AssemblyThemeCache as AssemblyThemeQueries
import app.item.factory.BaseDataLayer
import app.item.factory.DataLayer
import app.datalayer.cache.DataLayers
import app.database.cart.StorageManager
import app.datalayer.cache.DressingThemeDataLayer
import app.datalayer.cache.StructureCache
import database.Databases
import app.cache.provider.runtime.ConfigurationProvider
import app.datalayer.cache.AssemblyThemeCache as AssemblyThemeData
import app.datalayer.common.registry.DataProviderRegistry
import app.item.factory.DateFormatter
import app.datalayer.fill.FillMode
import app.datalayer.exceptions.MissingDataException
import text.Pair
import text.function.Func1
import text.function.Func2
import com.badlogic.gdx.math.Quaternion
import com.talrerel.osmose.core.model.objects.runtime.Transformations
import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.InstanceState
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.ConfigurationConverter
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.PredefinedProject
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Structure
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.objects.server.Zone
import com.talrerel.osmose.core.model.utils.parts.PartsUtils
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.sql.SQLDataException
import java.text.ParseException
import kotlin.math.abs

/**
 * Data-layer facade with no fields of its own. Its methods reach shared caches through DataLayers,
 * DataLayer.AppContext and the database singleton, and the constructor argument only goes to
 * BaseDataLayer.
 */
class ConfigurationData(
    dataLayer: DataLayer,
) : BaseDataLayer(dataLayer) {
    /**
     * Each call returns a new ConfigurationScripts with its own filter state and initialization
     * flag. Being an inner class, it calls this instance's loading and prefetch methods.
     */
    fun createScripts() = ConfigurationScripts()
    /**
     * Resolved on every call. The storage is cast to StorageManager, so any other storage type
     * throws ClassCastException here.
     */
    fun configurationProvider(): ConfigurationProvider = (Databases.instance.storage() as StorageManager).configurations()

    /**
     * Looks up the furniture and builds a new default configuration with no theme overrides.
     * offsetShades becomes createDefaultConfiguration's addDefaultParts and includeAllAccessories
     * becomes its allowDesignVersions. A null furniture from the lookup surfaces as
     * MissingDataException.
     */
    fun loadConfiguration(
        furnitureId: Long,
        parametricInformation: ParametricInformation?,
        offsetShades: Boolean,
        includeAllAccessories: Boolean,
    ): Configuration {
        return createDefaultConfiguration(
            DataLayers.furnitures().findFurniture(furnitureId),
            null,
            parametricInformation,
            offsetShades,
            includeAllAccessories,
        )
    }

    /**
     * Both flags are true, so default parts are added, and a furniture with a stored default
     * config id is read as that design version instead.
     */
    fun loadDefaultConfiguration(id: Long, parametricInfo: ParametricInformation?): Configuration {
        return loadConfiguration(id, parametricInfo, true, true)
    }

    /**
     * Wraps loadDefaultConfiguration in a single-item Flowable that loads on a computation thread
     * when first subscribed. cache() gives later subscribers the same configuration or error
     * without loading again. Any exception during loading goes through onError rather than being
     * thrown to the caller.
     */
    fun loadConfigurationFlowable(id: Long, parametricInfo: ParametricInformation?): Flowable<Configuration> {
        return Flowable.create<Configuration>(
            { flowableEmitter ->
                try {
                    // A subscriber that cancelled before the work started receives nothing, not
                    // even onComplete.
                    if (flowableEmitter.isCancelled) {
                        return@create
                    }

                    flowableEmitter.onNext(loadDefaultConfiguration(id, parametricInfo))
                    flowableEmitter.onComplete()
                } catch (e: Exception) {
                    flowableEmitter.onError(e)
                    return@create
                }
            },
            BackpressureStrategy.BUFFER,
        ).subscribeOn(Schedulers.computation()).cache()
    }

    /**
     * Fill an empty configuration.
     */
    fun fillConfiguration(
        config: Configuration,
        furnitureId: Long,
        predefinedProjectId: Long?,
        themeId: Long?,
        assemblyThemeId: Long?,
        woodId: Long?,
    ) {
        // Fills the configuration in place: furniture first, then, only when the furniture has a
        // structure id, the structure, the assembly theme, the stored accessories and the stored
        // shades, in that order. Shade rows look up their location through modifiableForInstanceId
        // after the accessories are stored. Without a structure id the configuration keeps only
        // its furniture and pending variant.
        config.setFurniture(DataLayers.furnitures().findFurniture(furnitureId))
        if (predefinedProjectId != null) {
            // The optional id is looked up as a furniture and kept as the origin that
            // prefetchConfigurations later fills along with the main furniture.
            config.predefinedProjectOrigin = DataLayers.furnitures().findFurniture(predefinedProjectId)
        }
        // Throws BrokenConfigurationException when furniture() is still null after the lookup.
        // loadConfigurationById catches it and returns null.
        val furniture = config.furniture()
            ?: throw BrokenConfigurationException("Cannot find furniture of configuration : " + config.id)

        // The wood id, which may be null, is set on the furniture before any cache is queried for
        // it.
        furniture.setPendingVariantId(woodId)
        val structureId = furniture.structureId
        if (structureId != null) {
            // Lookup and preparation use the same structures cache. listOfNotNull passes an empty
            // list to prepareStructures when the structure is not found.
            config.setStructure((DataLayer.AppContext.of(DataLayer.DataLayerType.STRUCTURES) as StructureCache).findStructure(structureId))
            (DataLayer.AppContext.of(DataLayer.DataLayerType.STRUCTURES) as StructureCache).prepareStructures(
                listOfNotNull(config.structure()),
                config.requireCatalog(),
            )

            // The stored id is used only if the accessory config is configurable and uses the new
            // system. Otherwise, or when the query finds no row, the cache's default theme is
            // taken. A null result leaves the assembly theme instance untouched.
            var assemblyTheme: AssemblyTheme? = null
            // The stored assembly theme is ignored when the furniture does not use the new accessory system.
            val selectedAssemblyThemeId =
                if (assemblyThemeId != null && (!furniture.accessoryConfig().isConfigurable || !furniture.accessoryConfig().useNewSystem)) {
                    null
                } else {
                    assemblyThemeId
                }

            if (selectedAssemblyThemeId != null) {
                val selectedThemeCache = (DataLayer.AppContext.of(DataLayer.DataLayerType.ASSEMBLY_THEMES) as AssemblyThemeData)
                val cache: AssemblyThemeQueries = selectedThemeCache.themeProvider() as AssemblyThemeQueries
                // A selected theme id requires an assembly id; a null one throws
                // NullPointerException here. Only the first row of the query result is extracted.
                val assemblyId = furniture.assemblyId()!!
                cache.resultFor(
                    selectedAssemblyThemeId,
                    assemblyId,
                    false,
                    config.requireCatalog().sorting().assemblyThemes,
                ).use { result ->
                    if (result.moveToNext()) {
                        assemblyTheme = selectedThemeCache.extractTheme(result, config, AssemblyTheme.AssemblyThemeTempData())
                    }
                }
            }
            if (assemblyTheme == null) {
                assemblyTheme = (DataLayer.AppContext.of(DataLayer.DataLayerType.ASSEMBLY_THEMES) as AssemblyThemeData).defaultTheme(config)
            }
            assemblyTheme?.let { theme ->
                config.assemblyThemeInstance().loadAtInitialization(theme)
            }

            // Load the stored accessories of the configuration
            configurationProvider().loadCachedConfiguration(config.id).use { cc ->
                val accessories = ArrayList<Accessory>()

                // Each row starts with the computed-for hash, accessory id and location id. A
                // location id of -2 marks a row with no part columns, so its seven transformation
                // floats start at column 3. Other rows carry four part columns, so their floats
                // start at column 7.
                while (cc.moveToNext()) {
                    var column = 0
                    val accessoryComputedFor = cc.getLong(column++)
                    val accessoryId = cc.getLong(column++)
                    val locationId = cc.getLong(column++)

                    // Rows with location -2 are resolved by accessory id alone. Other rows are
                    // recreated with a location, target and compatibility built from the row's
                    // part columns.
                    val accessory: Accessory? = if (locationId == -2L) {
                        DataLayers.accessories().findAccessory(config, accessoryId)
                    } else {
                        val partAssemblyId = cc.getLong(column++)
                        val partTarget = cc.getNullableString(column++)
                        val partContainerId = cc.getNullableLong(column++)
                        val partParentId = cc.getLong(column++)

                        // A furniture without an assembly id is treated as assembly 1 for both the
                        // hash and the compatibility.
                        val activeAssemblyId = furniture.assemblyId() ?: 1L
                        // A stored hash of 0 means none was recorded, so one is derived from the
                        // row. Any other value is kept as the instance id.
                        val hash =
                            if (accessoryComputedFor == 0L) {
                                computeHashcode(locationId, partTarget, partParentId, activeAssemblyId, partAssemblyId)
                            } else {
                                accessoryComputedFor
                            }

                        DataLayers.accessories().createAccessory(
                            config,
                            accessoryId,
                            instanceId = hash,
                            location = PartInstance.PartLocation(
                                partParentId,
                                locationId,
                                PartInstance.PartTarget.fromAsList(partTarget, partContainerId),
                            ),
                            compatibility = PartInstance.PartCompatibility(activeAssemblyId, partAssemblyId),
                        )
                    }

                    // The transformation columns follow the last column read for this row.
                    accessory?.let { a ->
                        val translation = Vector3(cc.getFloat(column++), cc.getFloat(column++), cc.getFloat(column++))
                        // Floats are read in column order. The rotation is stored w first, and
                        // rotationOf reorders it for Quaternion. When the accessory is null these
                        // columns are not read and the row is dropped.
                        val rotation = rotationOf(
                            cc.getFloat(column++),
                            cc.getFloat(column++),
                            cc.getFloat(column++),
                            cc.getFloat(column++),
                        )

                        a.setTransformations(Transformations(translation, rotation))

                        accessories.add(a)
                    }
                }

                // The whole list is prepared against the configuration's catalog in one call
                // before sorting. Rows that resolved to null never reached the list.
                DataLayers.accessories().prepareAccessories(accessories, config.requireCatalog())

                // We sort the accessories.
                PartsUtils.sortAccessories(accessories)

                // We apply the accessories inside the configuration in the sorted order.
                for (a in accessories) {
                    // The parent is looked up among the parts stored so far. An accessory is
                    // applied only if its parent is already in the configuration when its turn in
                    // the sorted order comes; otherwise it is skipped without error.
                    val parent: Modifiable? =
                        config.modifiableForInstanceId(
                            a.relationship().location().parentId,
                            false,
                        )

                    // A containerId below 0 skips the target check. Otherwise the accessory is
                    // dropped when the parent's accessory targets lack its target id. For example,
                    // containerId 0 with target 12 on a parent whose targets hold only 10 and 11
                    // is skipped.
                    if (parent != null) {
                        // Check that the compatibility id is ok
                        if (a.relationship().compatibility().containerId >= 0 &&
                            !parent.targets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES).containsKey(a.relationship().compatibility().targetId)
                        ) {
                            continue
                        }

                        // The part is stored before the assembly theme applies it.
                        config.storeDisplayedPart(a)
                        config.assemblyThemeInstance().applyPart(a)
                    }
                }
                // We load potential accessories that should be loaded somewhere but none were found.
                for (accessory in PartsUtils.missingAccessories(config, DataProviderRegistry.provider())) {
                    // Accessories that PartsUtils reports as missing are stored but not passed to
                    // the assembly theme.
                    config.storeDisplayedPart(accessory)
                }
            }

            // Shades are restored only when the furniture's shade config is configurable. The
            // dressing theme falls back to the default when no id is stored or the specific lookup
            // returns null, and a null theme is not loaded.
            if (furniture.shadeConfig().isConfigurable) {
                var theme: Theme? = null
                if (themeId != null) theme = (DataLayer.AppContext.of(DataLayer.DataLayerType.DRESSING_THEMES) as DressingThemeDataLayer).specificTheme(config, themeId, null)
                if (theme == null) theme = (DataLayer.AppContext.of(DataLayer.DataLayerType.DRESSING_THEMES) as DressingThemeDataLayer).defaultTheme(config)
                theme?.let { config.themeInstance().loadAtInitialization(it) }

                configurationProvider().findConfiguration(config.id).use { c ->
                    while (c.moveToNext()) {
                        // Shade row columns are: 0 computed-for hash, 1 shade id, 2 owner zone id,
                        // 3 material ids string, 4 location instance id, 5 opacity, 6 rotation
                        // flag, 7 nullable rotation offset. A shade id of 0 yields no shade for
                        // the row.
                        val shadeId = c.getLong(1)

                        val shade: Shade? = if (shadeId != 0L) {
                            val locationId = c.getLong(4)
                            // The location must already be in the configuration, and the
                            // accessories stored above count as locations.
                            val shadeLocation = config.modifiableForInstanceId(locationId, false)

                            if (shadeLocation != null) {
                                val shadeOwnerId = c.getLong(2)
                                // A row whose owner zone is not among the location's shade targets
                                // is skipped with continue, so its opacity and rotation columns
                                // are not applied.
                                if (!shadeLocation.targets<Zone>(Modifiable.ModifiableType.SHADES).containsKey(shadeOwnerId)) {
                                    continue
                                }

                                val shadeComputedFor = c.getLong(0)
                                // A furniture without a dressing id uses -1 as the shade
                                // compatibility assembly id.
                                val shadeAssemblyId = furniture.dressingId() ?: -1L
                                val shadePositionId = shadeLocation.level()

                                // Same rule as for accessories: 0 means derive. The derived hash
                                // uses no target string and puts the location's level in the
                                // container slot.
                                val hash =
                                    if (shadeComputedFor == 0L) {
                                        computeHashcode(locationId, null, shadePositionId, shadeAssemblyId, shadeOwnerId)
                                    } else {
                                        shadeComputedFor
                                    }

                                val instance =
                                    PartInstance.from(
                                        hash,
                                        PartInstance.PartLocation(
                                            shadePositionId,
                                            locationId,
                                            PartInstance.PartTarget.from(Zone.materialIdsFromString(c.getString(3))),
                                        ),
                                        PartInstance.PartCompatibility(shadeAssemblyId, shadeOwnerId),
                                    )
                                // Besides the rebuilt instance, only the location's surface is
                                // passed; the third and fourth arguments are null.
                                DataLayer.instance().shades().findShade(
                                    config,
                                    shadeId,
                                    null,
                                    null,
                                    instance,
                                    shadeLocation.surface(),
                                )
                            } else {
                                null
                            }
                        } else {
                            null
                        }

                        if (shade != null) {
                            // Opacity and rotation are written to the instance state of the
                            // shade's parent. The rotation offset is stored on the shade itself.
                            config.storeDisplayedPart(shade)

                            val shadeState: InstanceState = config.instanceState(shade.relationship().location().parentId)
                            shadeState.isOpaque = c.getBoolean(5)
                            shadeState.isRotated = c.getBoolean(6)
                            shade.rotationOffset = c.getNullableFloat(7)

                            config.themeInstance().applyPart(shade)
                        }
                    }
                }

                // We load potential shades that should be loaded somewhere but none were found.
                for (shade in PartsUtils.missingShades(config, DataProviderRegistry.provider())) {
                    // Missing shades are stored without being applied through the dressing theme.
                    config.storeDisplayedPart(shade)
                }
            }
        }
    }

    /**
     * Folds each Long as high xor low bits before truncating to Int, while partAssemblyId is only
     * truncated. The Int steps wrap on overflow. Example: location 5, target null, container 3,
     * assemblies 1 and 2 give result 5, then 155, then 4808; secondResult is 1, then 33; 31 * 4808
     * + 33 = 149081. The final Long step cannot overflow, so abs always yields a non-negative
     * value.
     */
    fun computeHashcode(
        locationId: Long,
        accessoryTarget: String?,
        accessoryContainerId: Long?,
        furnitureAssemblyId: Long,
        partAssemblyId: Long,
    ): Long {
        var result = (locationId xor (locationId ushr 32)).toInt()
        result = 31 * result + (accessoryTarget?.hashCode() ?: 0)
        result = 31 * result + (accessoryContainerId?.hashCode() ?: 0)

        var secondResult = ((furnitureAssemblyId ushr 32) xor furnitureAssemblyId).toInt()
        secondResult = 31 * secondResult + partAssemblyId.toInt()

        return abs(31 * result.toLong() + secondResult.hashCode())
    }

    /**
     * Reads one saved configuration row and rebuilds it via fillConfiguration. Throws
     * SQLDataException when no row matches or when column 3 does not parse as a date. Returns null
     * when fillConfiguration reports a broken configuration.
     */
    fun loadConfigurationById(id: Long): Configuration? {
        configurationProvider().loadDefaultConfiguration(id).use { result ->
            if (result.moveToNext()) {
                // Column 0 is not read here. Column 2 is passed to fillConfiguration as
                // predefinedProjectId.
                val furnitureId = result.getLong(1)
                val creationDate = result.getNullableLong(2)

                val configuration: Configuration
                try {
                    configuration = Configuration(id, DateFormatter.parse(result.getString(3)))
                } catch (e: ParseException) {
                    throw SQLDataException("Cannot retrieve the creation date for configuration $id")
                }
                // Columns 4 to 6 hold the translation and 7 to 10 the rotation in w, x, y, z
                // order.
                configuration.setTransformations(
                    Transformations(
                        Vector3(result.getFloat(4), result.getFloat(5), result.getFloat(6)),
                        rotationOf(
                            result.getFloat(7),
                            result.getFloat(8),
                            result.getFloat(9),
                            result.getFloat(0xa),
                        ),
                    ),
                )
                // Nullable ids for the dressing theme, assembly theme and wood. A null id lets
                // fillConfiguration fall back to default themes or a null pending variant.
                val themeId = result.getNullableLong(0xb)
                val assemblyThemeId = result.getNullableLong(0xc)
                val woodId = result.getNullableLong(0xd)

                val parametricInformation: ParametricInformation?
                val parametricInformationType = result.getNullableString(0xe)
                // Columns 14 to 19 hold the parametric data: type, volume, order and three floats.
                // Classic needs the floats and volume, and optissime also needs order. A null
                // among them throws NullPointerException, any other type throws
                // IllegalArgumentException, and neither is caught here.
                parametricInformation = if (parametricInformationType != null) {
                    val type = ParametricType.safeFromValue(parametricInformationType)
                    val volume = result.getNullableInt(0xf)
                    val order = result.getNullableInt(0x10)

                    when (type) {
                        ParametricType.OPTIMUM_CLASSIC -> ParametricInformation.optimumClassic(
                            result.getNullableFloat(0x11)!!,
                            result.getNullableFloat(0x12)!!,
                            result.getNullableFloat(0x13)!!,
                            volume!!,
                        )
                        ParametricType.OPTIMUM_OPTISSIME -> ParametricInformation.optimumOptissime(
                            result.getNullableFloat(0x11)!!,
                            result.getNullableFloat(0x12)!!,
                            result.getNullableFloat(0x13)!!,
                            volume!!,
                            order!!,
                        )
                        else -> throw IllegalArgumentException("Unsupported parametric information type $type")
                    }
                } else {
                    null
                }

                configuration.setParametricInformation(parametricInformation)

                try {
                    fillConfiguration(
                        config = configuration,
                        furnitureId = furnitureId,
                        predefinedProjectId = creationDate,
                        themeId = themeId,
                        assemblyThemeId = assemblyThemeId,
                        woodId = woodId,
                    )
                } catch (e: BrokenConfigurationException) {
                    // Only BrokenConfigurationException is caught. After the stack trace is
                    // printed, isConfigurationDeleted is called for the id and null is returned.
                    e.printStackTrace()
                    configurationProvider().isConfigurationDeleted(configuration.id)
                    return null
                }
                return configuration
            } else throw SQLDataException("No configuration matching the id : $id")
        }
    }

    /**
     * Raised by fillConfiguration when the furniture cannot be resolved. loadConfigurationById
     * turns it into a null result.
     */
    class BrokenConfigurationException(detailMessage: String) : Exception(detailMessage)

    /**
     * The rotation stored as its [w], [x], [y], [z] columns (in that order in the tables).
     */
    private fun rotationOf(w: Float, x: Float, y: Float, z: Float) = Quaternion(x, y, z, w)

    /**
     * Save the configuration and return the database Id.
     */
    fun saveConfiguration(configuration: Configuration) = configurationProvider().createConfiguration(configuration)

    /**
     * Returns the parts to add when part is loaded. On the old accessory system, that is the
     * accessory, its companion accessories, and the default shades of all of them post-processed
     * with NO_OPTIONS. On the new system, PartsUtils decides, using selfExceptions and the
     * approximate-matching flag. Shades delegate with applyEverywhere, and any other part type
     * throws IllegalArgumentException.
     */
    fun defaultPartsOf(
        originalConfig: Configuration,
        workingCopy: Configuration,
        part: FurniturePart,
        applyEverywhere: Boolean?,
        selfExceptions: List<Long>,
    ): List<BasePart<*>> {
        return when (part) {
            is Accessory -> {
                val defaultParts: MutableList<BasePart<*>>
                if (originalConfig
                        .furniture()
                        .accessoryConfig()
                        .isConfigurableWithOldSystem
                ) {
                    defaultParts = ArrayList<BasePart<*>>()
                    defaultParts.add(part)
                    // Companion accessories come from the working copy, while the default shades
                    // below are computed against originalConfig.
                    val accessories = DataLayers.accessories().accessoriesFor(workingCopy, part)
                    defaultParts.addAll(accessories)

                    // The loaded accessory and its companions all serve as parents when the
                    // default shades are looked up.
                    val parents: MutableList<Accessory> = arrayListOf(part)
                    parents.addAll(accessories)

                    val addedShades =
                        PartsUtils.defaultShadesOfAccessories(
                            originalConfig,
                            DataProviderRegistry.simpleProvider(),
                            parents,
                        )

                    DataLayer.instance().shades().postProcess(addedShades, FillMode.NO_OPTIONS, false)

                    defaultParts.addAll(addedShades)
                } else {
                    defaultParts = PartsUtils.defaultPartsOnAccessoryLoad(
                        originalConfig,
                        DataProviderRegistry.provider(),
                        part,
                        selfExceptions,
                        ModelConfiguration.isApproximativeAccessoryMatchingEnabled,
                    )
                }
                defaultParts
            }

            is Shade -> {
                PartsUtils.defaultPartsOnShadeLoad(originalConfig, DataProviderRegistry.provider(), part, applyEverywhere)
            }

            else -> {
                throw IllegalArgumentException("Unsupported part type for default item loading : " + part.partType())
            }
        }
    }

    /**
     * Only accessories can be unloaded this way, and any other part type throws
     * IllegalArgumentException. The checker, which maps a configuration and instance to an
     * accessory or null, is passed through unchanged.
     */
    fun partsToRemoveFor(
        config: Configuration,
        part: FurniturePart,
        selfExceptions: List<Long>,
        currentPartChecker: Func2<Configuration, PartInstance, Accessory?>,
    ): List<BasePart<*>> {
        return when (part) {
            is Accessory -> PartsUtils.accessoriesToRemoveOnAccessoryLoad(
                config,
                part,
                selfExceptions,
                currentPartChecker,
            )

            else -> {
                throw IllegalArgumentException("Unsupported part type for item unloading : " + part.partType())
            }
        }
    }

    /**
     * Create a default configuration and fill it if possible depending on the filling mode.
     */
    fun createDefaultConfiguration(
        furniture: Furniture?,
        assemblyThemeIdOverrides: List<(Configuration) -> Theme?>?,
        parametricInformation: ParametricInformation?,
        addDefaultParts: Boolean,
        allowDesignVersions: Boolean,
    ): Configuration {
        // A null furniture throws MissingDataException before anything is created.
        if (furniture == null) {
            throw MissingDataException("Cannot find furniture")
        }
        val result = Configuration()
        result.setParametricInformation(parametricInformation)
        result.setFurniture(furniture)
        // There are three exclusive paths. A predefined project id loads only the project row and
        // adds no structure. Otherwise a structure id builds the structure, themes and optional
        // default parts. With neither, the configuration keeps only its furniture.
        val predefinedProjectId = result.furniture().predefinedProjectId // Predefined project
        if (predefinedProjectId != null) {
            val cursor =
                cacheManager().predefinedProjectQueries()
                    .projectById(predefinedProjectId)
            // A missing project row sets a null project. use closes the cursor either way.
            val project: PredefinedProject? = cursor.use { projectCursor ->
                if (projectCursor.moveToNext()) {
                    val data = PredefinedProject.PredefinedProjectTempData()
                    data.id = projectCursor.getLong(0)
                    data.reference = projectCursor.getString(1)
                    PredefinedProject(data)
                } else {
                    null
                }
            }
            result.setPredefinedProject(project)
        } else {
            val structureId = result.furniture().structureId // Structure
            if (structureId != null) {
                // With allowDesignVersions and a stored default config id, the configuration read
                // by ConfigurationConverter is returned directly. In that case result, its
                // parametric information and prefetchConfigurations play no part. Each override
                // lambda is wrapped in Func1.
                if (allowDesignVersions && furniture.defaultConfigId != null) {
                    return ConfigurationConverter.readConfigurationId(
                        furniture.defaultConfigId,
                        DataProviderRegistry.provider(),
                        assemblyThemeIdOverrides?.let { retrievers ->
                            retrievers.map { configReader -> Func1(configReader) }
                        },
                        true,
                    )
                } else {
                    result.setStructure((DataLayer.AppContext.of(DataLayer.DataLayerType.STRUCTURES) as StructureCache).findStructure(structureId))
                    (DataLayer.AppContext.of(DataLayer.DataLayerType.STRUCTURES) as StructureCache).prepareStructures(
                        listOfNotNull(result.structure()),
                        result.requireCatalog(),
                    )
                    // The structure must be found, or !! throws. Its opacity and rotation styles
                    // seed instance state -1, the id this class also uses for the structure as a
                    // parent.
                    val structure = result.structure()!!
                    PartsUtils.applyInstanceState(result.instanceState(-1L), structure.shadeOpacityStyle(), structure.shadeRotationStyle())

                    // The accessory and shade configs decide which themes load and which default
                    // parts are added.
                    val hasUpdatedAccessories = result.furniture().accessoryConfig()
                    val hasUpdatedShades = result.furniture().shadeConfig()

                    if (hasUpdatedAccessories.isConfigurable) {
                        // Only the default assembly theme is loaded; the overrides are not
                        // consulted for it.
                        val theme: AssemblyTheme? = (DataLayer.AppContext.of(DataLayer.DataLayerType.ASSEMBLY_THEMES) as AssemblyThemeData).defaultTheme(result)
                        theme?.let { result.assemblyThemeInstance().loadAtInitialization(it) }
                    }

                    if (hasUpdatedShades.isConfigurable) {
                        val theme: Theme? = (DataLayer.AppContext.of(DataLayer.DataLayerType.DRESSING_THEMES) as DressingThemeDataLayer).defaultTheme(result)
                        theme?.let { result.themeInstance().loadAtInitialization(it) }

                        // Overrides run after the default dressing theme, each against the partly
                        // built configuration. Non-null results are loaded in list order only
                        // after all have been evaluated, so no override's lookup sees another
                        // override's theme.
                        if (assemblyThemeIdOverrides != null) {
                            val themes = ArrayList<Theme>()
                            assemblyThemeIdOverrides.forEach { tr ->
                                val theme: Theme? = tr(result)
                                if (theme != null) {
                                    themes.add(theme)
                                }
                            }

                            themes.forEach { theme ->
                                result.themeInstance().loadAtInitialization(theme)
                            }
                        }
                    }

                    // Old-system furniture first gets every accessory accessoriesFor returns for a
                    // null part, plus those accessories' default shades. Then the defaults
                    // PartsUtils computes for the configuration as it now stands are stored.
                    if (addDefaultParts) {
                        if (hasUpdatedAccessories.isConfigurableWithOldSystem) {
                            val loadedAccessories =
                                DataLayers.accessories().accessoriesFor(result, null)
                            loadedAccessories.forEach { part ->
                                result.storeDisplayedPart(part)
                            }

                            val loadedShades =
                                PartsUtils.defaultShadesOfAccessories(result, DataProviderRegistry.simpleProvider(), loadedAccessories)
                            loadedShades.forEach { shade ->
                                result.storeDisplayedPart(shade)
                            }
                        }
                        PartsUtils.defaultPartsOfEmptyConfiguration(result, DataProviderRegistry.simpleProvider()).forEach { part ->
                            result.storeDisplayedPart(part)
                        }
                    }
                }
            }
        }
        // Fills the furniture, structure and parts of the new configuration in bulk before it is
        // returned.
        prefetchConfigurations(listOf(result))
        return result
    }

    /**
     * Collects parts from all configurations, fills them in bulk, and clears the predefined
     * projects whose ids prepareProjects returns. One catalog is used: the shared one when every
     * configuration with furniture has the same catalog id, else the main catalog. For example,
     * catalogs 4 and 7, or a list with no furniture, both switch to the main catalog.
     */
    fun prefetchConfigurations(configurations: Collection<Configuration>) {
        val accessories = ArrayList<Accessory>()
        val shades = ArrayList<Shade>()
        val furnitures = ArrayList<Furniture>()
        val structures = ArrayList<Structure>()
        val projects = ArrayList<PredefinedProject>()
        // Maps each project id to the configurations that reference it, so ids returned by
        // prepareProjects can be traced back.
        val configByProject = HashMap<Long, MutableList<Configuration>>()
        var catalogInstance: Catalog? = null
        var diversifiedCatalogs = false

        for (config in configurations) {
            accessories.addAll(config.accessories().values)
            shades.addAll(config.shades().values)
            val furniture = config.furniture()
            if (furniture != null) furnitures.add(furniture)
            config.predefinedProjectOrigin?.let { furnitures.add(it) }
            val project = config.predefinedProject()
            if (project != null) {
                projects.add(project)
                val id = project.id()
                if (!configByProject.containsKey(id)) {
                    configByProject[id] = ArrayList()
                }

                configByProject[id]?.add(config)
            }
            if (config.structure() != null) structures.add(config.structure()!!)

            // Once two catalog ids differ, later configurations are no longer compared.
            if (!diversifiedCatalogs && config.hasFurniture()) {
                if (catalogInstance == null) {
                    catalogInstance = config.requireCatalog()
                } else if (catalogInstance.id != config.requireCatalog().id) {
                    diversifiedCatalogs = true
                }
            }
        }

        // If diversified catalogs are detected or no catalog is detected, use the default catalog
        val catalog: Catalog = if (diversifiedCatalogs || catalogInstance == null) DataLayer.catalogs().mainCatalog(false)!! else catalogInstance

        // Fill the furniture
        DataLayers.furnitures().fillFurnitures(furnitures, FillMode.ALL)

        // Fill the projects and dispatch them
        val projectNames =
            DataLayers
                .predefinedProjects()
                .prepareProjects(projects)

        // Configurations whose project id appears in prepareProjects' result get their predefined
        // project set to null. Returned ids that no configuration references are dropped by
        // mapNotNull.
        val linkedConfigs =
            projectNames.mapNotNull { id -> configByProject[id.toLong()] }
                .toMutableList()

        linkedConfigs.flatten().forEach { conf ->
            conf.setPredefinedProject(null)
        }

        // Fill the structures with a catalog
        (DataLayer.AppContext.of(DataLayer.DataLayerType.STRUCTURES) as StructureCache).fillStructures(structures, catalog, FillMode.ALL)

        // Fill the items
        DataLayers.accessories().fillAccessories(accessories, catalog, FillMode.ALL)
        // Shades go through postProcess with FillMode.ALL instead of a catalog-based fill.
        DataLayer.instance().shades().postProcess(shades, FillMode.ALL, true)
    }

    /**
     * Generates configuration variants for one furniture. Set the fields through initialize or the
     * generator's initializer, then collect the Flowable. The fields are plain mutable state read
     * from a computation thread, and the recursion mutates maps shared across branches.
     */
    inner class ConfigurationScripts {
        /**
         * Set once an initializer has run. After that, both initialize and
         * generateAccessoryConfigurations ignore their initializer arguments.
         */
        private var initialized = false
        var furnitureId: Long = 0
        var accessoriesMode = AccessoriesMode.NONE
        var accessoriesIncludeDefaults = true
        /**
         * A negative value means no depth limit. For example, 1 keeps only accessories placed on
         * the structure, and 0 returns just the starting configuration.
         */
        var accessoriesMaxLevel: Long = -1
        /**
         * Matched against internalReference. A non-empty include list admits only the listed
         * references, and the exclude list then removes references from what remains.
         */
        val accessoriesToInclude: MutableList<String> = ArrayList<String>()
        val accessoriesToExclude: MutableList<String> = ArrayList<String>()

        var shadesMode = ShadesMode.NONE
        val shadesToInclude: MutableList<String> = ArrayList<String>()
        val shadesToExclude: MutableList<String> = ArrayList<String>()

        /**
         * Runs the initializer against this instance only the first time either entry point is
         * called.
         */
        fun initialize(initializer: ConfigurationScripts.() -> Unit) {
            if (!initialized) {
                initializer.invoke(this)
                initialized = true
            }
        }

        /**
         * Generate all possible configurations and return a flowable used to retrieve them.
         */
        fun generateAccessoryConfigurations(initializer: ConfigurationScripts.() -> Unit): Flowable<Configuration> {
            // Initialization is shared with initialize, so a second call reuses the first
            // settings.
            if (!initialized) {
                initializer.invoke(this)
                initialized = true
            }
            return Flowable.create<Configuration>(
                { accessoryPossibilitySubscriber ->
                    var initialConfig: Configuration
                    try {
                        // With no accessory mode but defaults wanted, the configuration loads with
                        // default parts added. Otherwise it loads through the companion helper,
                        // which passes addDefaultParts false and allowDesignVersions true.
                        initialConfig = if (!accessoriesMode.includeAccessories && accessoriesIncludeDefaults) {
                            loadDefaultConfiguration(
                                furnitureId,
                                null,
                            )
                        } else {
                            loadConfigurationWithDefaults(this@ConfigurationData, furnitureId)
                        }
                    } catch (e: Exception) {
                        accessoryPossibilitySubscriber.onError(e)
                        return@create
                    }

                    try {
                        // A configuration without a structure, or modular furniture under
                        // ALL_LOCATIONS or COMBINATORICS, completes without items. Recursion
                        // starts at level 0 with fresh maps and postPrefetch false, so the
                        // outermost call handles shades.
                        if (!accessoryPossibilitySubscriber.isCancelled && initialConfig.structure() != null && (accessoriesMode.compatibleWithModular || !initialConfig.furniture().isModular)) {
                            val result: MutableList<Configuration> = ArrayList<Configuration>()
                            combineAccessoryPossibilities(
                                result,
                                initialConfig,
                                LinkedHashMap(),
                                LinkedHashSet(),
                                LinkedHashMap(),
                                false,
                                0,
                            )

                            // All results are built and prefetched before the first onNext.
                            // Cancellation is checked before generating and between emissions.
                            prefetchConfigurations(result)

                            for (newConfig in result) {
                                if (accessoryPossibilitySubscriber.isCancelled) {
                                    break
                                }
                                accessoryPossibilitySubscriber.onNext(newConfig)
                            }
                        }
                        accessoryPossibilitySubscriber.onComplete()
                    } catch (e: Exception) {
                        accessoryPossibilitySubscriber.onError(e)
                    }
                },
                BackpressureStrategy.BUFFER,
            ).subscribeOn(Schedulers.computation())
        }

        /**
         * Returns a new list. With include [A] and exclude [B], only A passes. With include empty
         * and exclude [B], everything except B passes.
         */
        private fun filterAccessories(srcAccessories: Collection<Accessory>): MutableList<Accessory> {
            val output: MutableList<Accessory> = ArrayList<Accessory>()
            for (a in srcAccessories) {
                val reference = a.internalReference()
                var refused: Boolean = accessoriesToInclude.isNotEmpty() && !accessoriesToInclude.contains(reference)
                if (!refused) {
                    refused = accessoriesToExclude.contains(reference)
                }

                if (!refused) {
                    output.add(a)
                }
            }
            return output
        }

        /**
         * @param usedIds                 history of the accessories used in the current configuration.
         * @param accessoriesByInstanceId map of the accessories to apply for each instance in the configuration.
         * @param levelAccessories        accessories selected for each location at the current level.
         */
        private fun combineAccessoryPossibilities(
            currentConfigurations: MutableList<Configuration>,
            currentConfig: Configuration,
            accessoriesByInstanceId: MutableMap<PartInstance, Pair<AssemblyLocation, MutableList<Accessory>>>,
            usedIds: MutableSet<Long>,
            levelAccessories: MutableMap<AssemblyLocation, Accessory>,
            postPrefetch: Boolean,
            level: Long,
        ) {
            // One recursion step per level, taken while the limit is negative or the level is
            // below it. Level 0 gathers structure locations with parent id -1, and later levels
            // gather locations of accessories whose level equals the current one. A configuration
            // copy is added when a branch ends.
            if (0 > accessoriesMaxLevel || level < accessoriesMaxLevel) {
                if (!accessoriesMode.includeAccessories) {
                    currentConfigurations.add(currentConfig.copy())
                } else {
                    val dataLayer = DataLayers.accessories()

                    val parts: MutableList<Pair<AssemblyLocation, MutableList<Accessory>>> =
                        ArrayList<Pair<AssemblyLocation, MutableList<Accessory>>>()

                    if (currentConfig
                            .furniture()
                            .assemblyId() != null
                    ) {
                        val assemblyId = currentConfig.furniture().assemblyId()!!
                        // Builds the instance for one location and looks up its accessory list in
                        // accessoriesByInstanceId. Only on a miss does it query the data layer
                        // with CONSTRUCTION_ONLY and filter the result. Empty lists add no entry
                        // to parts.
                        val provideAccessories: (location: AssemblyLocation, id: Long) -> Unit = { location, id ->

                            // Fetch the compatible accessories for the given accessory location
                            val parentId = level + 1
                            val targetId = location.id()
                            val target = location.internalId()

                            val instance =
                                PartInstance.from(
                                    null,
                                    PartInstance.PartLocation(parentId, id, PartInstance.PartTarget.fromAsList(target, null)),
                                    PartInstance.PartCompatibility(assemblyId, targetId),
                                )

                            var results =
                                accessoriesByInstanceId[instance]
                            if (results == null) {
                                results =
                                    Pair(
                                        location,
                                        filterAccessories(
                                            dataLayer
                                                .accessoriesFor(
                                                    currentConfig,
                                                    instance.location(),
                                                    instance.compatibility(),
                                                    FillMode.CONSTRUCTION_ONLY,
                                                ),
                                        ).toMutableList(),
                                    )
                                // The list is cached before SIMPLEST pruning. Pruning therefore
                                // also shrinks the cached list, and usedIds keeps growing across
                                // every branch.
                                accessoriesByInstanceId[instance] = results
                            }

                            if (accessoriesMode === AccessoriesMode.SIMPLEST) {
                                // Keep only parts that haven't been seen in the history of accessories
                                results.second.removeIf { accessory -> usedIds.contains(accessory.id()) }
                                // Put the seen parts in the history.
                                usedIds.addAll(results.second.map { accessory -> accessory.id() })
                            }

                            if (!results.second.isEmpty()) {
                                parts.add(results)
                            }
                        }

                        // At level 0 only the structure's accessory targets are used, with -1 as
                        // the location id.
                        if (level == 0L) {
                            val structureLocations = currentConfig.structure()!!
                                .allTargets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES)
                            // Only the structure is accessorized at level 0.
                            for (location in structureLocations) {
                                provideAccessories(
                                    location,
                                    -1L,
                                )
                            }
                        } else {
                            // We fetch all the accessorized locations from all the accessories at this level
                            for (currentLevelAccessories in currentConfig.accessories().values) {
                                // Only accessories at exactly the current level are expanded, and
                                // their idAsParent becomes the location id.
                                if (currentLevelAccessories.relationship().location().level == level) {
                                    val locations =
                                        currentLevelAccessories.allTargets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES)
                                    for (location in locations) {
                                        provideAccessories(location, currentLevelAccessories.idAsParent())
                                    }
                                }
                            }
                        }
                    }
                    // Skim through the accessories and recursively combine them.
                    if (parts.isEmpty()) {
                        // End of the possibilities, add the created configuration.
                        currentConfigurations.add(currentConfig.copy())
                    } else {
                        // fillAccessoryLevel stores choices into the same currentConfig and calls
                        // back with the next level. Nested calls pass postPrefetch true, so shade
                        // filling is left to the outermost call.
                        fillAccessoryLevel(
                            currentConfig,
                            level,
                            parts,
                            levelAccessories,
                            0,
                        ) { newLevel: Long ->
                            combineAccessoryPossibilities(
                                currentConfigurations,
                                currentConfig,
                                accessoriesByInstanceId,
                                usedIds,
                                levelAccessories,
                                true,
                                newLevel,
                            )
                        }
                    }
                }
            } else {
                // Max level reached, the last configuration is added to the list.
                val currentConfiguration: Configuration = currentConfig.copy()

                // At the depth limit, missing accessories go into the copy only, not into
                // currentConfig.
                if (this.accessoriesIncludeDefaults) {
                    for (missingPart in PartsUtils.missingAccessories(currentConfig, DataProviderRegistry.provider())) {
                        currentConfiguration.storeDisplayedPart(missingPart)
                    }
                }

                currentConfigurations.add(currentConfiguration)
            }

            // We're at the end of the configuration possibilities. Fill the shades if necessary.
            if (!postPrefetch) {
                // We fill the potentially missing default shades
                for (currentConfig in currentConfigurations) {
                    // Runs once, in the outermost call, over every collected configuration.
                    // Missing default shades are stored first, and the list is then replaced by
                    // shade variants when the shade mode includes shades.
                    for (missingShade in PartsUtils.missingShades(currentConfig, DataProviderRegistry.simpleProvider())) {
                        currentConfig.storeDisplayedPart(missingShade)
                    }
                }

                if (shadesMode.includeShades) {
                    fillShadePossibilities(currentConfigurations, false)
                }
            }
        }

        /**
         * In SIMPLEST and ALL_LOCATIONS, round k stores the k-th accessory of every location that
         * has one and recurses once. Lists of sizes 2 and 1 give round 0 with both first entries,
         * round 1 with the first list's second entry, then stop. In COMBINATORICS it walks
         * locations by locationIndex and recurses per accessory, so sizes 2 and 3 reach
         * levelFunction 6 times.
         */
        private fun fillAccessoryLevel(
            config: Configuration,
            level: Long,
            accessories: List<Pair<AssemblyLocation, MutableList<Accessory>>>,
            selectedAccessories: MutableMap<AssemblyLocation, Accessory>,
            locationIndex: Int,
            levelFunction: (Long) -> Unit,
        ) {
            // Moves on to the next location at the same level or, after the last one, to the next
            // level.
            fun nextLevelIfNecessary() {
                if (accessories.size > locationIndex + 1) {
                    fillAccessoryLevel(
                        config,
                        level,
                        accessories,
                        selectedAccessories,
                        locationIndex + 1,
                        levelFunction,
                    )
                } else {
                    levelFunction(level + 1)
                }
            }
            when (accessoriesMode) {
                // NONE does not reach this point, because combineAccessoryPossibilities calls this
                // only when the mode includes accessories.
                AccessoriesMode.NONE -> throw IllegalStateException("Trying to include accessories in a mode that does not support it.")
                AccessoriesMode.SIMPLEST, AccessoriesMode.ALL_LOCATIONS -> {
                    var continueCondition = true
                    var index = 0
                    while (continueCondition) {
                        continueCondition = false
                        for (possibility in accessories) {
                            if (possibility.second.size > index) {
                                config.storeDisplayedPart(possibility.second[index])
                                continueCondition = true
                            }
                        }

                        if (continueCondition) {
                            levelFunction(level + 1)
                        }
                        index++
                    }
                }

                AccessoriesMode.COMBINATORICS -> {
                    val locationData = accessories[locationIndex]
                    val location = locationData.first
                    val locationAccessories = locationData.second
                    // Fill every accessory possible.
                    if (!locationAccessories.isEmpty()) {
                        var firstConfig: Accessory? = null
                        // For auto-apply locations, an earlier selected location with compatible
                        // tags fixes the choice to an accessory with the same id in this list,
                        // leaving one branch. Without such a match, every accessory is tried.
                        if (location.autoApplyEverywhere()) {
                            // When multiple locations with the same tags are detected, use the same accessory design.
                            val targetLocation =
                                selectedAccessories.keys
                                    .firstOrNull { e: AssemblyLocation -> e.tags().isCompatibleWith(location.tags()) }

                            if (targetLocation != null && selectedAccessories[targetLocation] != null) {
                                firstConfig = locationAccessories
                                    .firstOrNull { e: Accessory ->
                                        e.id() == selectedAccessories[targetLocation]?.id()
                                    }
                            }
                        }
                        if (firstConfig != null) {
                            config.storeDisplayedPart(firstConfig)
                            nextLevelIfNecessary()
                        } else {
                            for (accessory in locationAccessories) {
                                // Process the next level
                                config.storeDisplayedPart(accessory)
                                if (location.autoApplyEverywhere()) {
                                    // The selection is recorded only for the duration of this
                                    // branch and removed afterwards, so sibling branches start
                                    // without it.
                                    selectedAccessories[location] = accessory
                                }
                                nextLevelIfNecessary()
                                selectedAccessories.remove(location)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Expands each configuration that has a dressing into shade variants. Configurations
         * without a dressing, or with no admitted shade in any zone, pass through unchanged. The
         * list is replaced in place.
         */
        private fun fillShadePossibilities(
            currentConfigs: MutableList<Configuration>,
            applyEverywhere: Boolean,
        ) {
            // Generate all possible configurations.
            val newDesigns: MutableList<Configuration> = ArrayList<Configuration>()
            for (config in currentConfigs) {
                val dressingId = config.furniture().dressingId()
                if (dressingId == null) {
                    // A configuration without dressing is kept as is
                    newDesigns.add(config)
                } else {
                    /* Each entry maps a zone and the modifiables holding it
                     * to the list of its possible shades, used to fill the zones individually.
                     */
                    val shadeLocations: MutableMap<Pair<Zone, MutableList<Modifiable>>, MutableList<Shade>> =
                        LinkedHashMap<Pair<Zone, MutableList<Modifiable>>, MutableList<Shade>>()

                    // We add the structure and then the parts to the list
                    val modifiables: MutableList<Modifiable> = ArrayList<Modifiable>()
                    // !! requires a structure. Zones are then grouped with every modifiable that
                    // exposes them, so a zone shared by several modifiables gets a single shade
                    // list.
                    modifiables.add(config.structure()!!)
                    modifiables.addAll(config.accessories().values)

                    val modifiableByShadeLocation = HashMap<Zone, MutableList<Modifiable>>()
                    for (modifiable in modifiables) {
                        val shadeLocations = modifiable.allTargets<Zone>(Modifiable.ModifiableType.SHADES)
                        for (location in shadeLocations) {
                            modifiableByShadeLocation.computeIfAbsent(
                                location,
                            ) { ArrayList() }.add(modifiable)
                        }
                    }

                    // We populate the shades in the list and exclude them if they are forbidden.
                    for (entry in modifiableByShadeLocation.entries) {
                        val location = entry.key
                        val locationModifiables = entry.value
                        // Shades are searched per zone with an instance at level 0 and parent -1.
                        // applyEverywhere is false at the only call, which selects
                        // FillMode.NOTHING. References are filtered like accessory references.
                        val fetchedShades =
                            DataLayer.instance().shades()
                                .fetchShades(
                                    config,
                                    ShadeSearch.ShadeSearchOutput.empty(),
                                    PartInstance.from(
                                        null,
                                        PartInstance.PartLocation(0, -1, PartInstance.PartTarget.from(location.materialIds())),
                                        PartInstance.PartCompatibility(
                                            dressingId,
                                            location.id(),
                                        ),
                                    ),
                                    null,
                                    if (applyEverywhere) FillMode.NO_OPTIONS else FillMode.NOTHING,
                                )
                        val includedShades = ArrayList<Shade>()
                        for (shade in fetchedShades) {
                            val reference = shade.internalReference()

                            var refused: Boolean = shadesToInclude.isNotEmpty() && !shadesToInclude.contains(reference)
                            if (!refused) {
                                refused = shadesToExclude.contains(reference)
                            }

                            if (!refused) {
                                includedShades.add(shade)
                            }
                        }
                        if (!includedShades.isEmpty()) {
                            shadeLocations[Pair(
                                location,
                                locationModifiables,
                            )] = includedShades.toMutableList()
                        }
                    }

                    if (shadeLocations.isEmpty()) {
                        // No shade found, keep the configuration as is
                        newDesigns.add(config)
                    } else {
                        // Round-robin: each pass copies the original config, not the previous
                        // design, and takes the next shade of every remaining zone. Zones that run
                        // dry are dropped, so the variant count equals the longest list. Zone A
                        // with 3 shades and B with 1 give newly applied shades {A1, B1}, {A2},
                        // {A3}.
                        while (!shadeLocations.isEmpty()) {
                            val newDesign: Configuration = config.copy()
                            val i = shadeLocations.entries.iterator()
                            while (i.hasNext()) {
                                // Do not use a foreach because it doesn't allow modifications.
                                val data = i.next()
                                val zoneData = data.key
                                val shades = data.value

                                val zone = zoneData.first
                                // Apply shades to the new design.
                                val modifiables = zoneData.second

                                if (!shades.isEmpty()) {
                                    // Take the next shade of the zone and apply it to every modifiable holding the zone
                                    val newShade = shades.removeAt(0)
                                    for (modifiable in modifiables) {
                                        val location =
                                            PartInstance.from(
                                                null,
                                                PartInstance.PartLocation(modifiable.level(), modifiable.idAsParent(), PartInstance.PartTarget.from(zone.materialIds())),
                                                PartInstance.PartCompatibility(dressingId, zone.id()),
                                            )
                                        // Each modifiable holding the zone gets its own copy,
                                        // located at that modifiable's level and parent id, with
                                        // runtime info copied from the fetched shade.
                                        val shadeCopy: Shade? = newShade.copyWithoutRuntimeInfo(location).also { it.copyRuntimeInfo(newShade) }
                                        newDesign.storeDisplayedPart(shadeCopy)
                                    }
                                }

                                if (shades.isEmpty()) {
                                    i.remove()
                                }
                            }
                            newDesigns.add(newDesign)
                        }
                    }
                }
            }

            // Replacing the contents in place lets the caller's list reference see the variants.
            currentConfigs.clear()
            currentConfigs.addAll(newDesigns)
        }
    }

    /**
     * includeAccessories gates accessory recursion, and compatibleWithModular decides whether
     * modular furniture is expanded at all.
     */
    enum class AccessoriesMode constructor(
        // Whether accessories are added to the generated configurations.
        val includeAccessories: Boolean,
        // Can this accessory mode be used when the furniture is modular ?
        val compatibleWithModular: Boolean,
    ) {
        // Fills every location with the accessories of the same rank at once.
        ALL_LOCATIONS(true, false),

        // Combines every accessory of every location.
        COMBINATORICS(true, false),

        // Like ALL_LOCATIONS, with the accessories already seen removed.
        SIMPLEST(true, true),

        // Only the configuration is returned. No accessories exist.
        NONE(false, true),
    }

    /**
     * Only includeShades is read, and it decides whether fillShadePossibilities runs.
     */
    enum class ShadesMode constructor(
        // If this value is set to true, all possible shade will be included.
        val includeShades: Boolean,
    ) {
        // Every possible shade is applied.
        SIMPLEST(true),

        // No shades are included
        NONE(false),
    }

    companion object {
        /**
         * Passes offsetShades false, so createDefaultConfiguration adds no default parts.
         * defaultParts reaches it as allowDesignVersions.
         */
        fun loadConfigurationWithDefaults(
            configurationData: ConfigurationData,
            furnitureId: Long,
            defaultParts: Boolean = true,
        ): Configuration = configurationData.loadConfiguration(furnitureId, null, false, defaultParts)
    }
}
