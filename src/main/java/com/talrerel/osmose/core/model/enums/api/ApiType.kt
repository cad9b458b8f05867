package com.talrerel.osmose.core.model.enums.api

/**
 * The API an [com.talrerel.osmose.core.model.objects.runtime.api.ApiCall] is sent to.
 */
enum class ApiType {
    /** The catalogue back office. */
    TALREREL,
    ;

    /**
     * Whether [endpoint], reached through this API, answers a JSON array of objects rather than
     * one object.
     */
    fun isList(endpoint: APIEndpoint): Boolean = endpoint.isList
}
