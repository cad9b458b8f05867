package app.configurator.toolbox.target

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.osmose.visualization.gdxengine.manager.selection.POISelector
import java.io.Serializable

/** Parameters describing what a configuration toolbox targets. */
class ConfigurationToolboxTarget
/**
 * Private, so instances come only from the factories below, which keep type, configPointData and
 * singleTarget consistent.
 */
private constructor(
    val type: ConfigToolboxTargetType,
    /** Selected configuration instance. */
    val configInstanceId: Long,
    /** If we need to keep the same view when we initiate the associated state. */
    var keepSameView: Boolean,
    /** Point of configuration this target was created from. */
    val configPointData: POISelector.ConfigPointData?,
    /** Single target to work on, if any. */
    val singleTarget: ConfigurableTarget<*>? = null
) : Serializable {

  /** Kind of target a configuration toolbox is opened on. */
  enum class ConfigToolboxTargetType(
      /** If this type uses a point of configuration. */
      val usesConfigPoint: Boolean = false,
      /** If this type uses an in-app configuration. */
      val usesInAppConfig: Boolean = false,
      /** If targets affected by shades are included. */
      val includeShades: Boolean = true,
      /** If targets affected by accessories are included. */
      val includeAccessories: Boolean = true
  ) {
    /**
     * Config-point types: the ACCESSORIES variant drops shades and the SHADES variant drops
     * accessories. The plain one keeps both.
     */
    TARGET_CONFIG_POINT(usesConfigPoint = true),
    TARGET_CONFIG_POINT_ACCESSORIES(usesConfigPoint = true, includeShades = false),
    TARGET_CONFIG_POINT_SHADES(usesConfigPoint = true, includeAccessories = false),
    /**
     * In-app types mirror the config-point ones. The include flags narrow the targets
     * fromConfiguration picks from.
     */
    TARGET_IN_APP_CONFIG(usesInAppConfig = true),
    TARGET_ACCESSORIES_IN_APP_CONFIG(usesInAppConfig = true, includeShades = false),
    TARGET_SHADES_IN_APP_CONFIG(usesInAppConfig = true, includeAccessories = false),
    /**
     * Uses neither a config point nor an in-app configuration, and keeps both include flags at
     * true.
     */
    TARGET_THEMES()
  }

  companion object {
    /** Creates a toolbox target from a point of configuration. */
    fun fromConfigPoint(
        configPointData: POISelector.ConfigPointData,
        targetType: ConfigToolboxTargetType,
        keepSameView: Boolean
    ): ConfigurationToolboxTarget {
      // The configuration's instance id comes from the config point data. singleTarget stays null.
      return ConfigurationToolboxTarget(
          targetType, configPointData.configurationInstanceId, keepSameView, configPointData)
    }

    /** Creates a toolbox target to configure shades of an in-app configuration. */
    fun forShadeInAppConfig(configuration: Configuration): ConfigurationToolboxTarget {
      // Accessories are excluded, so the single target is picked among shade-related targets only.
      return fromConfiguration(configuration, ConfigToolboxTargetType.TARGET_SHADES_IN_APP_CONFIG)
    }

    /** Creates a toolbox target to configure themes of a configuration instance. */
    fun forThemes(configInstanceId: Long): ConfigurationToolboxTarget {
      // No config point and no single target. keepSameView starts false but can be changed later.
      return ConfigurationToolboxTarget(
          ConfigToolboxTargetType.TARGET_THEMES, configInstanceId, false, null)
    }

    /** Creates a toolbox target to configure an in-app configuration. */
    fun forInAppConfig(configInstanceId: Long): ConfigurationToolboxTarget {
      return ConfigurationToolboxTarget(
          ConfigToolboxTargetType.TARGET_IN_APP_CONFIG, configInstanceId, false, null)
    }

    /** Creates a toolbox target to configure accessories of a in-app configuration. */
    fun forAccessoriesInAppConfig(configuration: Configuration): ConfigurationToolboxTarget {
      // Shades are excluded, so the single target is picked among accessory-related targets only.
      return fromConfiguration(
          configuration, ConfigToolboxTargetType.TARGET_ACCESSORIES_IN_APP_CONFIG)
    }

    /** Initiates standard in-app toolbox target. */
    fun fromConfiguration(
        config: Configuration,
        targetType: ConfigToolboxTargetType
    ): ConfigurationToolboxTarget {
      // the first overridable target matching the type becomes the single target
      val defaultTarget =
          config.targets
              .allOverridableTargets(targetType.includeAccessories, targetType.includeShades)
              .first()
      // Expects at least one matching overridable target. keepSameView is false and no config
      // point is attached.
      return ConfigurationToolboxTarget(
          targetType, config.instanceId(), false, null, defaultTarget)
    }
  }
}
