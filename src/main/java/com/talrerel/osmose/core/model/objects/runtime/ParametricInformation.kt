package com.talrerel.osmose.core.model.objects.runtime

import com.talrerel.osmose.core.model.enums.furniture.ParametricType

/**
 * The dimensions chosen for a parametric furniture, as stored with its configuration.
 */
class ParametricInformation private constructor(
    /** The kind of parametric furniture. */
    @JvmField val type: ParametricType,
    /** The chosen width. */
    @JvmField val width: Float,
    /** The chosen height. */
    @JvmField val height: Float,
    /** The chosen depth. */
    @JvmField val depth: Float,
    /** The chosen volume. */
    @JvmField val volume: Int,
    /** The chosen order; null for [ParametricType.OPTIMUM_CLASSIC]. */
    @JvmField val order: Int?,
    /** The number of door panels; the dimensions stored give none. */
    @JvmField val doorPanelCount: Int = 0,
    /** The fixed width of each door panel; the dimensions stored give none. */
    @JvmField val fixedIndividualDoorWidth: Float = 0f,
) {
    companion object {
        /**
         * The dimensions of an [ParametricType.OPTIMUM_CLASSIC] furniture.
         */
        @JvmStatic
        fun optimumClassic(width: Float, height: Float, depth: Float, volume: Int): ParametricInformation =
            ParametricInformation(ParametricType.OPTIMUM_CLASSIC, width, height, depth, volume, null)

        /**
         * The dimensions of an [ParametricType.OPTIMUM_OPTISSIME] furniture.
         */
        @JvmStatic
        fun optimumOptissime(width: Float, height: Float, depth: Float, volume: Int, order: Int): ParametricInformation =
            ParametricInformation(ParametricType.OPTIMUM_OPTISSIME, width, height, depth, volume, order)
    }
}
