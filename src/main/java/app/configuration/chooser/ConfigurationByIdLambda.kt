/*
 * Looks up a configuration in the helper's project state by id.
 */
package app.configuration.chooser

import com.talrerel.osmose.core.model.objects.runtime.Configuration

class ConfigurationByIdLambda(
    val ids: List<Long>) : (ConfiguratorHelperImpl) -> Configuration? {

    override fun invoke(helper: ConfiguratorHelperImpl): Configuration? {
        // Only the first id is used, and an empty list throws. A missing controller, session or
        // project state gives null.
        return helper.controller?.session?.projectState?.findConfiguration(ids[0])
    }

}
