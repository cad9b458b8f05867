/*
 * Shows a furniture's album photos full screen in a swipeable pager. Attaching looks up the
 * catalogue controller by the fragment's key, takes its datasheet controller and registers the
 * fragment as a listener on it. Creating the view builds the photo adapter and loads the album if
 * the datasheet is already ready. Otherwise onDatasheetReady loads it once the datasheet arrives.
 * Detaching unregisters the fragment and drops both controller references.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.InnersenseViewPager
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.adapters.SimplePhotoAdapterPager
import com.talrerel.osmose.android.burov.R
import app.settings.BaseController
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetBaseListener
import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetController
import com.talrerel.osmose.android.util.views.FragmentViewContent
import datasheet.fragment.view.AlbumClickListener
import datasheet.fragment.view.AlbumFullscreenListener
import app.core.common.PhotoStyle as ScaleType

class FurnitureAlbumFragment : BaseFragment<FurnitureAlbumFragment.FurnitureAlbumView>(), DatasheetBaseListener {

    internal var controller: DatasheetController? = null

    /** The controller of the album's photos: the catalogue controller the fragment is attached to, or null. */
    internal var albumController: CatalogController? = null
    private var photoAdapter: SimplePhotoAdapterPager? = null

    class FurnitureAlbumView(root: View) : FragmentViewContent(root) {
        /**
         * Looked up on first access, so the view only needs to exist by the time the pager is used
         * inside the content block.
         */
        internal val pager: InnersenseViewPager by lazy {
            findView(R.id.fragment_fullscreen_album_pager) as InnersenseViewPager
        }
    }

    override fun onDatasheetReady() {
        // Returns early when the view has not been built yet or the fragment is detached; in the
        // first case onCreateView reads the photos itself if the datasheet is ready.
        val adapter = this.photoAdapter ?: return
        val ctrl = this.controller ?: return

        if (ctrl.furnitureDesc?.isReady() == true) {
            // The adapter is emptied before the album is set again, so a repeated readiness
            // notification loads the album afresh.
            adapter.clearPhotos()
            adapter.setPhotos(
                ctrl.furnitureDesc!!.configuration!!.furniture().albumPhotos()
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val controller: CatalogController = controllerProvider().getController(controllerKey) as CatalogController
        this.controller = controller.datasheetController()
        albumController = controller
        // Registration makes onDatasheetReady fire for this fragment; onDetach undoes it.
        this.controller!!.listeners.add(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout: View = bindViews(
            inflater.inflate(R.layout.fragment_fullscreen_album, container, false),
            savedInstanceState
        ).root

        content {
            layout.setOnClickListener(AlbumClickListener(this@FurnitureAlbumFragment))

            val adapter = SimplePhotoAdapterPager()
            adapter.scaleType = ScaleType.FIT_CENTER
            adapter.config = Bitmap.Config.ARGB_8888
            adapter.isCircular = false
            adapter.notifyDataSetChanged()

            // Relies on onAttach having run first, since controller is asserted non-null here.
            if (this@FurnitureAlbumFragment.controller!!.furnitureDesc?.isReady() == true) {
                adapter.setPhotos(
                    this@FurnitureAlbumFragment
                        .controller!!
                        .furnitureDesc!!
                        .configuration!!
                        .furniture()
                        .albumPhotos()
                )
            }

            adapter.setListener(AlbumFullscreenListener(this@FurnitureAlbumFragment, this))
            pager.adapter = adapter

            this@FurnitureAlbumFragment.photoAdapter = adapter

            // Arguments must come from newInstance; a missing key gives 0, for example a stored 3
            // opens the pager on the fourth photo.
            val initialPosition: Int = arguments!!.getInt("INITIAL_POSITION_KEY", 0)
            // Position 0 is left to the pager's starting item and not set explicitly.
            if (initialPosition != 0) {
                pager.setCurrentItem(initialPosition)
            }
        }

        return layout
    }

    /**
     * Clearing both references keeps the detached fragment from holding the controllers or
     * receiving further datasheet callbacks.
     */
    override fun onDetach() {
        if (controller != null) {
            controller!!.removeListener(this)
        }
        controller = null
        albumController = null
        super.onDetach()
    }

    override fun createViewInternal(root: View): FurnitureAlbumView = FurnitureAlbumView(root)

    companion object {

        fun newInstance(
            targetController: BaseController.ControllerInstanceKey,
            initialPosition: Int
        ): FurnitureAlbumFragment {
            val instance = FurnitureAlbumFragment()
            val args = Bundle()

            // The display mode follows the key: a controller in the drawer gives DRAWER, any other
            // gives NORMAL.
            BaseFragment.putArguments(
                args,
                if (targetController.isInDrawer) BaseFragment.DisplayMode.DRAWER else BaseFragment.DisplayMode.NORMAL,
                targetController
            )

            // This key must match the one read in onCreateView.
            args.putInt("INITIAL_POSITION_KEY", initialPosition)
            instance.arguments = args
            return instance
        }
    }
}
