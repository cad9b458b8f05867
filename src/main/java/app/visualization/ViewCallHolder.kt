package app.visualization

import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.util.StepByStepHelp

/**
 * A step of the configurator's step-by-step help, [helpStep], to be shown by [fragment].
 */
class ViewCallHolder(
    /** The screen that fills the help's bubble. */
    val fragment: VisualizationMainFragment,
    /** The step the bubble shows. */
    val helpStep: StepByStepHelp.Step
)
