package com.talrerel.osmose.core.model.enums.api

/**
 * The API an [com.talrerel.osmose.core.model.objects.runtime.api.ApiCall] is sent to.
 */
enum class ApiType {
    /** The catalogue back office. */
    TALREREL,
}
