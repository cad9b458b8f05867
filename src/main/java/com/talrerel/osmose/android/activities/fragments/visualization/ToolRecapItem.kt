/*
 * Acts as the recap controller's loading view and fills a recycler with the configuration's items.
 * On attach it fetches and checks the controller, then registers itself through attachListener.
 * onCreate builds the adapter only if the displayed configuration has furniture. onStart then
 * loads the rows through ConfigurationItemsLoader. A furniture-view update request saves through
 * ConfigurationSaver, and detach unregisters the fragment and drops the controller.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.client.mobile.android.adapters.RecapAdapter
import app.settings.BaseController.ControllerInstanceKey
import app.settings.LoadingView
import app.settings.RecapController
import app.client.mobile.android.interfaces.objects.RecapItemListener
import app.controller.recap.RecapControllerImpl
import com.talrerel.osmose.android.util.views.FragmentViewContent
import ui.recycler.selection.RecyclerBuilderController
import app.item.factory.DataLayer
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult

/**
 * Recap item tool, lists the items of the displayed configuration.
 */
class ToolRecapItem : BaseFragment<ToolRecapItem.RecapItemView>(), RecapItemListener, LoadingView {
    private var controller: RecapController? = null
    private var adapter: RecapAdapter? = null

    // Hands the displayed configuration to the listener, unless it has no furniture.
    private val configurationIfAvailable: ((Configuration) -> Unit) -> Unit =
        { listener ->
            val configuration = (controller as RecapControllerImpl?)?.displayedConfig
                .takeUnless { it?.hasFurniture() == false }
            if (configuration != null) {
                // The listener is reached only with a configuration that has furniture. With a
                // missing controller or configuration the value is null, and takeUnless turns a
                // furniture-less configuration into null.
                listener(configuration)
            }
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A controller of the wrong type throws on the cast; a null one passes to the check below.
        controller = controllerProvider().getController(controllerKey) as RecapController?
        if (controller == null) {
            // The message is the activity's class name, or the fixed text when there is no
            // activity.
            val name =
                activity?.localClassName ?: "No activity must implement RecapController"
            throw ClassCastException(name)
        }

        (controller as RecapControllerImpl).attachListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        configurationIfAvailable { configuration ->
            val furniture = configuration.furniture()
            val category = DataLayer.categories().categoryOf(furniture.id())
            // The adapter is created only here. Without a furnished configuration at create time
            // it stays null, and onCreateView and onStart skip their adapter work.
            adapter = RecapAdapter(this, this, furniture, category)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.basic_recycler, container, false).also { v ->
            bindViews(v, savedInstanceState)
            val recyclerView = (v.findViewById<View>(R.id.recycler) as RecyclerView).apply {
                setHasFixedSize(true)
            }

            // Without an adapter the inflated layout is returned with no recycler wiring.
            adapter ?: return@also
            addRecycler(
                RecyclerBuilderController.create(
                    recyclerView,
                    adapter!!,
                    LinearLayoutManager.VERTICAL
                ))
        }

    override fun createViewInternal(root: View) = RecapItemView(root)

    override fun onDetach() {
        if (controller != null) {
            val controllerImpl = (controller as RecapControllerImpl)
            controllerImpl.listeners.remove(this)
        }
        controller = null
        super.onDetach()
    }

    override fun onDatasheetClicked(configuration: Configuration) =
        activity?.let {
            CatalogActivity.launcher.run {
                startForFurniture(it,
                                  configuration.furniture(),
                                  null)
            }
        }
            ?: Unit

    override fun showContent() = Unit

    override fun onStart() {
        super.onStart()

        // The adapter comes from onCreate and the controller from onAttach; when both exist, every
        // start reloads the rows.
        adapter ?: return
        controller ?: return

        configurationIfAvailable(ConfigurationItemsLoader(adapter!!, controller!!))
    }

    override fun requestFurnitureViewUpdate() {
        controller?.run {
            // A missing adapter returns from the whole method, so nothing is saved.
            configurationIfAvailable(
                ConfigurationSaver(adapter ?: return, this))
        }
    }

    override fun showError() {
        adapter?.run {
            // The adapter's remembered position is selected again, or the selection is cleared
            // when none is set.
            val position = selectedPosition
            if (position != null) {
                select(position)
            } else {
                clearSelection()
            }
        }
    }

    override fun setEnabled(enabled: Boolean) = Unit

    override fun dismiss() = Unit

    override fun currentFormResults(): SenderFormResult? = (controller as RecapControllerImpl?)?.savedFormResult

    companion object {
        /**
         * The fragment arguments carry normal display mode and the given controller key.
         */
        fun newInstance(targetedController: ControllerInstanceKey) = ToolRecapItem().apply {
            val args = Bundle()
            BaseFragment.putArguments(args, BaseFragment.DisplayMode.NORMAL, targetedController)
            arguments = args
        }
    }

    class RecapItemView(root: View) : FragmentViewContent(root) {
        override fun bindViews(savedInstanceState: Bundle?) = Unit
    }
}
