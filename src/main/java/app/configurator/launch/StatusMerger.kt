/*
 * Merges two validation statuses into the first one that is not VALID, and v1 takes priority. For
 * example, (VALID, NO_MODEL_ERROR) gives NO_MODEL_ERROR, and the result is VALID only when both
 * statuses are.
 */
package app.configurator.launch

import app.configurator.launch.ConfiguratorLauncher.StateValidation
import io.reactivex.rxjava3.functions.BiFunction

internal object StatusMerger : BiFunction<StateValidation, StateValidation, StateValidation> {
    override fun apply(v1: StateValidation, v2: StateValidation): StateValidation {
        return if (v1 === StateValidation.VALID) {
            if (v2 !== StateValidation.VALID) {
                v2
            } else {
                StateValidation.VALID
            }
        } else {
            v1
        }
    }
}
