/*
 * Drives the rating dialog against a fresh storage database and an analytics tracker whose rating
 * calls are recorded in events, in call order. The prompt helper counts starts in the preferences
 * and consults RatingRules before showing the dialog. The tests then find and tap its visible
 * texts, and later checks read the rules for when to ask again from those same preferences.
 */
package app.dialogs

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.analytics.events.AppContextHolder
import app.analytics.events.AppInterface
import app.cache.StorageDatabase
import app.configurator.launch.CauseReason.BadRatingCause
import app.data.project.PreferencesData
import app.item.factory.DataLayer
import core.controller.listeners.events.RatingEvent
import app.sdk.implementation.DefaultAppInterface
import com.talrerel.osmose.core.controller.helpers.RatingRules
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The rating prompt, shown once the app has started three times: each answer goes to the
 * analytics (the unhappy user's cause too) and closes the prompt, which comes back a week later
 * after "Next time" and never after an answer.
 */
@RunWith(RobolectricTestRunner::class)
class RatingDialogTest {

    private val app = RuntimeEnvironment.getApplication()
    private val events = ArrayList<Any>()
    private lateinit var preferences: PreferencesData
    /**
     * Taken once, so the plusDays and plusYears checks below are all measured from the same day.
     */
    private val today = LocalDate.now()

    @Before
    fun setUp() {
        StorageDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        StorageDatabase.init(app)
        preferences = PreferencesData(DataLayer.instance())
        // Delegation to DefaultAppInterface keeps every other call unchanged; only rating events
        // and bad-rating causes are diverted into events.
        AppContextHolder.AnalyticsTracker.init(object : AppInterface by DefaultAppInterface(app) {
            override fun trackEvent(event: RatingEvent) { events += event }
            override fun sendBadRatingCause(cause: BadRatingCause) { events += cause }
        })
    }

    /** Shows the prompt as the configurator does, after the app's [starts] starts. */
    private fun prompt(starts: Int): Boolean {
        // Starts add up in the stored preferences, so prompt(2) followed by prompt(1) makes three
        // starts in all.
        repeat(starts) { RatingRules.countStart(preferences) }
        if (!RatingRules.isUserEngaged(preferences, today)) return false
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        RatingDialog.newInstance().show(activity.supportFragmentManager, "rating")
        shadowOf(Looper.getMainLooper()).idle()
        return true
    }

    /**
     * Lazily yields the view and then each descendant, depth-first.
     */
    private fun views(view: View): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
    }

    /**
     * Only shown text views count, so text on hidden steps of the dialog is left out.
     */
    private fun texts() = views(ShadowDialog.getLatestDialog().window!!.decorView)
        .filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }.toList()

    private fun tap(text: String) {
        // first throws when no visible text matches, so a missing button fails the test at the
        // tap.
        views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.isShown && it.text == text }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aHappyUserRatesLaterAndIsAskedAgainAWeekLater() {
        assertFalse(prompt(2))
        assertTrue(prompt(1))
        assertTrue("Do you like the app?" in texts())
        tap("Yes")
        assertTrue("Would you rate it in the store?" in texts())
        tap("Next time")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf(RatingEvent.RATING_TEST_ACCEPT, RatingEvent.RATING_ACTION_LATER), events)
        // After Next time, the prompt is held back for six days and allowed again from the
        // seventh.
        assertFalse(RatingRules.isUserEngaged(preferences, today.plusDays(6)))
        assertTrue(RatingRules.isUserEngaged(preferences, today.plusDays(7)))
    }

    @Test
    fun anUnhappyUsersCauseGoesToTheAnalyticsAndThePromptEnds() {
        assertTrue(prompt(3))
        tap("No")
        tap("The app has bugs")
        tap("Send")
        assertTrue("Thank you for your feedback!" in texts())
        tap("Close")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf(RatingEvent.RATING_TEST_DECLINE, BadRatingCause.BUGS, RatingEvent.RATING_UNHAPPY_ACCEPT), events)
        // Once the user has answered, the prompt stays off even a year later.
        assertFalse(RatingRules.isUserEngaged(preferences, today.plusYears(1)))
    }
}
