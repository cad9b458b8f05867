package app.client.mobile.android.logic.controllers

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.configuration.chooser.ConfiguratorControllerImpl
import app.activities.ActivityHost
import app.settings.BaseController
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.adapters.SimplePhotoAdapterRecycler
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.core.model.objects.server.Photo
import java.io.File

/**
 * The configurator's album: the screenshots of the project shown (its user captures), oldest
 * first. A tap on one shows it on the configurator's screen, where it can be shared or deleted.
 */
class AlbumControllerImpl : BaseController, SimplePhotoAdapterRecycler.PhotoClickListener {

    private var activity: ActivityHost? = null

    /** Whether the album was started, once for the controller's life. */
    var isStarted = false

    /** How the album is shown, once started. */
    var displayMode: BaseFragment.DisplayMode? = null
        private set

    /** The screenshots' files, oldest first; those no longer on disk are left out. */
    val files: List<File>
        get() = ConfiguratorControllerImpl.instance.state.projectState.project.environment().userCaptures().all()
            .mapNotNull { capture -> capture.photo?.let(::File) }
            .filter { it.exists() }

    /** The screenshots, as photos of local documents. */
    val photos: List<Photo>
        get() = files.map { file ->
            Photo(Document(0L, 0L, file.absolutePath, LOCAL_FILE_TYPE, "Project", 0L, null, null, file.length(), file.lastModified()))
        }

    /** Starts the album, shown as [mode]. */
    fun start(mode: BaseFragment.DisplayMode) {
        displayMode = mode
    }

    /** Shows the screenshot at [position] on the configurator's screen. */
    override fun onPhotoClicked(position: Int) {
        val file = files.getOrNull(position) ?: return
        val screen = (activity as? FragmentActivity)?.supportFragmentManager
            ?.findFragmentByTag("VisualizationMainFragment") as? VisualizationMainFragment
        screen?.showScreenshot(file)
    }

    override fun restoreState(aBundle: Bundle) = Unit

    override fun bind(activity: ActivityHost) {
        this.activity = activity
    }

    override fun isReady(): Boolean = activity != null

    override fun onPause() = Unit

    override fun saveState(aBundle: Bundle) = Unit

    override fun onStop() = Unit

    override fun onResume() = Unit

    override fun onStart() = Unit

    override fun unbind() {
        activity = null
    }

    companion object {
        /** The file type of the documents that are the application's own files, their URL a path. */
        const val LOCAL_FILE_TYPE = "localfile"
    }
}
