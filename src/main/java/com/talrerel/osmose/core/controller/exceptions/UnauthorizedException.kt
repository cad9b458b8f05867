package com.talrerel.osmose.core.controller.exceptions

/**
 * The server refused a request because the user is not authenticated (HTTP 401).
 */
class UnauthorizedException(message: String?) : HttpException(401, message)
