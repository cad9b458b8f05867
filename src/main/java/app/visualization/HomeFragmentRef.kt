package app.visualization

import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

/**
 * The configurator's screen, [fragment], as its listeners hold it.
 */
class HomeFragmentRef(
    /** The screen whose child fragments hold the project menu. */
    val fragment: VisualizationMainFragment
)
