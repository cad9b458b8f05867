package com.talrerel.osmose.core.model.objects.server

import java.io.Serializable

/**
 * A server date, in seconds since 1970-01-01 UTC. The cache records it as the moment a table was
 * last refreshed, and sends it back when it asks for the changes since then.
 */
class Date(
    /** Seconds since 1970-01-01 UTC. */
    @JvmField val date: Long,
) : Serializable {
    /** The current time of this device. */
    constructor() : this(System.currentTimeMillis() / 1000L)

    override fun equals(other: Any?): Boolean = other is Date && other.date == date

    override fun hashCode(): Int = date.hashCode()

    override fun toString(): String = "Date($date)"

    companion object {
        @Volatile
        private var cachedDate: Date? = null

        /**
         * The server date fetched for the refresh under way, or null when none was fetched since
         * the last [clearCache].
         */
        @JvmStatic
        fun cachedDate(): Date? = cachedDate

        /** Keeps the server date for the following requests of the refresh under way. */
        @JvmStatic
        fun setCachedDate(date: Date?) {
            cachedDate = date
        }

        /** Forgets the kept server date, so the next refresh fetches it again. */
        @JvmStatic
        fun clearCache() {
            cachedDate = null
        }
    }
}
