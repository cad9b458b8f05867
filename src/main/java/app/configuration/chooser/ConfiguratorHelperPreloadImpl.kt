/*
 * Builds the preload that tells the part chooser what to show: a part loading info (mode, target,
 * instance ids, filtered locations) paired with a chooser mode. `chooserPreload` starts from
 * `initChooserPreload`, then narrows two flags, shades allowed and accessories allowed, using the
 * config point mode, the toolbox target type and, under the new accessory system, the assembly
 * locations the target object exposes. Under the old system it instead copies the id/name pairs,
 * sorted by name. The final flags pick the chooser mode, or divert to a shades preload for an
 * accessory already on the location. `chooserConfigurationForTheme` needs a bound controller.
 */
package app.configuration.chooser

import app.configurator.toolbox.target.ConfigurationToolboxTarget
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import app.visualization.Engine3d
import text.HashUtils
import text.Pair
import com.talrerel.osmose.visualization.gdxengine.manager.selection.POISelector
import com.talrerel.osmose.visualization.gdxengine.manager.toolbar.ToolbarConfig

class ConfiguratorHelperPreloadImpl : ConfiguratorControllerExtension(), ConfiguratorHelperPreload {
    /**
     * Puts the instance id of every configuration in the project into a POI_CLASSIC loading info
     * aimed at CONFIGURATION, and returns it in THEMES mode.
     */
    object ThemesPreloadFunction : (ConfiguratorControllerImpl) -> ConfiguratorChooser.ChooserPreload {
        override fun invoke(controller: ConfiguratorControllerImpl): ConfiguratorChooser.ChooserPreload {
            val chooserPreload = ConfiguratorChooser.PartLoadingInfo(
                    POISelector.ConfigPointMode.POI_CLASSIC,
                    ConfiguratorChooser.PartLoadingInfo.Target.CONFIGURATION
            )

            for (configuration in controller.session.projectState.project.allConfigurations()) {
                chooserPreload.configurationInstanceIds.add(configuration.instanceId())
            }

            return ConfiguratorChooser.ChooserPreload(
                    chooserPreload,
                    ConfiguratorChooser.ChooserPreload.PartChooserMode.THEMES
            )
        }
    }

    override fun chooserConfigurationForTheme(): ConfiguratorChooser.ChooserPreload {
        // `controllerOp` yields null while no controller is bound, which `checkNotNull` turns into
        // an IllegalStateException.
        return checkNotNull(controllerOp(ThemesPreloadFunction)) { "Controller is not ready" }
    }

