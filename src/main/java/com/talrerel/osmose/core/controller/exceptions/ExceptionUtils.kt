package com.talrerel.osmose.core.controller.exceptions

import io.reactivex.rxjava3.exceptions.CompositeException
import io.reactivex.rxjava3.exceptions.UndeliverableException
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.CompletionException
import java.util.concurrent.ExecutionException

/**
 * Helpers on the errors that reach the download.
 */
object ExceptionUtils {

    /**
     * The error that [throwable] carries: the cause of the wrappers that threads, futures and
     * RxJava put around it (a plain RuntimeException with a cause among them), the first error of
     * a composite; an HTTP error of Retrofit becomes an [HttpException] of its status, an
     * [UnauthorizedException] for 401 and a [ForbiddenException] for 403.
     */
    @JvmStatic
    fun unwrap(throwable: Throwable): Throwable {
        var current = throwable
        while (true) {
            val next: Throwable? = when {
                current is CompositeException -> current.exceptions.firstOrNull()
                current is ExecutionException ||
                    current is CompletionException ||
                    current is UndeliverableException ||
                    current is InvocationTargetException ||
                    current.javaClass == RuntimeException::class.java -> current.cause
                else -> null
            }
            if (next == null || next === current) {
                break
            }
            current = next
        }
        val http = current as? retrofit2.HttpException ?: return current
        return when (http.code()) {
            401 -> UnauthorizedException(http.message())
            403 -> ForbiddenException(http.message())
            else -> HttpException(http.code(), http.message())
        }.apply { initCause(http) }
    }
}
