package com.talrerel.osmose.core.model.objects.runtime.search

import java.io.Serializable

/** The text field of the shade search panel, titled [label], at cell [position]. */
class SearchItemString(val label: String, val position: Int) : Serializable {

    /** The text searched in the shades' names and references. */
    var value: String = ""
}
