/*
 * Handles the send tap on the bad-rating screen of RatingDialog. It reads the cause kept as the
 * tag of the checked radio button and submits it through CauseReason. It then turns the same
 * dialog into a thank-you screen, with close as the only visible button.
 */
package app.dialogs

import android.view.View
import androidx.appcompat.widget.AppCompatRadioButton
import app.configurator.launch.CauseReason
import com.talrerel.osmose.android.burov.R

/**
 * @see [RatingDialog.configureBadRating]
 */
internal class CauseSubmitListener(
        private val ratingDialog: RatingDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        //track radio value
        val checkedRadioButton = ratingDialog.ratingChoicesGroup?.let {
            it.findViewById<AppCompatRadioButton>(it.checkedRadioButtonId)
        }
        // When nothing is checked, checkedRadioButtonId is -1, findViewById returns null and the
        // cause falls back to OTHER; the same happens when the group itself is null.
        val checkedRadioValue = checkedRadioButton?.tag as CauseReason.BadRatingCause?
                ?: CauseReason.BadRatingCause.OTHER
        CauseReason.submitCause(checkedRadioValue)
        //then display "done" message & close button
        ratingDialog.apply {
            beginTransition()
            setMessage(R.string.sentence_rating_feedback)
            ratingChoicesScrollView?.visibility = View.GONE
            // Hiding the three flow buttons and showing close inside one transition animates the
            // swap as a single layout change.
            setPositiveButton(null)
            setNegativeButton(null)
            setLaterButton(null)
            setCloseButton(R.string.close)
            closeButton?.setOnClickListener(UnhappyAcceptListener)
        }
    }
}
