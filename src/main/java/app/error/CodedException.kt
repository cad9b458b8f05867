package app.error

/** An exception with an error code. */
class CodedException : RuntimeException {
    /**
     * Fixed at construction; this exception never carries a cause.
     */
    val code: Int

    constructor(message: String, code: Int) : super(message) {
        this.code = code
    }
}
