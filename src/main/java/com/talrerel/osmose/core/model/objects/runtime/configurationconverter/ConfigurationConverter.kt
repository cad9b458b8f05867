package com.talrerel.osmose.core.model.objects.runtime.configurationconverter

import app.datalayer.cache.LocalDataLayers
import app.datalayer.exceptions.MissingDataException
import com.talrerel.osmose.core.model.interfaces.parts.PartsCreator
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.utils.parts.PartsUtils
import text.function.Func1

/**
 * Reads the design versions of the furniture: configurations stored under an id, turned into a
 * new configuration to start from.
 */
object ConfigurationConverter {
    /**
     * The configuration stored under [configurationId] (read with its parts, as the stored
     * configurations are), as a new configuration that is not stored (id -1). The themes
     * [themeRetrievers] give for it are then loaded, in list order, null ones being skipped; with
     * [applyThemeShades], the shades of each loaded theme, created through [partsCreator],
     * replace those on the zones the theme covers.
     *
     * @throws MissingDataException when the stored configuration cannot be rebuilt.
     */
    @JvmStatic
    fun readConfigurationId(
        configurationId: Long,
        partsCreator: PartsCreator,
        themeRetrievers: List<Func1<Configuration, Theme?>>?,
        applyThemeShades: Boolean,
    ): Configuration {
        val configuration = LocalDataLayers.configurationData().loadConfigurationById(configurationId)
            ?: throw MissingDataException("Cannot read the configuration $configurationId")
        configuration.id = -1L
        // Every retriever sees the configuration as stored, before any of the themes is loaded.
        val themes = themeRetrievers.orEmpty().mapNotNull { retriever -> retriever.apply(configuration) }
        for (theme in themes) {
            configuration.themeInstance().loadFrom(theme)
            if (applyThemeShades) {
                PartsUtils.allShadesFromTheme(configuration, partsCreator).forEach { shade ->
                    configuration.storeDisplayedPart(shade)
                }
            }
        }
        return configuration
    }
}
