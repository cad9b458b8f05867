package app.configuration.chooser

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import java.util.concurrent.Callable

/**
 * @param configuration Configuration to list targets from.
 * @param loader Loader holding the parameters of the listing.
 */
internal class OverridableTargetsCallable(
    val configuration: Configuration,
    val loader: ConfigurationLookup
) : Callable<Any?> {

    /**
     * Both flags are read from the loader's target type each time call() runs, not when the
     * callable is built.
     */
    override fun call(): Any? {
        return configuration.targets.allOverridableTargets(
            loader.targetType.includeAccessories,
            loader.targetType.includeShades
        )
    }

}
