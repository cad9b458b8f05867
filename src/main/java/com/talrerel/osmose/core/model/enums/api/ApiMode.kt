package com.talrerel.osmose.core.model.enums.api

/**
 * How the cache is being refreshed from the API: the caches receive it before and after they add
 * the received rows.
 */
enum class ApiMode {
    /** Every object is downloaded again. */
    FULL,

    /** Only the objects changed since the last update are downloaded. */
    DIFF,
}
