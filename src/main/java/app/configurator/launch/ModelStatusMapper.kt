/*
 * Maps a configuration to a validation status. It is VALID as soon as one document of its
 * structure's models has the file type "model" or "param", and NO_MODEL_ERROR otherwise, including
 * when the model list is empty.
 */
package app.configurator.launch

import app.configurator.launch.ConfiguratorLauncher.StateValidation
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.functions.Function

internal object ModelStatusMapper : Function<Configuration, StateValidation> {
    override fun apply(configuration: Configuration): StateValidation {
        // A configuration without a structure has no model either.
        val models = configuration.structure()?.models().orEmpty()
        // The scan stops at the first matching document, and documents of any other type are
        // skipped.
        for (document in models) {
            if (document.fileType() == "model") {
                return StateValidation.VALID
            } else if (document.fileType() == "param") {
                return StateValidation.VALID
            }
        }
        return StateValidation.NO_MODEL_ERROR
    }
}
