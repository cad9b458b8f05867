package app.datalayer.fill

/**
 * What a data layer loads besides the rows of the items it reads.
 */
enum class FillMode(
    /** Whether the linked data (categories, families, relations, media, data cache) is loaded. */
    val fillOther: Boolean,
    /** Whether the options are loaded. */
    val fillOptions: Boolean,
    /** Whether the construction data of structures is prepared. */
    val fillConstructionData: Boolean,
) {
    /** Everything is loaded. */
    ALL(true, true, true),

    /** Everything but the options. */
    NO_OPTIONS(true, false, true),

    /** Only the construction data. */
    CONSTRUCTION_ONLY(false, false, true),

    /** Nothing besides the rows. */
    NOTHING(false, false, false),
}
