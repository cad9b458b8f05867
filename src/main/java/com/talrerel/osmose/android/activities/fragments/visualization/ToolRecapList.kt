/*
 * Shows the configurations held by a recap controller as a checkable list and writes clicks and
 * check changes back into that controller. onAttach fetches the controller by controllerKey,
 * onCreate builds the adapter, onCreateView attaches it to a RecyclerView, and each refresh
 * rebuilds the items from the controller's configuration map. The later steps dereference recap
 * and mAdapter with !!, so they rely on this call order.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.common.collect.Lists
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.adapters.ConfigurationAdapter
import com.talrerel.osmose.android.activities.RefreshHelper
import app.controller.recap.RecapControllerImpl
import com.talrerel.osmose.android.burov.R
import app.settings.BaseController
import app.settings.RecapController
import com.talrerel.osmose.android.interfaces.objects.OnConfigurationChecked
import com.talrerel.osmose.android.interfaces.objects.OnConfigurationClicked
import com.talrerel.osmose.android.util.views.FragmentViewContent
import ui.recycler.selection.RecyclerBuilderController
import app.analytics.events.ControllerApp
import com.talrerel.osmose.core.images.ImageScaleType
import com.talrerel.osmose.core.model.objects.runtime.Configuration

class ToolRecapList :
    BaseFragment<ToolRecapList.RecapListView>(), OnConfigurationClicked, OnConfigurationChecked {
    private var recap: RecapController? = null
    private var mAdapter: ConfigurationAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A safe cast gives null when the controller is not a RecapController, which the following
        // check turns into an exception.
        recap = controllerProvider().getController(controllerKey) as? RecapController
        if (recap == null) {
            throw ClassCastException(
                "${this.activity!!.localClassName} must implement RecapController"
            )
        }

        (recap as RecapControllerImpl).attachListener(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The third argument is true for every controller key except RECAP_PROJECT.
        mAdapter =
            ConfigurationAdapter(
                this,
                ImageScaleType.CENTER_CROP,
                controllerKey != BaseController.ControllerInstanceKey.RECAP_PROJECT
            )
        // The fragment registers itself for both click and check callbacks, so the handlers below
        // receive every adapter event.
        mAdapter!!.clickListeners.add(this)
        mAdapter!!.checkListeners.add(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.basic_recycler,
            container,
            false
        )
        bindViews(
            view,
            savedInstanceState
        )

        // The adapter was created in onCreate, so it already exists when it is handed to the
        // recycler here.
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)
        recycler.setHasFixedSize(true)
        addRecycler(RecyclerBuilderController.create(
            recycler,
            mAdapter!!,
            1
        ))

        return view
    }

    override fun onDetach() {
        // Clearing the reference means any callback arriving after detach fails on recap!! rather
        // than acting on a stale controller.
        recap = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // The list is rebuilt each time the fragment starts.
        refreshContent()
    }

    override fun createViewInternal(root: View): RecapListView {
        return RecapListView(root)
    }

    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        super.refreshContent(*refreshables)
        // super runs first; the item rebuild is skipped when RefreshHelper reports no refresh is
        // needed for the given refreshables.
        if (!RefreshHelper.shouldRefresh(
                null,
                refreshables = *refreshables
            )) {
            return
        }

        // One adapter item per configuration, with its checked state
        val items: MutableList<ConfigurationAdapter.BasicPositionContainer> = Lists.newArrayListWithCapacity(
            (recap!! as RecapControllerImpl).configurations.size
        )
        // Each map key is a configuration and each value is its checked flag; items follow the
        // map's iteration order.
        for ((key, value) in (recap!! as RecapControllerImpl).configurations) {
            items.add(mAdapter!!.createItem(key, value))
        }
        mAdapter!!.items = items
    }

    override fun onConfigurationClicked(
        config: Configuration,
        position: Int
    ) {
        val impl = recap!! as RecapControllerImpl
        // With two configurations the state becomes DETAILS_FROM_LIST; with exactly one it becomes
        // DETAILS_SINGLE.
        if (impl.configurations.size > 1) {
            impl.viewState = RecapController.RecapViewState.DETAILS_FROM_LIST
        } else {
            impl.viewState = RecapController.RecapViewState.DETAILS_SINGLE
        }

        // The config is stored before notifyUpdateView is called, so the update sees the clicked
        // configuration.
        impl.displayedConfig = config
        impl.notifyUpdateView()
    }

    override fun onConfigurationCheckChanged(
        config: Configuration,
        checked: Boolean
    ) {
        val impl = recap!! as RecapControllerImpl
        // The map is written first, so hasSelectedConfigs below already counts this change.
        impl.configurations[config] = checked
        // Listeners are enabled while the selection is non-empty
        for (listener in impl.listeners) {
            listener.setEnabled(impl.hasSelectedConfigs())
            listener.showContent()
        }
    }

    class RecapListView(root: View) :
        FragmentViewContent(root) {
        /**
         * No bindings are needed here; the recycler is bound in onCreateView.
         */
        override fun bindViews(savedInstanceState: Bundle?) {}
    }

    companion object {
        /**
         * Stores NORMAL display mode and the controller key in a Bundle, which becomes the
         * fragment's arguments.
         */
        fun create(targetedController: BaseController.ControllerInstanceKey): ToolRecapList {
            val f = ToolRecapList()
            val b = Bundle()
            BaseFragment.putArguments(
                b,
                BaseFragment.DisplayMode.NORMAL,
                targetedController
            )
            f.arguments = b
            return f
        }
    }
}
