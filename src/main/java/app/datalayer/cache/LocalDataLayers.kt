package app.datalayer.cache

import app.data.project.ConfigurationData
import app.item.factory.DataLayer.AppContext

/**
 * The data layers of the local database: the configurations the user stored. They read the
 * local database's storages and build their parts through the catalogue data layers of the
 * registry ([AppContext]), on first use.
 */
object LocalDataLayers {

    private val configurations by lazy { ConfigurationData(AppContext.get()) }

    /**
     * The data layer of the stored configurations.
     */
    @JvmStatic
    fun configurationData(): ConfigurationData = configurations
}
