package app.item.factory

import io.reactivex.rxjava3.core.FlowableEmitter

/**
 * Maps the rows of a cursor to items, a chunk at a time: each full chunk (and the last, partial
 * one) goes to [onChunk] before its items are emitted to [emitter] or added to the result of
 * [execute].
 */
class ChunkedMapper<T : Any> private constructor(private val chunkSize: Int) {

    /** Maps the current row of the cursor to an item; a row mapped to null is skipped. */
    var reader: ((DataCursor) -> T?)? = null

    /** Keeps only the items it accepts, when set. */
    var filter: ((T) -> Boolean)? = null

    /**
     * Runs on every chunk of items before they are handed on; the items it removes from the chunk
     * are not handed on.
     */
    var onChunk: ((MutableList<T>) -> Unit)? = null

    /**
     * Receives the items when set; [execute] then returns an empty list and stops reading once the
     * emitter is cancelled.
     */
    var emitter: FlowableEmitter<in T>? = null

    private var cursor: DataCursor? = null

    /**
     * Sets the mapping of a row to an item.
     */
    fun readWith(reader: (DataCursor) -> T) {
        this.reader = reader
    }

    /**
     * Sets the cursor whose rows are read. The cursor is not closed here.
     */
    fun readFrom(cursor: DataCursor) {
        this.cursor = cursor
    }

    /**
     * Reads every remaining row of the cursor.
     *
     * @return the items, in row order, or an empty list when an [emitter] is set.
     */
    fun execute(): List<T> {
        val source = checkNotNull(cursor) { "No cursor to read from" }
        val map = checkNotNull(reader) { "No reader to map rows with" }
        val result = ArrayList<T>()
        var chunk = ArrayList<T>(chunkSize)
        while (!isCancelled() && source.moveToNext()) {
            val item = map(source)
            if (item != null && filter?.invoke(item) != false) {
                chunk.add(item)
            }
            if (chunk.size >= chunkSize) {
                handOn(chunk, result)
                chunk = ArrayList(chunkSize)
            }
        }
        if (chunk.isNotEmpty() && !isCancelled()) {
            handOn(chunk, result)
        }
        return result
    }

    private fun isCancelled(): Boolean = emitter?.isCancelled ?: false

    private fun handOn(chunk: MutableList<T>, result: MutableList<T>) {
        onChunk?.invoke(chunk)
        val downstream = emitter
        if (downstream == null) {
            result.addAll(chunk)
        } else {
            for (item in chunk) {
                if (downstream.isCancelled) return
                downstream.onNext(item)
            }
        }
    }

    companion object {
        /**
         * A mapper handing items on in chunks of [chunkSize].
         */
        @JvmStatic
        fun <T : Any> create(chunkSize: Int): ChunkedMapper<T> = ChunkedMapper(chunkSize)
    }
}