    override fun chooserPreload(target: ConfigurationToolboxTarget, configuration: Configuration): ConfiguratorChooser.ChooserPreload {
        // Targets without config point data are rejected with an IllegalArgumentException before
        // any work is done.
        val configPoint = requireNotNull(target.configPointData) { "Cannot get chooser preload without config point data" }

        // Init configuration
        val initialPreload = initChooserPreload(configuration, configPoint)

        // Check if some portals are present
        val hasPortal = configPoint.targetNames.isNotEmpty() && configPoint.targetIDs.isNotEmpty()

        // Configuration Accessory & Shade status
        val accessoryConfig = configuration.furniture().accessoryConfig()
        // Both flags start from the furniture's configurability, and every later step can only
        // clear them, never set them back to true.
        var canAddShade = configuration.furniture().shadeConfig().isConfigurable
        var canLoadAccessory = accessoryConfig.isConfigurable

        // Config point mode validation
        when (configPoint.mode) {
            // In ADD and REPLACE, shades are turned off whenever the toolbar in use is anything
            // but NO_TOOLBAR. Modular furniture is checked against the modular toolbar.
            POISelector.ConfigPointMode.ADD, POISelector.ConfigPointMode.REPLACE -> {
                val toolbar =
                    if (configuration.hasFurniture() && configuration.furniture().isModular) {
                        Engine3d.modularToolbar
                    } else {
                        Engine3d.toolbar
                    }

                if (toolbar.kind != ToolbarConfig.ToolbarKind.NO_TOOLBAR) canAddShade = false
            }
            POISelector.ConfigPointMode.POI_CLASSIC -> {/* Default Will fall back to preloaded value */
            }
            POISelector.ConfigPointMode.SHADE -> canLoadAccessory = false
            else -> require(false) { "Unsupported config point mode : " + configPoint.mode }
        }

        // Config target validation
        when (target.type) {
            ConfigurationToolboxTarget.ConfigToolboxTargetType.TARGET_CONFIG_POINT_ACCESSORIES -> canAddShade =
                false
            ConfigurationToolboxTarget.ConfigToolboxTargetType.TARGET_CONFIG_POINT_SHADES -> canLoadAccessory =
                false
            // These target types throw, while every other type falls through with its flags
            // unchanged.
            ConfigurationToolboxTarget.ConfigToolboxTargetType.TARGET_SHADES_IN_APP_CONFIG, ConfigurationToolboxTarget.ConfigToolboxTargetType.TARGET_ACCESSORIES_IN_APP_CONFIG, ConfigurationToolboxTarget.ConfigToolboxTargetType.TARGET_THEMES, ConfigurationToolboxTarget.ConfigToolboxTargetType.TARGET_IN_APP_CONFIG -> throw IllegalArgumentException(
                "Cannot get chooser preload for " + target.type
            )
            else -> {}
        }

        val preloadData: ConfiguratorChooser.PartLoadingInfo
        val chooserMode: ConfiguratorChooser.ChooserPreload.PartChooserMode

        // A portal needs both lists non-empty. The size check matters because the old system pairs
        // ids and names by index.
        if (hasPortal) { // Ensure name & ids are matching in size
            require(configPoint.targetIDs.size == configPoint.targetNames.size) { "Cannot process location ids and names : different list size" }

            // Config system selection
            if (accessoryConfig.useNewSystem) {
                // Update shade panel config / accessory config
                if (canLoadAccessory) {
                    // Only structure or accessory targets are inspected here; for any other target
                    // both flags are cleared.
                    when (initialPreload.target) {
                        ConfiguratorChooser.PartLoadingInfo.Target.STRUCTURE, ConfiguratorChooser.PartLoadingInfo.Target.ACCESSORY
                        -> {
                            val filteredLocations =
                                initialPreload.targetFilteredLocationsForCompatibility().toTypedArray()
                            // `targetObject` was assigned by `initChooserPreload`, either the
                            // accessory or the configuration's structure.
                            val overridableLocations = initialPreload.targetObject!!.overridableTargets<AssemblyLocation>(
                                Modifiable.ModifiableType.ACCESSORIES,
                                *filteredLocations
                            )
                            // Shades stay allowed only if a matching location accepts a shade panel
                            if (canAddShade) {
                                // With nothing overridable, shades stay allowed if there are no
                                // anchors or any anchor allows a shade panel. For example, anchors
                                // [no panel, panel] give true, and no anchors also give true.
                                if (overridableLocations.isEmpty()) {
                                    val anchors = initialPreload.targetObject!!.filteredTargets<AssemblyLocation>(
                                        Modifiable.ModifiableType.ACCESSORIES,
                                        *filteredLocations
                                    )
                                    canAddShade = anchors.isEmpty() || anchors.any { location: AssemblyLocation ->
                                        location.allowShadePanel()
                                    }
                                } else {
                                    canAddShade =
                                        overridableLocations.any { location: AssemblyLocation ->
                                            location.allowShadePanel()
                                        }
                                }
                            }
                            // Accessories stay loadable only if at least one overridable location
                            // exists. The old-system branch leaves both flags as they were.
                            canLoadAccessory = !overridableLocations.isEmpty()
                        }
                        else -> {
                            canAddShade = false
                            canLoadAccessory = false
                        }
                    }
                }
            } else {
                // Old config system, process raw data

                val mapped = ArrayList<Pair<String, String>>()

                // Builds (id, name) pairs in list order, so id i always travels with name i.
                for (i in configPoint.targetIDs.indices) mapped.add(
                    Pair(
                        configPoint.targetIDs[i],
                        configPoint.targetNames[i]
                    )
                )

                // Sorted by name only (the pair's second element), through `TargetNameComparator`.
                mapped.sortWith(TargetNameComparator)
                initialPreload.targetOldConfigData.addAll(mapped)
            }

            // Initial data collected
            preloadData = initialPreload

            // Check if panel should be forced
            if (!canLoadAccessory && canAddShade) {
                // Find potential target accessory
                val tappedAccessory = configuration.accessoriesOnLocation(
                    initialPreload.targetInstanceId,
                    initialPreload.targetFilteredLocations
                ).firstOrNull()
                // When only shades are allowed and an accessory already sits on the targeted
                // locations, the chooser switches to that accessory's shades. Index 0 exists
                // because `initChooserPreload` always adds the current configuration id.
                if (tappedAccessory != null) {
                    // We turn the loading info to SHADES for the targeted accessory
                    return ConfiguratorChooser.ChooserPreload(
                        loadingInfoForShadesOfAccessory(tappedAccessory, initialPreload.configurationInstanceIds[0]),
                        ConfiguratorChooser.ChooserPreload.PartChooserMode.ACCESSORY_SHADES
                    )
                }
            }

            // BOTH needs shades allowed; otherwise the mode is ACCESSORIES, even when accessories
            // were cleared too.
            chooserMode = if (canAddShade) {
                ConfiguratorChooser.ChooserPreload.PartChooserMode.BOTH
            } else {
                ConfiguratorChooser.ChooserPreload.PartChooserMode.ACCESSORIES
            }
        } else {
            // No portal found, fall back on default values

            preloadData = initChooserPreload(configuration, configPoint) // For default values

            // Update chooser values
            chooserMode =
                when {
                    // Without a portal the flags are ignored, and the mode depends only on whether
                    // the structure was selected.
                    preloadData.target == ConfiguratorChooser.PartLoadingInfo.Target.STRUCTURE -> {
                        ConfiguratorChooser.ChooserPreload.PartChooserMode.STRUCTURE_SHADES
                    }
                    else -> {
                        ConfiguratorChooser.ChooserPreload.PartChooserMode.ACCESSORY_SHADES
                    }
                }
        }

        return ConfiguratorChooser.ChooserPreload(
            preloadData, chooserMode
        )
    }

