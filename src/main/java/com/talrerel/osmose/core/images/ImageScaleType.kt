package com.talrerel.osmose.core.images

/** How a picture fills the place it is shown in. */
enum class ImageScaleType {
    /** Whole, centred, with margins where the proportions differ. */
    FIT_CENTER,

    /** Filling the place, centred, cut where the proportions differ. */
    CENTER_CROP,
}
