/*
 * Submits each downloader's download of the preparer's item to the shared executor and returns
 * that task's Future.
 */
package app.configurator.launch

import java.util.concurrent.Future
import io.reactivex.rxjava3.functions.Function

class FutureSubmitter
(
    val task: FileDownloader.Companion.DataPreparer,
) : Function<FileDownloader, Future<*>> {
    override fun apply(w: FileDownloader): Future<*> {
        return FileDownloader.executor.submit(w.download(task.item, true)) as Future<*>
    }
}
