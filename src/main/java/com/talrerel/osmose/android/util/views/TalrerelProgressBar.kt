package com.talrerel.osmose.android.util.views

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import ui.views.support.ProgressIntListener
import ui.views.support.ProgressValueListener

/**
 * The app's horizontal progress bar: its progress and its value (the secondary progress, shown
 * behind it) are reported to [listener] when set, while the bar's animations move them step by
 * step without reporting each step.
 */
class TalrerelProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal) {

    /** Told of each progress or value set; null for none. */
    var listener: Listener? = null

    override fun setProgress(progress: Int) {
        setProgressWithoutReporting(progress)
        listener?.onProgressChanged(progress)
    }

    override fun setSecondaryProgress(value: Int) {
        setValueWithoutReporting(value)
        listener?.onValueChanged(value)
    }

    /** Shows [progress] without telling the listener. */
    fun setProgressWithoutReporting(progress: Int) = super.setProgress(progress)

    /** Shows the value [value] without telling the listener. */
    fun setValueWithoutReporting(value: Int) = super.setSecondaryProgress(value)

    /** Told of the progress and the value set. */
    interface Listener {
        /** The progress is now [progress]. */
        fun onProgressChanged(progress: Int)

        /** The value is now [value]. */
        fun onValueChanged(value: Int)
    }

    /** An animation of the progress of [progressBar]. */
    class ProgressAnimation(val progressBar: TalrerelProgressBar) {
        /** Moves the progress to [progress] in [duration] ms, then reports it. */
        fun start(progress: Int, duration: Long) {
            ValueAnimator.ofInt(progressBar.progress, progress).apply {
                this.duration = duration
                addUpdateListener(ProgressIntListener(this@ProgressAnimation))
                doOnEnd { progressBar.progress = progress }
            }.start()
        }
    }

    /** An animation of the value of [progressBar]. */
    class ValueAnimation(val progressBar: TalrerelProgressBar) {
        /** Moves the value to [value] in [duration] ms, then reports it. */
        fun start(value: Int, duration: Long) {
            ValueAnimator.ofInt(progressBar.secondaryProgress, value).apply {
                this.duration = duration
                addUpdateListener(ProgressValueListener(this@ValueAnimation))
                doOnEnd { progressBar.secondaryProgress = value }
            }.start()
        }
    }

    private companion object {
        /** Runs [action] when the animation ends. */
        fun ValueAnimator.doOnEnd(action: () -> Unit) = addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) = action()
        })
    }
}