    /**
     * Orders id/name pairs by name through `HashUtils.compare`; ids play no part in the order.
     */
    object TargetNameComparator :
        Comparator<Pair<String, String>> {
        override fun compare(
            o1: Pair<String, String>,
            o2: Pair<String, String>
        ): Int {
            return HashUtils.compare(o1.second, o2.second)
        }
    }

    /**
     * Generates the part loading information that will be used to fill the accessory / shades ui
     * for the targeted accessory
     */
    override fun loadingInfoForShadesOfAccessory(
        targetAccessory: Accessory,
        configurationInstanceId: Long
    ): ConfiguratorChooser.PartLoadingInfo {
        // The shades preload always uses SHADE mode and an ACCESSORY target, takes its level from
        // the accessory's location, and holds the single configuration id passed in.
        val chooserPreload = ConfiguratorChooser.PartLoadingInfo(
            POISelector.ConfigPointMode.SHADE,
            ConfiguratorChooser.PartLoadingInfo.Target.ACCESSORY
        ).also {
            it.targetLevel = targetAccessory.relationship().location().level
            it.targetInstanceId = targetAccessory.idAsParent()
            it.targetObject = targetAccessory
            it.configurationInstanceIds.add(configurationInstanceId)
        }

        return chooserPreload
    }

    fun initChooserPreload(
        configuration: Configuration,
        configPoint: POISelector.ConfigPointData
    ): ConfiguratorChooser.PartLoadingInfo {
        // An instance id of -1 marks the structure as the selection; any other value is looked up
        // as an accessory.
        val isStructureSelected: Boolean = -1L == configPoint.instanceId
        val preloadData = ConfiguratorChooser.PartLoadingInfo(
            configPoint.mode,
            when {
                isStructureSelected -> ConfiguratorChooser.PartLoadingInfo.Target.STRUCTURE
                else -> ConfiguratorChooser.PartLoadingInfo.Target.ACCESSORY
            }
        ).also {
            it.targetInstanceId = configPoint.instanceId
        }
        val accessory: Accessory?

        if (isStructureSelected) {
            accessory = null
        } else {
            accessory = configuration.accessoryForInstanceId(preloadData.targetInstanceId)
            // A non-structure id that matches no accessory throws an IllegalArgumentException.
            requireNotNull(accessory) { "Cannot find accessory for instance id " + preloadData.targetInstanceId }
        }
        // The structure has no location, so its level defaults to 0.
        preloadData.targetLevel = accessory?.relationship()?.location()?.level ?: 0L

        preloadData.targetObject = accessory ?: configuration.structure()
        // The raw target ids become the location filter later used for compatibility and accessory
        // lookups.
        preloadData.targetFilteredLocations.addAll(
            PartInstance.PartTarget.from(configPoint.targetIDs)
        )
        preloadData.incrementalAnchorId = configPoint.anchorId
        // The current configuration is always the first entry, which later code reads at index 0.
        preloadData.configurationInstanceIds.add(configPoint.configurationInstanceId) // Current configuration

        return preloadData
    }
}
