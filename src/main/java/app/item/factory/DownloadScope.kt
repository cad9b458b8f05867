package app.item.factory

/**
 * Which documents of the catalogue a download brings, from every document to the fewest the
 * application can run with.
 */
enum class DownloadScope {
    /** Every document of the catalogue, for a use without network. */
    ALL,

    /** Only the documents the application needs to run. */
    REQUIRED,

    /** The documents the application needs to run, and the photos. */
    REQUIRED_WITH_PHOTOS,

    /** The least data the application can run with. */
    REQUIRED_WITH_MINIMAL_DATA,
}
