/*
 * Declares the storage contract for Configuration objects: createConfiguration returns a Long,
 * lookups by id or by project return DataCursor rows, and isConfigurationDeleted answers a
 * yes-or-no check by id.
 */
package app.cache.provider.runtime

import app.item.factory.DataCursor
import com.talrerel.osmose.core.model.objects.runtime.Configuration

interface ConfigurationProvider {
    fun createConfiguration(project: Configuration): Long

    fun saveConfiguration(project: Configuration)

    fun findConfiguration(id: Long): DataCursor

    fun loadDefaultConfiguration(projectId: Long): DataCursor

    fun isConfigurationDeleted(configurationId: Long): Boolean

    fun loadCachedConfiguration(configurationId: Long): DataCursor

    /** Stores the changes of a stored configuration, which keeps its id. */
    fun updateConfiguration(configuration: Configuration)
}
