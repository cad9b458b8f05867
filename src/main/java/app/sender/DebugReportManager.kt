package app.sender

import android.app.Activity
import android.text.TextUtils
import app.activities.ActivityHost
import database.Caches
import core.errors.ErrorMessage
import com.talrerel.osmose.core.controller.error.ErrorBuilder.TalrerelError
import app.configurator.launch.FileDownloader
import app.configurator.launch.SubscriptionHelper
import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.QueryBuilder
import app.datalayer.cache.documents.FailedDocuments
import app.download.DownloadCache
import com.talrerel.common.android.settings.LocalSettings
import text.functions.Callback
import com.talrerel.osmose.android.util.AppHelpers
import com.google.common.base.Joiner
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.objects.server.Document
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File

object DebugReportManager {

    var debugDownloadEnabled = false

    var debugModeEnabled = false

    var dataValidationModeEnabled = false

    /**
     * Reset at null when a debug report finds no error.
     */
    var lastReportStatus: Boolean? = null

    /**
     * Créer le rapport.
     *
     * @param activity If this is an [ActivityHost] a message will be shown with the result of the report.
     */
    fun generateFailedDocumentReport(
        subscriptions: SubscriptionHelper,
        errorHandler: (TalrerelError) -> Unit,
        onResult: ((t: String?) -> Unit)?,
        activity: Activity,
    ) {
        // When neither failure source has entries there is nothing to report. Outside debug mode
        // the method returns without calling onResult or errorHandler.
        if (FileDownloader.failedDocumentIds.isEmpty() && FailedDocuments.ids().isEmpty()) {
            if (debugModeEnabled) {
                lastReportStatus = null
                // A report file left by an earlier run is deleted, so it cannot be taken for the
                // current, error-free result.
                val debugReportFile = debugReportFile()
                if (debugReportFile.exists()) {
                    debugReportFile.delete()
                }
                onResult?.invoke(null)
                if (activity is ActivityHost) {
                    AppHelpers.showMessage(activity, "Aucune erreur détectée", -2)
                } else {
                    // Without an ActivityHost to show the message, lastReportStatus is set to
                    // false.
                    lastReportStatus = false
                }
                // This does nothing unless debugDownloadEnabled is also set.
                onSplashscreenOpen(activity)
            }
            return
        }

        // The ids are copied before both sources are cleared. This report keeps them, and the next
        // report starts empty. toSet also drops duplicate ids.
        val errors = FileDownloader.failedDocumentIds.toSet()
        val documentErrors = FailedDocuments.ids().toSet()
        FileDownloader.failedDocumentIds.clear()
        FailedDocuments.ids().clear()
        // In debug mode the documents are downloaded again under the "DEBUG_DOWNLOAD"
        // subscription. Otherwise one error is raised whose detail lists the ids of both sources,
        // comma-joined, e.g. "12,15".
        if (debugModeEnabled) {
            subscriptions.add(
                "DEBUG_DOWNLOAD",
                DocumentDownloadFunction(
                    downloadFailures = errors,
                    documentFailures = documentErrors,
                    onResult = onResult,
                    errorHandler = errorHandler,
                    activity = activity
                )
            )
        } else {
            val throwable: Throwable = IllegalStateException("Failed to download some documents")
            val errorMessage: ErrorMessage = ErrorMessage.mapper.map(throwable)
            errorMessage.addDetail(Joiner.on(",").join(errors + documentErrors))
            errorHandler(errorMessage.error)
        }
    }

    /**
     * Appelé pour mapper le fileableType à une page et à un message.
     *
     * @param fileableType le type de l'element associé au fichier.
     * @return Une pair dont la gauche représente la page correspondant à l'objet (null si on ne trouve pas la page) et la droite représente le message.
     */
    fun urlAndMessageOf(fileableType: String): Pair<String?, String> {
        // url stays null for types with no page. message defaults to the raw type, so an unknown
        // type still yields text. Examples: "shortcut" gives (null, " du raccourci ") and "xyz"
        // gives (null, "xyz").
        var url: String? = null
        var message: String = fileableType

        when (fileableType) {
            "accessory" -> {
                url = "accessories"
                message = " de l'accessoire "
            }

            "collection" -> {
                url = "collections"
                message = " de la collection "
            }

            "apppersonalization" -> {
                message = " de la personnalisation "
            }

            "markerset" -> {
                message = " du marqueur "
            }

            "furniture" -> {
                url = "furnitures"
                message = " du meuble "
            }

            "homepage" -> {
                url = "homepages"
                message = " de la page d'accueil "
            }

            "shortcut" -> {
                message = " du raccourci "
            }

            "category" -> {
                url = "categories"
                message = " de la catégorie "
            }

            "shade" -> {
                url = "shades"
                message = " du coloris "
            }

            "theme" -> {
                message = " du thème "
            }

            "trend" -> {
                url = "trends"
                message = " de la tendance "
            }

            "structure" -> {
                url = "structures"
                message = " de la structure "
            }

            "accessorization::theme" -> {
                message = " du thème d'assemblage "
            }

            "capture" -> {
                url = "captures"
                message = " de la capture serveur "
            }

            "catalog" -> {
                url = ""
                message = " du catalogue "
            }

            "pointofinformation" -> {
                message = " du point d'information "
            }
        }
        return Pair(url, message)
    }

