package app.collections

import app.sdk.state.DefaultSdkState
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import java.io.File
import java.io.IOException

/**
 * Small helpers for files and lists.
 */
object IoUtils {

    /**
     * Receives the errors that reactive work cannot deliver to a subscriber (RxJava's global error
     * handler). Null gives RxJava's default, which throws them on the thread they arise on.
     */
    @JvmStatic
    var errorHandler: Consumer<in Throwable>?
        get() = RxJavaPlugins.getErrorHandler()
        set(value) = RxJavaPlugins.setErrorHandler(value)

    /** Makes the SDK's state; set by [register]. */
    @Volatile
    private var stateFactory: (() -> DefaultSdkState)? = null

    /**
     * Registers [factory] as the maker of the SDK's state, in place of any earlier one.
     */
    @JvmStatic
    fun register(factory: () -> DefaultSdkState) {
        stateFactory = factory
    }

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
