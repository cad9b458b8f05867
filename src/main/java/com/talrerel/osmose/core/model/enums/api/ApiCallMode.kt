package com.talrerel.osmose.core.model.enums.api

/**
 * How an API call is made.
 */
enum class ApiCallMode {
    /** Not sent: the call yields no content. */
    FAKE,

    /** An HTTP GET with the call's url parameters. */
    GET,

    /** An HTTP POST with a JSON body. */
    POST,
}
