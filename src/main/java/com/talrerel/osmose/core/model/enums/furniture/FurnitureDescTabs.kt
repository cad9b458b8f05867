package com.talrerel.osmose.core.model.enums.furniture

/**
 * Sections of the furniture datasheet, in the order the datasheet lays them out.
 */
enum class FurnitureDescTabs {
    /** The photo album. */
    ALBUM,

    /** The main details. */
    DETAILS,

    /** The extra details and dynamic fields. */
    DETAILS_MORE,

    /** The full description and collection. */
    FULL_DESC,

    /** A separator between sections. */
    DIVIDER;

    /**
     * Tabs a catalogue asks its datasheet to show, as the server names them.
     */
    enum class ServerTabs(private val value: String) {
        /** The photo album. */
        ALBUM("album"),

        /** The main details. */
        DETAILS("details"),

        /** The extra details, description and collection. */
        MORE_DETAILS("more_details"),

        /** The presentation of the furniture. */
        PRESENTATION("presentation"),

        /** A tab this application does not know. */
        UNKNOWN("");

        /** The text the server sends, and the cache stores, for this tab. */
        fun serverValue(): String = value

        companion object {
            /**
             * Parses one tab, ignoring case and surrounding blanks. An unknown value gives
             * [UNKNOWN].
             */
            @JvmStatic
            fun fromValue(value: String): ServerTabs {
                val wanted = value.trim()
                if (wanted.isEmpty()) {
                    return UNKNOWN
                }
                return values().firstOrNull { it.value.equals(wanted, ignoreCase = true) } ?: UNKNOWN
            }
        }
    }
}
