package com.talrerel.osmose.android.interfaces.objects

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/** Told when a configuration of a list is tapped. */
interface OnConfigurationClicked {
    /** [config], at [position] in the list, was tapped. */
    fun onConfigurationClicked(config: Configuration, position: Int)
}
