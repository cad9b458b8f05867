/*
 * Shows a catalog-access chooser over the splash screen and reports the outcome to it through
 * CatalogAccessCallbacks. bindViews must run first: it builds the recycler controller and hides
 * the container at once. startDownload then either reports data ready immediately or fades the
 * panel in and subscribes to the backend request. Received accesses become adapter items on the
 * main thread, and a click, an empty result or an abort closes the panel and calls back. free
 * releases the subscriptions, coroutine jobs and controller together.
 */
package app.splashscreen.tutorial

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import api.connexion.Api
import cache.download.CacheDownloader
import app.catalogaccess.CatalogAccess
import app.catalogaccess.adapter.CatalogAccessAdapter
import app.configurator.launch.JobManager
import app.configurator.launch.SubscriptionHelper
import app.sender.AnimationType
import app.sender.ViewAnimator
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.AnimationStyle
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.layouts.TalrerelRecyclerView
import com.talrerel.common.android.settings.LocalSettings.FeatureFlags
import core.errors.ErrorMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import ui.recycler.selection.RecyclerBuilderController
import ui.recycler.selection.SelectableAdapter
import ui.views.support.LoadingView

/**
 * View controller to use with a [SplashScreenActivity]. Fetches CatalogAccesses and gives them to the [RecyclerBuilderController].
 * @constructor Creates a new [CatalogAccessView]
 *
 * @param splashScreen the [SplashScreenActivity] linked to the [CatalogAccessView]
 */
