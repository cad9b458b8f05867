/** Stand-in for Glide's GlideException: why a load failed. */
package com.bumptech.glide.load.engine;

/** A failed load, with the error that caused it, if any. */
public final class GlideException extends Exception {

    /** A failure described by {@code message}, caused by {@code cause} (may be null). */
    public GlideException(String message, Throwable cause) {
        super(message, cause);
    }
}
