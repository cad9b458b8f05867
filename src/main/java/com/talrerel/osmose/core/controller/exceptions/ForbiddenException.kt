package com.talrerel.osmose.core.controller.exceptions

/**
 * The server refused a request that the user may not make (HTTP 403).
 */
class ForbiddenException(message: String?) : HttpException(403, message)
