package com.talrerel.osmose.core.model.enums.project

/**
 * What a project's scene is placed in, stored by its name.
 */
enum class EnvironmentType {
    /** No environment. */
    NONE,

    /** A 3D room, built as a configuration. */
    ROOM_3D,

    /** A capture given by the server. */
    SERVER_CAPTURE,

    /** Photos the user took. */
    USER_CAPTURE,

    /** A picture of a white page, measured. */
    WHITEPAGE_CAPTURE,

    /** A white page picture still being measured. */
    WHITEPAGE_DRAFT;

    companion object {
        /** The type stored as [value], or null when [value] names none. */
        @JvmStatic
        fun fromValue(value: String?): EnvironmentType? = values().firstOrNull { it.name == value }
    }
}
