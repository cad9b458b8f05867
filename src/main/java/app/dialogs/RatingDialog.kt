/*
 * A single rating dialog whose one inflated layout is reused for every step of the rating flow.
 * configureDialog finds the views, fills the cause choices and shows the first question.
 * configureRealRating and configureBadRating switch to later steps, and CauseSubmitListener
 * switches to the thank-you step. Each step begins a delayed transition and then rewrites the
 * message, the visibility and labels of the buttons and their click listeners. That way the
 * changes animate inside the container and earlier listeners are replaced.
 */
package app.dialogs

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.RadioGroup
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import app.configurator.launch.CauseReason
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelTextView

/**
 * This dialog has several modes, shown throughout the rating flow.
 */
internal class RatingDialog : BaseDialog() {
    /**
     * Set only in configureDialog, so before it runs every step helper is a no-op on the null
     * views.
     */
    private var container: ViewGroup? = null
    /**
     * Internal so that CauseSubmitListener can hide the choices and read the checked cause.
     */
    internal var ratingChoicesScrollView: View? = null
    internal var ratingChoicesGroup: RadioGroup? = null
    private var messageView: TalrerelTextView? = null
    private var positiveButton: TalrerelButton? = null
    private var negativeButton: TalrerelButton? = null
    private var laterButton: TalrerelButton? = null
    internal var closeButton: TalrerelButton? = null

    /**
     * Created once on first use and shared by every step change.
     */
    private val transitionLazy: Lazy<TransitionSet> = lazy(TransitionProvider)

    override fun configureDialog(builder: AlertDialog.Builder) {
        //region Find views
        container = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_rating, null) as ViewGroup
        // The answers' listeners find the dialog from their button (see RatingFlowListener.close).
        container!!.tag = this
        ratingChoicesScrollView = container!!.findViewById(R.id.dialog_rating_choices)
        ratingChoicesGroup = container!!.findViewById(R.id.dialog_rating_choices_group)
        messageView = container!!.findViewById(R.id.dialog_rating_message)
        positiveButton = container!!.findViewById(R.id.dialog_rating_positive)
        negativeButton = container!!.findViewById(R.id.dialog_rating_negative)
        laterButton = container!!.findViewById(R.id.dialog_rating_later)
        closeButton = container!!.findViewById(R.id.dialog_rating_close)
        //endregion

        ratingChoicesGroup?.let {
            addRadio(it, R.string.sentence_rating_cause_download, CauseReason.BadRatingCause.DOWNLOAD_PROBLEMS)
            addRadio(it, R.string.sentence_rating_cause_missing_products, CauseReason.BadRatingCause.MISSING_PRODUCTS)
            addRadio(it, R.string.sentence_rating_cause_ar, CauseReason.BadRatingCause.AR_PROBLEMS)
            addRadio(it, R.string.sentence_rating_cause_purchase, CauseReason.BadRatingCause.MISSING_PURCHASE)
            addRadio(it, R.string.sentence_rating_cause_bug, CauseReason.BadRatingCause.BUGS)
            // addRadio returns the new button's id, so OTHER, added last, starts checked and a
            // cause is always selected unless the user's choice replaces it.
            it.check(addRadio(it, R.string.sentence_rating_cause_other, CauseReason.BadRatingCause.OTHER))
        }

        //region Start the rating flow
        beginTransition()
        setMessage(R.string.sentence_rating_test)
        setPositiveButton(R.string.yes)
        setNegativeButton(R.string.no)
        setLaterButton(R.string.next_time)
        setCloseButton(null)
        // The cause choices stay hidden until configureBadRating shows them.
        ratingChoicesScrollView?.visibility = View.GONE
        positiveButton?.setOnClickListener(RatingChoiceListener(0, this))
        negativeButton?.setOnClickListener(RatingChoiceListener(1, this))
        laterButton?.setOnClickListener(TestLaterListener)
        //endregion

