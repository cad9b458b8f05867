package app.core.client.base.storage

import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType

/** The application's own directories. */
object Directories {

    /** The path of the directory of [type], made when missing. */
    @JvmStatic
    fun of(type: DirectoryType): String = Model.files().directoryFor(type)
}
