package com.talrerel.osmose.android.util

import android.content.Context
import app.configurator.menu.ButtonsManager
import com.talrerel.osmose.android.burov.R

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

    companion object {
        /**
         * The configurator's help as the app ships it: each step's definition and the string of
         * its text (0 for the photo and the animation, which show none).
         */
        private val CONFIGURATOR_STEPS = listOf(
            StepDefinition(StepType.BUTTON, ButtonsManager.Buttons.POIC) to R.string.help_step_options,
            StepDefinition(StepType.BUTTON, ButtonsManager.Buttons.PROJECTS) to R.string.help_step_projects,
            StepDefinition(StepType.CENTER_PHOTO) to 0,
            StepDefinition(StepType.GIF) to 0,
        )

        /** The steps of the configurator's help, a button's step titled with its label, read from [context]. */
        @JvmStatic
        fun configuratorSteps(context: Context): List<Step> = CONFIGURATOR_STEPS.mapIndexed { index, (definition, text) ->
            Step(definition, definition.button?.let { context.getString(it.label) }.orEmpty(),
                if (text == 0) "" else context.getString(text), index, CONFIGURATOR_STEPS.size)
        }
    }
}
