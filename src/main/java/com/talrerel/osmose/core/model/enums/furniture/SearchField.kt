package com.talrerel.osmose.core.model.enums.furniture

/**
 * The predefined fields of the furniture search, which a catalogue enables one by one.
 */
enum class SearchField {
    /** Free text over names and references. */
    SIMPLE_SEARCH,

    /** First dimension. */
    X,

    /** Second dimension. */
    Y,

    /** Third dimension. */
    Z,

    /** Furniture name. */
    NAME,

    /** Furniture reference. */
    REFERENCE,

    /** Collection of the furniture. */
    COLLECTION,

    /** Provider of the furniture. */
    PROVIDER,

    /** Price, searched within a range. */
    PRICE,
}
