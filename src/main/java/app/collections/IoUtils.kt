package app.collections

import java.io.File
import java.io.IOException

/**
 * Small helpers for files and lists.
 */
object IoUtils {

    /**
     * A new file name, unique among the names it gives, to store a file under in a directory.
     */
    @JvmStatic
    fun generateFileName(): String = java.util.UUID.randomUUID().toString()

    /**
     * Deletes everything inside [directory] and keeps the directory itself. A missing directory is
     * left missing.
     *
     * @throws IOException if an entry cannot be deleted.
     */
    @JvmStatic
    fun clear(directory: File) {
        directory.listFiles()?.forEach { entry ->
            if (!entry.deleteRecursively()) throw IOException("Cannot delete $entry")
        }
    }

    /**
     * A new mutable list holding [items] in order.
     */
    @JvmStatic
    fun <T> asList(vararg items: T): MutableList<T> = arrayListOf(*items)

    /**
     * A new mutable list holding [items] in order.
     */
    @JvmStatic
    fun <T> listOf(vararg items: T): MutableList<T> = arrayListOf(*items)

    /**
     * Whether [array] holds an element equal to [item].
     */
    @JvmStatic
    fun <T> contains(array: Array<out T>, item: T): Boolean = array.contains(item)

    /**
     * A new mutable list holding [items] in order.
     */
    @JvmStatic
    fun <T> newArrayList(vararg items: T): ArrayList<T> = arrayListOf(*items)
}
