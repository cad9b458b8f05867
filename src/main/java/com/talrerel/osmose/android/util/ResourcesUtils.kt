package com.talrerel.osmose.android.util

/** Helpers for the app's resources. */
object ResourcesUtils {

    /** Below this much heap (in bytes), photos are loaded at a lower size. */
    private const val LOW_HEAP_BYTES = 128L * 1024 * 1024

    /**
     * The size multiplier of the photos loaded: half their size when the app's heap is small
     * (under 128 MB), else their full size.
     */
    @JvmField
    val LOW_HEAP_MULT: Float = if (Runtime.getRuntime().maxMemory() < LOW_HEAP_BYTES) 0.5f else 1f
}
