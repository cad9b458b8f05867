package app

import android.content.Context
import java.io.File

/**
 * Where the application keeps its downloaded and generated files.
 */
object CacheFiles {

    /** The old and new locations of the files directory. */
    val locations: Locations = Locations()

    /**
     * Before database version 119 the files lived in the external files directory; they now live
     * in a directory of the internal storage.
     */
    class Locations internal constructor() {

        /**
         * The directory used before version 119, or null when the external storage is not
         * available.
         */
        fun oldDirectory(context: Context): File? = context.getExternalFilesDir(null)

        /**
         * The directory used now, inside the application's internal files directory. It is not
         * created here.
         */
        fun newDirectory(context: Context): File = File(context.filesDir, NEW_DIRECTORY_NAME)
    }

    private const val NEW_DIRECTORY_NAME = "content"
}
