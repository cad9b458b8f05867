package app.configurator.parts

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.BasePart

/**
 * The state of one removal of parts by [PartsRemover]: what was asked ([loadRequest]), the parts
 * being removed and the [machine] that follows the removal's steps.
 */
class PartsRemovalState(
    /** What was asked. */
    val loadRequest: LoadRequest,
    /** Follows the removal's steps. */
    val machine: PartsRemovalMachine = PartsRemovalMachine(),
) {
    /** The parts being removed. */
    val parts: MutableList<BasePart<*>> = ArrayList()

    /** A removal asked of the configurator: [part] of [configuration], chosen as [partChooserItem] if from a chooser. */
    class LoadRequest(
        /** The configuration the part leaves. */
        val configuration: Configuration,
        /** The part asked to be removed. */
        val part: BasePart<*>?,
        /** The chooser's item the removal came from, or null. */
        val partChooserItem: Any?,
    ) {
        /** Whether the removal was cancelled: its failures are no longer reported. */
        @Volatile
        var cancelled = false
    }
}
