package app.io

import java.io.File
import java.io.IOException

/**
 * Moves this file or directory into [targetDirectory], keeping its name. The target directory is
 * created if needed. With [replaceExisting], an entry of the same name in the target directory is
 * deleted first; otherwise its presence fails the move. When a plain rename is not possible (for
 * example across storage volumes), the content is copied, then the original is deleted.
 *
 * @throws IOException if the file cannot be moved.
 */
fun File.mv(targetDirectory: File, replaceExisting: Boolean) {
    val target = File(targetDirectory, name)
    if (target.exists()) {
        if (!replaceExisting) throw IOException("$target already exists")
        if (!target.deleteRecursively()) throw IOException("Cannot delete $target")
    }
    if (!targetDirectory.isDirectory && !targetDirectory.mkdirs()) {
        throw IOException("Cannot create $targetDirectory")
    }
    if (renameTo(target)) return

    // copyRecursively throws on the first failure; the original is only deleted after a full copy.
    copyRecursively(target, overwrite = replaceExisting)
    if (!deleteRecursively()) throw IOException("Cannot delete $this after copying it to $target")
}
