package com.talrerel.osmose.core.model.utils.parts

import java.math.BigDecimal

/** Laying floor tiles. */
object FloorLayout {
    /** Tiles bought on top of the room's surface, for cuts and breakage: 10 % more. */
    @JvmField
    val EXTRA_TILES_FACTOR: BigDecimal = BigDecimal("1.10")
}
