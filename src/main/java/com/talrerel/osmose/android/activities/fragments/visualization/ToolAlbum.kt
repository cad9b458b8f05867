/*
 * Shows the album's photos in a recycler inside a fragment. On attach it takes the album
 * controller from the registry and starts it once. On create it builds a fixed-height, fit-center,
 * full-colour photo adapter that reports to that controller. On view creation it binds the
 * recycler and empty view and loads the photos. Loading turns the controller's photos into
 * numbered adapter items and posts the swap to the recycler. onCreate and loadPhotos read the
 * controller with !!, so they need it set between attach and detach.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.adapters.SimplePhotoAdapterRecycler
import app.settings.BaseController.ControllerInstanceKey
import app.client.mobile.android.logic.controllers.AlbumControllerImpl
import com.talrerel.osmose.android.util.views.FragmentViewContent
import ui.recycler.selection.RecyclerBuilderController
import app.core.common.PhotoStyle
import app.screens.PhotoScreen
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.burov.R

class ToolAlbum : BaseFragment<ToolAlbum.AlbumView>(), PhotoScreen {
    private var controller: AlbumControllerImpl? = null
    private var adapter: SimplePhotoAdapterRecycler? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the registry gives a controller of another kind.
        controller = controllerProvider().getController(controllerKey) as AlbumControllerImpl
        with(controller!!) {
            // The controller comes from the registry and can outlive this fragment, so the flag
            // keeps it from being started again on each attach.
            if (!isStarted) {
                start(DisplayMode.NORMAL)
                isStarted = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val photoAdapter = SimplePhotoAdapterRecycler(this@ToolAlbum, 0f)
        adapter = photoAdapter.apply {
            useFixedHeight = true
            imageHeight = resources.getDimensionPixelOffset(R.dimen.configurator_sideview_album_photo_size)
            photoStyle = PhotoStyle.FIT_CENTER
            quality = Bitmap.Config.ARGB_8888

            // The controller must already be set here, which holds because onAttach runs before
            // onCreate.
            listeners.add(controller!!)
        }
    }

    override fun createViewInternal(containerView: View) = AlbumView(containerView)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_album, container, false).also {
            bindViews(it, savedInstanceState)
            content {
                // The adapter built in onCreate is wired to the recycler, together with the bound
                // empty view.
                addRecycler(RecyclerBuilderController.create(recycler, adapter!!, 1).apply {
                    emptyView = this@content.emptyView
                })
            }
            loadPhotos()
        }

    override fun onDetach() {
        // After this, a loadPhotos or refresh call before the next attach throws on controller!!.
        controller = null
        super.onDetach()
    }

    /**
     * A refresh rebuilds the whole list instead of patching single items.
     */
    override fun refresh() = loadPhotos()

    fun loadPhotos() {
        content {
            // This one-element array is a counter the map lambda increments, so items get indices
            // in photo order; three photos become items 0, 1 and 2.
            val index = intArrayOf(0)
            val albumController = controller!!
            val items = albumController.photos.map {
                adapter!!.createItem(index[0]++, it)
            }

            adapter!!.run {
                // The list is built now but assigned in a posted runnable, so the adapter changes
                // later on the recycler's message queue.
                recycler.post {
                    this.items = items
                }
            }
        }
    }

    class AlbumView(root: View) : FragmentViewContent(root) {
        lateinit var recycler: RecyclerView
        lateinit var emptyView: View


        override fun bindViews(savedInstanceState: Bundle?) {
            recycler = findView(R.id.recycler) as RecyclerView
            emptyView = findView(android.R.id.empty)
        }
    }

    companion object {
        fun newInstance(): ToolAlbum {

            return ToolAlbum().apply {
                arguments = Bundle().also {
                    putArguments(it, DisplayMode.NORMAL,
                                 ControllerInstanceKey.ALBUM)
                }
            }
        }
    }
}