class CatalogAccessView(
    splashScreen: SplashScreenActivity,
    root: View,
) : FragmentViewContent(root),
    SelectableAdapter.CatalogAccessViewContent {
    /**
     * The same splash screen object is held twice, once as the callback target and once as a plain
     * Activity for the Api call.
     */
    private val listener: CatalogAccessCallbacks = splashScreen
    private val activity: Activity = splashScreen

    private val closeButton: TalrerelImageView by lazy {
        root.findViewById(R.id.splashscreen_catalog_accesses_close)
    }
    private val container: View by lazy {
        root.findViewById(R.id.splashscreen_catalog_accesses_container)
    }
    private val emptyView: View by lazy {
        root.findViewById(R.id.splashscreen_catalog_accesses_empty)
    }
    /**
     * Built on first use: wraps the loading layout found inside the container and sets its text to
     * the loading string.
     */
    private val loadingView: LoadingView by lazy {
        val text: String = AppHelpers.getString(this, R.string.loading)
        val layout: View = container.findViewById(R.id.item_loading_layout)
        val loadingView: LoadingView = LoadingView(layout)
        (layout.findViewById<View>(R.id.item_loading_text) as TextView).text = text
        return@lazy loadingView
    }
    private val recycler: TalrerelRecyclerView by lazy {
        root.findViewById(R.id.splashscreen_catalog_accesses_recycler)
    }
    private val title: TalrerelTextView by lazy {
        root.findViewById(R.id.splashscreen_catalog_accesses_title)
    }
    /**
     * Each item click in the adapter is routed to onCatalogAccessClicked with the clicked access.
     */
    private val adapter: CatalogAccessAdapter by lazy {
        return@lazy CatalogAccessAdapter(splashScreen)
                .apply { catalogAccessListeners.add { value: CatalogAccess -> this@CatalogAccessView.onCatalogAccessClicked(value) } }
    }
    /**
     * Nullable so that free can drop the controller; it is assigned only in bindViews.
     */
    private var recyclerController: RecyclerBuilderController? = null
    private val subscriptions = SubscriptionHelper()
    private val jobs = JobManager(CoroutineScope(Dispatchers.Default))

    /**
     * Stop the [RecyclerBuilderController], clear the subscriptions and cancel the jobs
     */
    override fun free() {
        // The subscription is removed before the jobs and controller are torn down, and nulling
        // the controller makes a second free skip stop.
        subscriptions.unsubscribeAll()
        jobs.cancelAll()
        recyclerController?.stop()
        recyclerController = null
    }

    /**
     * Initialize and starts the needed [View]s
     */
    override fun bindViews(savedState: Bundle?) {
        // emptyView and dataListener are assigned before start, so both are in place when the
        // controller starts.
        val controller: RecyclerBuilderController =
            RecyclerBuilderController.create(recycler, adapter, 1)
            .apply {
                emptyView = this@CatalogAccessView.emptyView
                dataListener = this@CatalogAccessView
                start()
            }
        recyclerController = controller
        title.text = AppHelpers.getString(this, R.string.catalog_choice)
        // The panel starts invisible with no animation; startDownload fades it in later.
        ViewAnimator.of(container, AnimationStyle.ALPHA_OUT)
                .apply { type = AnimationType.INSTANT }
                .start()
        // Tapping the backdrop or the close button aborts with no error, which reports
        // onDownloadReadyToStart.
        container.setOnClickListener { abort() }
        closeButton.setOnClickListener { abort() }
    }

    override fun hideLoading() {
        loadingView.endLoading()
    }

    /**
     * Get the [CatalogAccess] available on the backend and initialize the [RecyclerBuilderController] with it
     */
    fun startDownload() {
        // When no chooser is needed, the loading view, the animation and the request are all
        // skipped and onDataReady is reported at once.
        if (!CacheDownloader.needsCatalogAccessChooser()) {
            listener.onDataReady()
            return
        }

        // The show is posted only when the loading view goes from hidden to shown, so repeated
        // calls queue no duplicates.
        loadingView.startLoading(false)
        ViewAnimator.of(container, AnimationStyle.ALPHA_IN).start()
        // Only the second element of the first request result is used; the resulting action is
        // kept in subscriptions, so free unsubscribes it.
        Api.objects(activity, CacheDownloader.catalogAccessesInfo())
                .first()
                .second
                .let { subscriptions.add("SD", CatalogDownloadAction(this, it)) }
    }

    /**
     * Abort the Download and callback the error
     */
    fun abort(error: Throwable? = null) {
        // The callback and closeView are launched on Dispatchers.Main in a job held by jobs.
        jobs.setAndLaunch("EH", Dispatchers.Main) {
            FeatureFlags.reset()
            // A non-null error is turned into an ErrorMessage whose error goes to onError; a null
            // one, as from the click handlers, reports onDownloadReadyToStart.
            if (error != null) {
                val errorMessage: ErrorMessage = ErrorMessage.fromThrowable(error)
                listener.onError(errorMessage.error)
            } else {
                listener.onDownloadReadyToStart()
            }
            closeView()
        }
    }

    fun closeView() {
        ViewAnimator.of(container, AnimationStyle.ALPHA_OUT).start()
        // Removes the scrollable headers and footers, then every remaining item
        val catalogAdapter: CatalogAccessAdapter = adapter
        catalogAdapter.log.d("clearAll views")
        if (catalogAdapter.scrollableHeaders.size > 0) {
            catalogAdapter.log.d("Remove all scrollable headers")
            // Headers sit at the start, so their removal is notified from position 0 for as many
            // items as there are headers; the header list is cleared only after notifying, since
            // its size gives that count.
            catalogAdapter.currentItems.removeAll(catalogAdapter.scrollableHeaders)
            catalogAdapter.notifyItemRangeRemoved(0, catalogAdapter.scrollableHeaders.size)
            catalogAdapter.scrollableHeaders.clear()
        }
        if (catalogAdapter.scrollableFooters.size > 0) {
            catalogAdapter.log.d("Remove all scrollable footers")
            catalogAdapter.currentItems.removeAll(catalogAdapter.scrollableFooters)
            // The notified range starts at itemCount minus the footer count; with itemCount 10 and
            // 2 footers it covers positions 8 and 9.
            catalogAdapter.notifyItemRangeRemoved(
                    catalogAdapter.itemCount - catalogAdapter.scrollableFooters.size,
                    catalogAdapter.scrollableFooters.size,
            )
            catalogAdapter.scrollableFooters.clear()
        }
        catalogAdapter.removeRange(0, catalogAdapter.itemCount)
    }

    /**
     * Update the [RecyclerBuilderController] with the fetched [CatalogAccess]
     * @param catalogAccesses The [CatalogAccess] available
     */
    fun onCatalogAccessesReceived(catalogAccesses: List<CatalogAccess>) {
        // An empty list skips the chooser: onCatalogAccessClicked(null) selects nothing, closes
        // the panel and reports onDataReady.
        if (catalogAccesses.isEmpty()) {
            jobs.setAndLaunch("DIC", Dispatchers.Main) {
                onCatalogAccessClicked(null)
            }
        } else {
            // Items are converted in the calling thread and only the assignment to adapter.items
            // is launched on Dispatchers.Main; three accesses give three items in the same order.
            val items: MutableList<CatalogAccessAdapter.Item> = ArrayList(catalogAccesses.size)
            for (catalogAccess in catalogAccesses) {
                items.add(adapter.toItem(catalogAccess))
            }
            jobs.setAndLaunch("SD", Dispatchers.Main) {
                adapter.items=items
            }
        }
    }

    fun onCatalogAccessClicked(catalogAccess: CatalogAccess?) {
        // Only a non-null access is passed to CacheDownloader; closing and onDataReady happen
        // either way.
        if (catalogAccess != null) {
            CacheDownloader.onCatalogAccessSelected(catalogAccess)
        }
        closeView()
        listener.onDataReady()
    }
}
