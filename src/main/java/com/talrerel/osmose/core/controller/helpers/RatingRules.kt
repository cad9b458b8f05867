package com.talrerel.osmose.core.controller.helpers

import app.data.project.PreferencesData
import app.data.project.PreferencesData.Preference
import java.time.LocalDate

/**
 * When the rating prompt shows: once the app has started [MIN_START_COUNT] times, and not before
 * the next prompt's date, which an answer to the prompt moves on. The start count and that date
 * are kept in the local database's preferences.
 */
object RatingRules {

    /** How many starts of the app come before the first prompt. */
    const val MIN_START_COUNT = 3

    /** How many days "later" puts the prompt off. */
    const val LATER_DAYS = 7L

    /** The next prompt's date after an answer that is not "later": the prompt does not come back. */
    private val NEVER: LocalDate = LocalDate.of(9999, 12, 31)

    /** Skips the next check only: set when the prompt must not show on the next closing. */
    @JvmField
    var skipNextCheck = false

    /**
     * Whether the user, after enough starts of the app, is due for the prompt on [today] (the
     * next prompt's date, if any, is reached).
     */
    fun isUserEngaged(preferences: PreferencesData, today: LocalDate = LocalDate.now()): Boolean {
        if (preferences.readInt(Preference.START_COUNT, 0) < MIN_START_COUNT) {
            return false
        }
        val next = preferences.readString(Preference.NEXT_RATING_POP_UP_DATE)?.let(LocalDate::parse)
        return next == null || !today.isBefore(next)
    }

    /** Counts one more start of the app. */
    fun countStart(preferences: PreferencesData) {
        preferences.save(Preference.START_COUNT, preferences.readInt(Preference.START_COUNT, 0) + 1)
    }

    /**
     * The user answered the prompt on [today]: it comes back [LATER_DAYS] days later when the
     * answer is [later], else never.
     */
    fun answered(preferences: PreferencesData, later: Boolean, today: LocalDate = LocalDate.now()) {
        preferences.save(Preference.NEXT_RATING_POP_UP_DATE, (if (later) today.plusDays(LATER_DAYS) else NEVER).toString())
    }
}