    /**
     * When debug download is enabled, clears all cached files, resets the feature flags and restarts the splashscreen.
     */
    fun onSplashscreenOpen(activity: Activity) {
        // Without debug download, opening the splashscreen leaves caches, flags and the current
        // activity untouched.
        if (!debugDownloadEnabled) {
            return
        }
        // Caches are emptied and the feature flags are reset before the splashscreen starts, so it
        // begins from a blank state. A failure while emptying goes to ReportErrorAction.
        Caches.FurnitureCache.manager().emptyAll(
            true,
            null,
            ReportErrorAction
        )
        LocalSettings.FeatureFlags.reset()
        SplashScreenActivity.start(activity)
    }

    /**
     * Returns the debug report file.
     */
    fun debugReportFile(): File =
        File(File(Model.files().externalDirectoryFor(ExternalDirectoryType.DOWNLOADS), "Rapports de bugs"), "Rapport.html")


    /**
     * A throwable raised while emptying caches is mapped and reported. It does not stop the
     * splashscreen restart.
     */
    object ReportErrorAction : Callback<Throwable> {
        override fun call(throwable: Throwable) {
            ErrorMessage.mapper.map(throwable).reporter.report()
        }
    }

    class DocumentDownloadFunction(
        val downloadFailures: Set<Long>,
        val documentFailures: Set<Long>,
        val onResult: ((t: String?) -> Unit)?,
        val errorHandler: (TalrerelError) -> Unit,
        val activity: Activity,
    ) : () -> Disposable {
        /**
         * The runnable and both actions receive this instance, so they share the failure sets,
         * onResult, errorHandler and activity.
         */
        override fun invoke(): Disposable = Completable
            .fromRunnable(DownloadRunnable(this))
            .subscribeOn(Schedulers.io())
            .subscribe(DownloadSuccessAction(this), DownloadErrorAction(this))
    }

    /**
     * Downloads again, one at a time, each document of [function]'s failure sets, and writes the
     * report of those that fail again to [debugReportFile]. When none fails again, an earlier
     * report file is deleted instead.
     */
    class DownloadRunnable(private val function: DocumentDownloadFunction) : Runnable {
        override fun run() {
            val failures = LinkedHashMap<Long, String>()
            for (documentId in function.downloadFailures + function.documentFailures) {
                val document = documentOf(documentId)
                if (document == null) {
                    failures[documentId] = "Document $documentId absent du cache"
                    continue
                }
                try {
                    DownloadCache.fileFor(DownloadCache.downloadItemFor(document), true)
                } catch (e: Exception) {
                    val (page, message) = urlAndMessageOf(document.fileableType())
                    val place = if (page == null) "" else " (page : $page/${document.fileableId()})"
                    failures[documentId] = "Erreur sur le fichier ${document.serverId()}$message" +
                        "${document.fileableId()}$place : ${e.message ?: e.javaClass.simpleName}"
                }
            }

            val reportFile = debugReportFile()
            if (failures.isEmpty()) {
                reportFile.delete()
                return
            }
            reportFile.parentFile?.mkdirs()
            val html = StringBuilder("<html><body><h1>Documents en erreur</h1><ul>")
            for (line in failures.values) {
                html.append("<li>").append(TextUtils.htmlEncode(line)).append("</li>")
            }
            html.append("</ul></body></html>")
            reportFile.writeText(html.toString())
        }

        /**
         * The document of row id [documentId] in the catalogue cache, or null when it is not
         * there.
         */
        private fun documentOf(documentId: Long): Document? {
            val query = QueryBuilder.create(200)
            query.select(
                "documents", false, "_id", "server_id", "url", "file_type", "fileable_type",
                "fileable_id", "category", "directory", "size", "modified_date",
            )
            query.from("documents")
            query.where("documents", "_id", documentId)
            val database = Caches.FurnitureCache.manager().documents().database
            return database.query(
                query.toString(),
                ColumnType.LONG, ColumnType.LONG, ColumnType.STRING, ColumnType.STRING,
                ColumnType.STRING, ColumnType.LONG, ColumnType.STRING, ColumnType.STRING,
                ColumnType.LONG, ColumnType.LONG,
            ).use { cursor ->
                if (!cursor.moveToNext()) {
                    null
                } else {
                    Document(
                        cursor.getLong(0),
                        cursor.getLong(1),
                        cursor.getNullableString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getLong(5),
                        cursor.getNullableString(6),
                        cursor.getNullableString(7),
                        cursor.getLong(8),
                        cursor.getLong(9),
                    )
                }
            }
        }
    }

    /**
     * Once the documents are downloaded again: with a report written, [lastReportStatus] is true
     * and onResult receives the report's path; otherwise it is as when no document had failed.
     * An [ActivityHost] shows the outcome, and the splashscreen is opened again.
     */
    class DownloadSuccessAction(private val function: DocumentDownloadFunction) : Action {
        override fun run() {
            val reportFile = debugReportFile()
            val activity = function.activity
            if (reportFile.exists()) {
                lastReportStatus = true
                function.onResult?.invoke(reportFile.absolutePath)
                if (activity is ActivityHost) {
                    AppHelpers.showMessage(activity, "Des erreurs subsistent : voir ${reportFile.absolutePath}", -2)
                }
            } else {
                lastReportStatus = null
                function.onResult?.invoke(null)
                if (activity is ActivityHost) {
                    AppHelpers.showMessage(activity, "Aucune erreur détectée", -2)
                } else {
                    lastReportStatus = false
                }
            }
            onSplashscreenOpen(activity)
        }
    }

    /**
     * A failure of the new download goes to the function's error handler.
     */
    class DownloadErrorAction(private val function: DocumentDownloadFunction) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            function.errorHandler(ErrorMessage.mapper.map(throwable).error)
        }
    }
}
