package com.talrerel.osmose.android.util

import app.configurator.menu.ButtonsManager

/**
 * The configurator's step-by-step help: its steps, each pointing at a button or showing a photo
 * or an animation.
 */
class StepByStepHelp {

    /** How a step is shown: beside a button, as a photo in the centre, or as an animation at the bottom. */
    enum class StepType { BUTTON, CENTER_PHOTO, GIF }

    /** What a step is: its [type], and the [button] it points at for a [StepType.BUTTON] step. */
    class StepDefinition(
        val type: StepType,
        val button: ButtonsManager.Buttons? = null,
    )

    /**
     * One step of a help of [stepCount] steps, at [index] (from 0): its [definition], [title] and
     * [text].
     */
    class Step(
        val definition: StepDefinition,
        val title: String,
        val text: String,
        val index: Int,
        val stepCount: Int,
    )
}
