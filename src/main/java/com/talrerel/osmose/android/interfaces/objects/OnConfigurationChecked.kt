package com.talrerel.osmose.android.interfaces.objects

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/** Told when a configuration of a list is checked or unchecked. */
interface OnConfigurationChecked {
    /** [config] is now [checked]. */
    fun onConfigurationCheckChanged(config: Configuration, checked: Boolean)
}
