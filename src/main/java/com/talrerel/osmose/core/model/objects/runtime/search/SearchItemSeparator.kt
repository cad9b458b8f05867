package com.talrerel.osmose.core.model.objects.runtime.search

import java.io.Serializable

/** A line between two entries of the shade search panel, at cell [position]. */
class SearchItemSeparator(val position: Int) : Serializable
