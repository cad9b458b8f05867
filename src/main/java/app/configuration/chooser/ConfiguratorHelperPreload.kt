package app.configuration.chooser

import app.configurator.toolbox.target.ConfigurationToolboxTarget
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory

/**
 * Picks what the part chooser loads and in which mode, before it opens.
 */
interface ConfiguratorHelperPreload {

    /** The preload of the themes chooser: every configuration shown, in THEMES mode. */
    fun chooserConfigurationForTheme(): ConfiguratorChooser.ChooserPreload

    /**
     * The preload of the chooser opened on [target], a point of configuration of [configuration]:
     * what it loads and its mode (accessories, shades of an accessory or of the structure, both).
     */
    fun chooserPreload(target: ConfigurationToolboxTarget, configuration: Configuration): ConfiguratorChooser.ChooserPreload

    /** What the chooser loads to show the shades of [targetAccessory] in the configuration [configurationInstanceId]. */
    fun loadingInfoForShadesOfAccessory(targetAccessory: Accessory, configurationInstanceId: Long): ConfiguratorChooser.PartLoadingInfo
}
