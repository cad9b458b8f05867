package com.talrerel.osmose.android.util

/** The way a navigation went: deeper or back. */
enum class AnimationDirection { FORWARD, BACKWARD }