        builder.setView(container)
    }

    /**
     * Modify container layout (position of choices, labels) with animation.
     */
    internal fun beginTransition() {
        // Does nothing while container is null. It captures the current layout so the next changes
        // animate over 200 ms.
        container?.apply { TransitionManager.beginDelayedTransition(this, transitionLazy.value) }
    }

    /**
     * Unlike the other steps, it leaves the close button as it is and does not change the choices'
     * content.
     */
    fun configureRealRating() {
        beginTransition()
        setMessage(R.string.sentence_rating_real)
        setPositiveButton(R.string.yes)
        setNegativeButton(R.string.no)
        setLaterButton(R.string.next_time)
        ratingChoicesScrollView?.visibility = View.GONE
        positiveButton?.setOnClickListener(RatingClickListeners.positive)
        negativeButton?.setOnClickListener(RatingClickListeners.negative)
        laterButton?.setOnClickListener(RatingClickListeners.later)
    }

    internal fun setPositiveButton(@StringRes textRes: Int?) {
        setButton(positiveButton, textRes)
    }

    internal fun setNegativeButton(@StringRes textRes: Int?) {
        setButton(negativeButton, textRes)
    }

    internal fun setLaterButton(@StringRes textRes: Int?) {
        setButton(laterButton, textRes)
    }

    internal fun setCloseButton(@StringRes textRes: Int?) {
        setButton(closeButton, textRes)
    }

    internal fun setMessage(@StringRes textRes: Int) {
        // Uses the dialog's own string lookup, so it needs the fragment to be attached.
        messageView?.text = AppHelpers.getString(this, textRes)
    }

    private fun setButton(button: TalrerelButton?, @StringRes textRes: Int?) {
        button?.apply {
            // A null label hides the button instead of clearing its text. GONE also frees its
            // space, so the remaining buttons close up.
            if (textRes == null) {
                visibility = View.GONE
            } else {
                text = AppHelpers.getString(this@RatingDialog, textRes)
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Add a new radio button with text to given Radiogroup.
     *
     * @param tag Cause kept as the radio button's tag.
     * @return ID of added radio button
     */
    @IdRes
    private fun addRadio(radioGroup: RadioGroup, @StringRes textRes: Int, tag: CauseReason.BadRatingCause): Int {
        // Converts 6 dp to pixels for this display; for example, at density 2.0 this gives 12 px,
        // and any fraction is truncated.
        val context = radioGroup.context
        // 6dp between choices
        val padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6f, context.resources.displayMetrics).toInt()
        // Created with no id; RadioGroup.addView assigns a generated one, so radio.id is read only
        // after adding.
        val radio = AppCompatRadioButton(this.context)

        //ui
        radio.text = AppHelpers.getString(this, textRes)

        //tag
        radio.tag = tag

        //padding
        radio.setPaddingRelative(0, padding, 0, padding)

        //add
        radioGroup.addView(radio)
        // Valid only because addView has already run; before it, the id is View.NO_ID and
        // RadioGroup.check would not find it.
        return radio.id
    }

    /**
     * Shows the bad rating causes to choose from.
     */
    internal fun configureBadRating() {
        // Send goes to CauseSubmitListener, which reads the checked radio's tag and switches to
        // the thank-you step.
        beginTransition()
        setMessage(R.string.sentence_rating_cause_title)
        setPositiveButton(R.string.send)
        setNegativeButton(R.string.close)
        setLaterButton(R.string.next_time)
        setCloseButton(null)
        ratingChoicesScrollView?.visibility = View.VISIBLE
        positiveButton?.setOnClickListener(CauseSubmitListener(this))
        negativeButton?.setOnClickListener(RatingFlowListener.dismiss)
        laterButton?.setOnClickListener(RatingFlowListener.later)
    }

    /**
     * A function object used as the lazy initializer for transitionLazy: a 200 ms AutoTransition
     * with deceleration.
     */
    private object TransitionProvider : () -> TransitionSet {
        override fun invoke(): TransitionSet {
            return AutoTransition()
                    .setDuration(200)
                    .setInterpolator(DecelerateInterpolator())
        }
    }

    internal companion object Factory {
        fun newInstance(): RatingDialog {
            val dialog = RatingDialog()
            val bundle = Bundle()
            // Sets only the cancel-button flag in the arguments; the bundle holds no title or
            // message.
            bundle.putBoolean("CancelButtonKey", false)
            dialog.arguments = bundle
            return dialog
        }
    }
}
