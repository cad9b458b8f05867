package com.talrerel.osmose.core.model.enums.enums_3d

/**
 * The 3D modes of the configurator, and the visualization mode a company or a catalogue asks
 * for.
 */
enum class Mode3d(private val value: String) {
    /** Free 360 view of the furniture. */
    VIEWER("viewer"),

    /** Augmented reality through the camera. */
    AR("ar"),

    /** The furniture placed on a frozen camera picture. */
    FREEZE("freeze"),

    /** The furniture placed on a picture computed beforehand. */
    FREEZE_PRECOMPUTED("freeze_precomputed"),

    /** The furniture placed on a frozen white-page picture. */
    FREEZE_WHITE_PAGE("freeze_white_page"),

    /** Taking the white-page picture. */
    WHITEPAGE_CAMERA("whitepage_camera"),

    /** Editing the white-page picture. */
    WHITEPAGE_EDITOR("whitepage_editor"),

    /** Editing the lines of a capture. */
    LINE_EDITOR("line_editor"),

    /** Editing the mask of a capture. */
    MASK_EDITOR("mask_editor"),

    /** Erasing parts of a capture. */
    ERASER("eraser"),

    /** Setting the verticals of a capture. */
    VERTICALITY("verticality"),

    /** Whatever mode the server configured. */
    SERVER_DEFAULT("server_default"),

    /** A catalogue without its own mode: its company's mode applies. */
    USE_COMPANY_VALUE("use_company_value");

    /** The text the server sends, and the cache stores, for this mode. */
    /** Whether the mode films the room with the camera: AR and the white page photo. */
    fun useCamera(): Boolean = this == AR || this == WHITEPAGE_CAMERA

    /** Whether the mode shows the project on a capture (a still photo of a room). */
    fun displayCapture(): Boolean = this == FREEZE || this == FREEZE_PRECOMPUTED || this == FREEZE_WHITE_PAGE

    fun serverValue(): String = value

    companion object {
        /**
         * Parses a stored server value, ignoring case. An unknown value throws
         * [IllegalArgumentException].
         */
        @JvmStatic
        fun fromValue(value: String): Mode3d =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) }
                ?: throw IllegalArgumentException("Unknown 3D mode : $value")

        /**
         * Parses a received value, ignoring case and surrounding blanks. A null or unknown value
         * throws [IllegalArgumentException].
         */
        @JvmStatic
        fun safeFromValue(value: String?): Mode3d {
            val wanted = value?.trim().orEmpty()
            return values().firstOrNull { it.value.equals(wanted, ignoreCase = true) }
                ?: throw IllegalArgumentException("Unknown 3D mode : $value")
        }
    }
}
