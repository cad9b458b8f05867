package com.talrerel.osmose.core.model.enums.api

/**
 * Header values a POST call can carry; the connexion turns each into its text when the call is
 * built.
 */
enum class APIHeader {
    /** "application/json". */
    APPLICATION_JSON,

    /** The time of the request, in GMT. */
    TIMESTAMP_UNIX_GMT,
}
