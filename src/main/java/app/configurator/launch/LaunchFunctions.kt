package app.configurator.launch

import app.main.ui.MainFragment
import app.project.state.ProjectState
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Catalog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Consumer
import java.io.File
import java.io.FileNotFoundException

/**
 * The 3D mode [catalog] opens in: the one the user chose in the settings, else its own, or its
 * company's when it defers to it; the viewer when none names a mode.
 */
fun mode3dFor(catalog: Catalog): Mode3d =
    when (val mode = MainFragment.mode().takeIf { it != Mode3d.SERVER_DEFAULT } ?: ConfigurationLoader.mode3d(catalog)) {
        Mode3d.USE_COMPANY_VALUE, Mode3d.SERVER_DEFAULT -> Mode3d.VIEWER
        else -> mode
    }

/**
 * The 3D mode [state] opens in: its own when it names one, else that of the catalog of its first
 * configuration, else the viewer.
 */
fun mode3dFor(state: ProjectState): Mode3d =
    state.mode3d
        ?: state.project.allConfigurations().firstOrNull { it.hasFurniture() }?.let { mode3dFor(it.requireCatalog()) }
        ?: Mode3d.VIEWER

/**
 * Gives [onLoaded] the project that [configuration] opens with, on the main thread. The cache
 * keeps only the id and reference of a predefined project, not its configurations, so there is
 * none to build: [onLoaded] gets null, and the configuration is shown alone.
 */
fun loadConfiguration(
    subscriptions: SubscriptionHelper,
    configuration: Configuration,
    onLoaded: (Project?) -> Unit,
    onError: Consumer<Throwable>,
) {
    subscriptions.add(configuration) {
        Single.just(configuration)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onLoaded(null) }, onError)
    }
}

/**
 * Reads the project of [projectFile] for [onLoaded]. No project file format is written by the
 * application yet (the projects' export is not in the build): [onError] gets the failure.
 */
fun loadProjectFile(
    subscriptions: SubscriptionHelper,
    projectFile: File,
    @Suppress("UNUSED_PARAMETER") onLoaded: Consumer<Project>,
    onError: Consumer<Throwable>,
) {
    subscriptions.add(projectFile) {
        Single.error<Project>(
            if (projectFile.exists()) UnsupportedOperationException("Project files cannot be read yet: $projectFile")
            else FileNotFoundException(projectFile.path)
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, onError)
    }
}
