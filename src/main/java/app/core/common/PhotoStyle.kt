package app.core.common

/**
 * How a photo is fitted into its frame.
 */
enum class PhotoStyle(private val value: String) {
    /** The photo fills the frame and is cropped. */
    CENTER_CROP("center_crop"),

    /** The whole photo is shown inside the frame. */
    FIT_CENTER("fit_center"),

    /** The style set for the parent (the catalog's style for its categories) applies. */
    PARENT_POLICY("parent_policy");

    /** The value of this style in the server data. */
    fun serverValue(): String = value

    companion object {
        /**
         * The style of server value [value], ignoring case and surrounding blanks, or null when
         * no style has it.
         */
        @JvmStatic
        fun fromValue(value: String?): PhotoStyle? {
            val wanted = value?.trim() ?: return null
            return values().firstOrNull { it.value.equals(wanted, ignoreCase = true) }
        }
    }
}
