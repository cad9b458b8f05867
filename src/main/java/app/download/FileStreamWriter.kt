/*
 * Writes appended text to a file as UTF-8. The file is opened and truncated on construction,
 * append calls can be chained, and close must be called to flush and release it.
 */
package app.download

import com.talrerel.osmose.core.model.application.FileStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter

/**
 * OutputStreamWriter implementation of FileStream.
 */
class FileStreamWriter(filePath: String) : FileStream {
    private val writer = OutputStreamWriter(FileOutputStream(filePath), Charsets.UTF_8)

    override fun append(toAppend: String): FileStream {
        writer.write(toAppend)
        return this
    }

    @Throws(IOException::class)
    override fun close() {
        writer.flush()
        writer.close()
    }
}
