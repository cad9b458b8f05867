/*
 * Shows one furniture datasheet as a scrolling list. onAttach reads a CatalogItem from a nested
 * argument bundle, takes the datasheet controller from the CatalogController found under
 * controllerKey, registers as its listener and asks it to load the item's configuration. When the
 * controller reports the datasheet ready, or onStart finds it already ready, onDatasheetReady
 * stores the configuration back into the CatalogItem, builds one adapter item per description
 * entry plus two spacers, loads the header photo and animates the list in. The
 * FurnitureDescriptionAdapter then calls bindViewHolder once per row, which fills the album strip,
 * the full description, the details row with its action buttons, or the two-column technical grid.
 * A single pop-up state records whether the album child fragment is open; openAlbum, closeAlbum
 * and onBackPressed switch it, and it is saved and restored across process death.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import app.chooser.controller.ChooserController
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.activities.RefreshHelper
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.adapters.FurnitureDescriptionAdapter
import com.talrerel.osmose.android.adapters.SimplePhotoAdapterRecycler
import com.talrerel.osmose.android.burov.R
import app.settings.BaseController
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetAlbumListener
import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetBaseListener
import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetController
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.help.AutomaticHelp
import com.talrerel.osmose.android.util.AnimationStyle
import app.sender.AnimationType
import com.talrerel.osmose.android.util.ResourcesUtils
import app.sender.ViewAnimator
import app.sender.ViewHelper
import ui.recycler.selection.RecyclerBuilderController
import datasheet.fragment.view.DatasheetFragmentView
import com.talrerel.osmose.android.util.ui.ActionButtonBuilder
import com.talrerel.osmose.android.util.ui.BackgroundStyle
import ui.views.support.ShowCase
import com.talrerel.osmose.core.config.AppSettings
import app.analytics.events.AppContextHolder
import app.analytics.events.AnalyticsApp
import app.analytics.events.ControllerApp
import app.configurator.launch.ConfigurationLoader
import com.talrerel.osmose.core.files.DocumentFiles
import app.core.common.PhotoStyle
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.osmose.core.storage.Bookmarks
import com.talrerel.osmose.shared.model.objects.server.fields.utils.DynamicFieldsUtils
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import java.io.File
import java.io.IOException
import kotlin.math.ceil

/**
 * Acts as the controller's listener, as the album listener and as the adapter's binder, so the
 * adapter never touches the view model directly and always goes through bindViewHolder here.
 */
class DatasheetFragment : BaseFragment<DatasheetFragmentView>(), DatasheetBaseListener, DatasheetAlbumListener,
    FurnitureDescriptionAdapter.FurnitureDescAdapterProvider {
    /**
     * Set in onAttach and cleared in onDetach. Every callback reaches it through ?.let, so a
     * callback that arrives after detach does nothing.
     */
    private var controller: DatasheetController? = null
    /**
     * The same controller that handed out the datasheet controller. It is refreshed after a load,
     * it gives the hierarchy level that picks the animation delays, and it handles the bookmark,
     * cart and website clicks.
     */
    private var catalogController: CatalogController? = null
    /**
     * Read from the arguments in onAttach. Its configurationPair gets the loaded configuration in
     * onDatasheetReady, and its configurationId is what gets loaded.
     */
    private var catalogItem: CatalogItem? = null
    /**
     * Created in onCreate. This must happen before onCreateView, which reads it with !!.
     */
    private var adapter: FurnitureDescriptionAdapter? = null
    /**
     * Null until the first ALBUM row is bound. The one instance is then shared by every later
     * album bind.
     */
    private var albumAdapter: SimplePhotoAdapterRecycler? = null
    /**
     * Starts HIDDEN. onCreate overwrites it from the saved bundle, so an album that was open
     * before process death is still tracked as open.
     */
    private var mCurrentPopUp = PopUpState.HIDDEN

    /**
     * Help is not started automatically; displayAutomaticHelp shows the visualize tip only when
     * AutomaticHelp allows it (it was never shown).
     */
    override fun autostartHelp() = false

    /**
     * Uses the same key that openHelp recognises. AutomaticHelp decides per context whether the
     * tip may still be shown.
     */
    override fun displayAutomaticHelp() {
        if (AutomaticHelp.shouldDisplay(requireContext(), "FURNITURE_SCREEN_VISUALIZE_ID")) {
            controllerProvider().displayHelp("FURNITURE_SCREEN_VISUALIZE_ID")
        }
    }

    /**
     * Back is consumed only while the album is open. The fragment asks the controller to close the
     * album instead of removing it here, and then returns true so the host does not also go back.
     */
    override fun onBackPressed(): Boolean {
        when (mCurrentPopUp) {
            PopUpState.ALBUM -> {
                controller?.closeAlbum()
                return true
            }
            else -> {
                return false
            }
        }
    }

    /**
     * Does nothing unless the album is open. The state drops to HIDDEN even when no fragment
     * carries the album tag, so a lost fragment cannot leave the state stuck on ALBUM.
     */
    override fun closeAlbum() {
        when (mCurrentPopUp) {
            PopUpState.ALBUM -> {
                childFragmentManager.let { fm: FragmentManager ->
                    fm.findFragmentByTag(FURNITURE_ALBUM_TAG)?.let { furnitureAlbumFragment ->
                        fm
                            .beginTransaction()
                            .setCustomAnimations(
                                android.R.anim.fade_in, android.R.anim.fade_out
                            )
                            .remove(furnitureAlbumFragment)
                            .commit()
                    }
                }
                mCurrentPopUp = PopUpState.HIDDEN
            }
            else -> {
            }
        }
    }

    /**
     * Runs only when the controller, catalog controller, catalog item pair and adapter are all
     * present. If any of them is null the call does nothing. furnitureDesc is assumed non-null
     * here because this is only reached once it reports ready.
     */
    override fun onDatasheetReady() {
        content {
            controller?.let { controller ->
                catalogController?.let { catalogController ->
                    catalogItem?.configurationPair?.let { datasheet ->
                        adapter?.let { adapter ->
                            val furnitureDesc = controller.furnitureDesc!!
                            // A ready description without a configuration leaves the screen
                            // untouched, so the loading image stays visible.
                            furnitureDesc.configuration?.let { viewModel ->
                                datasheet.configuration = viewModel
                                // The configuration is written into the catalog item first, so the
                                // catalog controller's refresh sees it.
                                catalogController.refresh()
                                // Starts the analytics screen for this furniture. onStop stops the
                                // same screen, but only while the description is ready.
                                AppContextHolder.AnalyticsTracker.get().startScreen(AnalyticsApp.Screen.DATASHEET, viewModel.furniture())
                                refreshToolbar()
                                // Rows keep the order of furnitureDesc.items. Each one becomes an
                                // adapter item through the adapter's own factory.
                                val displayItems = ArrayList<IFlexible<*>>()
                                for (view in furnitureDesc.items) {
                                    displayItems.add(adapter.createItem(view))
                                }
                                // Spacers are added only when there is content, so an empty
                                // description gives an empty list with no padding.
                                if (displayItems.isNotEmpty()) {
                                    // With a header photo the top gap is a fixed dimension.
                                    // Without one it is the action bar height, or 0 when there is
                                    // no action bar, plus the spacer dimension. For example, a
                                    // 56px bar and an 8px spacer give 64px.
                                    val topPadding: Int = if (furnitureDesc.showsHeaderPhoto())
                                        resources.getDimensionPixelOffset(R.dimen.furniture_description_top_margin)
                                    else
                                        (requireActivity().actionBar?.height ?: 0) +
                                                resources.getDimensionPixelOffset(R.dimen.furniture_description_items_spacer)
                                    // The top spacer is built with false and the bottom spacer
                                    // with true. Both are appended after the content items.
                                    displayItems.add(adapter.SpacerItem(false, topPadding))
                                    val bottomPadding = resources.getDimensionPixelOffset(R.dimen.furniture_description_bottom_margin)
                                    displayItems.add(adapter.SpacerItem(true, bottomPadding))
                                }
                                // The new list is posted to the recycler's queue, so the swap runs
                                // after this method returns and not in the middle of the current
                                // pass.
                                recycler.post {
                                    adapter.items = displayItems
                                }
                                if (furnitureDesc.showsHeaderPhoto()) {
                                    topPhoto.visibility = View.VISIBLE
                                    // Glide first loads a tenth-size thumbnail and then the full
                                    // request with the shared glideOptions. A furniture item
                                    // without a main photo loads null, and the options supply a
                                    // placeholder.
                                    topPhoto
                                        .set(
                                            Glide.with(this@DatasheetFragment)
                                                .load(viewModel.furniture().mainPhoto()?.asDocument()).apply(glideOptions).thumbnail(0.1f)
                                        )
                                } else {
                                    topPhoto.visibility = View.GONE
                                }
                                // Hidden once content or its absence has been decided, whether or
                                // not the header photo is shown.
                                loadingImage
                                    .visibility = View.GONE

                                // The entrance animation plays only while the list is not yet
                                // VISIBLE, so a second ready call, for example from onStart, does
                                // not replay it.
                                if (recycler.visibility != View.VISIBLE) {
                                    // The photo always appears 200 ms after the list. At the top
                                    // of the hierarchy (a null or empty current level) both delays
                                    // grow by 100 ms, to 300 and 500.
                                    var listDelay = 200
                                    var photoDelay = 400
                                    val level = catalogController.hierarchy().current
                                    if (level == null || level.isEmpty()) {
                                        listDelay = 300
                                        photoDelay = 500
                                    }
                                    // The two INSTANT animations first put the list below the
                                    // screen and the photo at zero alpha. The delayed animations
                                    // then bring both back from those starting states.
                                    val hideList = ViewAnimator.of(recycler, AnimationStyle.TO_THE_BOTTOM)
                                    hideList.type = AnimationType.INSTANT
                                    hideList.start()
                                    val hidePhoto = ViewAnimator.of(topPhoto, AnimationStyle.ALPHA_OUT)
                                    hidePhoto.type = AnimationType.INSTANT
                                    hidePhoto.start()
                                    val showList = ViewAnimator.of(recycler, AnimationStyle.FROM_SIDE_VERTICAL)
                                    showList.startDelay = listDelay
                                    // An overshoot tension of 0.5 lets the list slide slightly
                                    // past its place before it settles.
                                    showList.interpolator = OvershootInterpolator(0.5f)
                                    showList.duration = 450L
                                    showList.start()
                                    val showPhoto = ViewAnimator.of(topPhoto, AnimationStyle.ALPHA_IN)
                                    showPhoto.startDelay = photoDelay
                                    showPhoto.duration = 450L
                                    showPhoto.start()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens only from HIDDEN, so repeated taps while the album is shown are ignored. Passing
     * controllerKey makes the album fragment work on the same controller as this datasheet.
     */
    override fun openAlbum(initialPosition: Int) {
        when (mCurrentPopUp) {
            PopUpState.HIDDEN -> {
                childFragmentManager.let { fm: FragmentManager ->
                    val targetedController = controllerKey
                    val furnitureAlbumFragment = FurnitureAlbumFragment.newInstance(targetedController, initialPosition)
                    val transaction = fm.beginTransaction()
                    transaction.setCustomAnimations(
                        android.R.anim.fade_in, android.R.anim.fade_out
                    )
                    // The tag is what closeAlbum later uses to find and remove this fragment.
                    transaction.replace(R.id.fragment_description_container, furnitureAlbumFragment, FURNITURE_ALBUM_TAG)
                    transaction.commit()
                }
                // The state changes right away, although commit() applies the transaction later.
                mCurrentPopUp = PopUpState.ALBUM
            }
            else -> {
            }
        }
    }

    /**
     * Needs the arguments written by newInstance. A missing inner bundle or catalog item throws
     * here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val innerBundle = requireArguments().getBundle(DATASHEET_INNER_BUNDLE_KEY)!!
        val catalogItem = innerBundle.getSerializable(DATASHEET_CATALOG_ITEM_KEY)!! as CatalogItem
        this.catalogItem = catalogItem

        // The controller registered under controllerKey must be a CatalogController. The datasheet
        // controller is taken from it.
        val drawerController = controllerProvider().getController(controllerKey) as CatalogController
        val controller = drawerController.datasheetController()
        catalogController = drawerController
        this.controller = controller

        // The initialized flag makes setMode run once per controller, not once per attach. The
        // mode follows the same isInDrawer rule that newInstance uses.
        if (!controller.initialized) {
            controller.setMode(
                if (controller.targetedController.isInDrawer) BaseFragment.DisplayMode.DRAWER else BaseFragment.DisplayMode.NORMAL
            )
            controller.initialized = true
        }
        // Registered before load, so a load that finishes quickly still reaches onDatasheetReady.
        // An item without a configurationId registers but never starts a load.
        controller.listeners.add(this)
        catalogItem.configurationPair?.configurationId?.let { configurationId ->
            controller.load(configurationId)
        }
    }

    /**
     * A non-null bundle means the system is re-creating the fragment. The pop-up state written in
     * onSaveInstanceState is read back from it.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // recovering from process death
        if (bundle != null) {
            val value = bundle.getSerializable(POP_UP_STATE_KEY)
            mCurrentPopUp = value as PopUpState
        }
        // The fragment is passed to the adapter in both parameter positions, so it both provides
        // the adapter's data and binds its rows.
        adapter = FurnitureDescriptionAdapter(this, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Views are bound before the content block runs, so recycler and topPhoto already exist
        // inside it.
        val view = bindViews(inflater.inflate(LAYOUT_RES, container, false), savedInstanceState).root
        content {
            // The main list is registered through addRecycler like the album strips, with 1 as the
            // builder's last argument.
            addRecycler(RecyclerBuilderController.create(recycler, adapter!!, 1))
            // The scroll listener is created with this fragment. scrollChanged(0) then sets the
            // start-of-list state before any scroll has happened.
            recycler.addOnScrollListener(AlbumPhotoListener(this))
            scrollChanged(0)
        }
        return view
    }

    /**
     * Listeners are removed before the fields are nulled, so neither controller keeps calling a
     * detached fragment.
     */
    override fun onDetach() {
        catalogController?.removeListener(this)
        catalogController = null
        controller?.removeListener(this)
        controller = null
        super.onDetach()
    }

    /**
     * Writes the key that onCreate reads back after process death.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // for process death
        outState.putSerializable(POP_UP_STATE_KEY, mCurrentPopUp)
    }

    /**
     * When a load finished while the fragment was stopped or being re-created, the list is rebuilt
     * at once instead of waiting for another ready callback.
     */
    override fun onStart() {
        super.onStart()
        controller?.let { controller ->
            if (controller.furnitureDesc?.isReady() == true) {
                onDatasheetReady()
            }
        }
    }

    /**
     * Ends the analytics screen opened in onDatasheetReady, before super.onStop. If the
     * description never became ready, nothing is sent.
     */
    override fun onStop() {
        controller?.let { controller ->
            controller.furnitureDesc?.let { furnitureDesc ->
                if (furnitureDesc.isReady()) {
                    furnitureDesc.configuration?.let {
                        AppContextHolder.AnalyticsTracker.get().stopScreen(AnalyticsApp.Screen.DATASHEET, it.furniture())
                    }
                }
            }
        }
        super.onStop()
    }

    override fun createViewInternal(root: View): DatasheetFragmentView =
        DatasheetFragmentView(root)

    /**
     * Only the visualize key is handled. true tells the caller the help was shown, and false
     * leaves any other key to someone else.
     */
    override fun openHelp(key: Any): Boolean {
        if ("FURNITURE_SCREEN_VISUALIZE_ID" == key) {
            ShowCase.show(
                requireActivity(), null,
                R.layout.showcase_details_visualize,
                R.string.sentence_help_furniture, "FURNITURE_SCREEN_VISUALIZE_ID")
            return true
        }
        return false
    }

    /**
     * Reacts only to BOOKMARKS refreshes. It rebinds the DETAILS rows, because the bookmark
     * button's star is read from Bookmarks during bind.
     */
    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        if (RefreshHelper.shouldRefresh(ControllerApp.Refreshable.BOOKMARKS, refreshables = *refreshables)) {
            content {
                val controller = controller
                val adapter = adapter
                if (adapter != null && controller != null) {
                    controller.furnitureDesc?.let { furnitureDesc ->
                        if (furnitureDesc.isReady()) {
                            furnitureDesc.items.forEach { furnitureDescItem ->
                                if (furnitureDescItem.tab == FurnitureDescTabs.DETAILS
                                ) {
                                    // The position is looked up with a freshly built item, so a
                                    // match depends on how the adapter compares items. A negative
                                    // result means no match, and the row is skipped.
                                    val position = adapter.positionOf(adapter.createItem(furnitureDescItem))
                                    if (position >= 0) {
                                        recycler.adapter?.notifyItemChanged(position)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Branches on the row's tab and casts the holder to the matching view type. DIVIDER rows need
     * nothing, and any other unknown tab throws. Nothing is bound while either controller is
     * missing.
     */
    override fun bindViewHolder(
        holder: FlexibleViewHolder,
        viewType: FurnitureDescriptionAdapter.FurnitureDescViews
    ) {
        content {
            controller?.let { controller ->
                catalogController?.let { catalogController ->
                    when (viewType.tab) {
                        FurnitureDescTabs.ALBUM -> {
                            // The album adapter is created once, on the first ALBUM bind, and
                            // reused for later binds. Each new photo recycler gets its own
                            // horizontal binding.
                            val recyclerAdapter = albumAdapter ?: run {
                                // The photo adapter is built with this fragment and 0f.
                                val newAdapter = SimplePhotoAdapterRecycler(this@DatasheetFragment, 0f)
                                newAdapter.style = ViewHelper.Style()
                                val style = newAdapter.style!!
                                // The opaque fill, rounded shape and grey background apply to
                                // every photo cell in the album strip.
                                style.backgroundType = BackgroundStyle.Fill.OPAQUE
                                style.shape = BackgroundStyle.Shape.ROUNDED
                                style.backgroundColor =
                                    AppCompatResources.getColorStateList(newAdapter.context(), R.color.grey_0)
                                style.showLastDivider = false
                                style.showDividers = true
                                style.dividerColor =
                                    AppCompatResources.getColorStateList(newAdapter.context(), R.color.list_divider_light)
                                // One dp divider
                                style.dividerHeight = TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 1f,
                                    newAdapter.context().resources.displayMetrics
                                ).toInt()
                                newAdapter.notifyDataSetChanged()
                                // With a fixed height, every photo uses the
                                // furniture_description_image_height dimension whatever its aspect
                                // ratio. Center-crop then fills that box.
                                newAdapter.useFixedHeight = true
                                newAdapter.imageHeight =
                                    resources.getDimensionPixelOffset(R.dimen.furniture_description_image_height)
                                newAdapter.notifyDataSetChanged()
                                newAdapter.photoStyle = PhotoStyle.CENTER_CROP
                                newAdapter.notifyDataSetChanged()
                                // ARGB_8888 keeps four bytes per pixel, the highest quality of the
                                // Bitmap configs.
                                newAdapter.quality = Bitmap.Config.ARGB_8888
                                newAdapter.notifyDataSetChanged()
                                newAdapter.showLabels = false
                                newAdapter.notifyDataSetChanged()
                                // Photo taps go to an AlbumPhotoClickListener built with this
                                // fragment.
                                newAdapter.listeners.add(AlbumPhotoClickListener(this@DatasheetFragment))
                                albumAdapter = newAdapter
                                newAdapter
                            }
                            val albumVH = holder as FurnitureDescriptionAdapter.AlbumView
                            // Compares by identity. A holder that already shows the shared adapter
                            // is not bound again, so rebinding does not register a second binding.
                            if (albumVH.photosRecycler.adapter !== recyclerAdapter) {
                                val binding = RecyclerBuilderController.create(albumVH.photosRecycler, recyclerAdapter, 0)
                                // Cells in the strip are spaced by the inside-padding dimension.
                                binding.itemsMargin(
                                    resources.getDimensionPixelOffset(R.dimen.furniture_description_inside_padding)
                                )
                                addRecycler(binding)
                            }
                            // The photo list is rebuilt on every bind. Each item gets its index in
                            // albumPhotos, so item 0 is the first album photo.
                            val newItems = ArrayList<IFlexible<*>>()
                            val viewModel = controller.furnitureDesc!!.configuration
                            if (viewModel != null) {
                                val albumPhotos = viewModel.furniture().albumPhotos()
                                for (index in 0 until albumPhotos.size) {
                                    newItems.add(recyclerAdapter.createItem(index, albumPhotos[index]))
                                }
                                (holder as FurnitureDescriptionAdapter.AlbumView).photosRecycler.post {
                                    recyclerAdapter.items = newItems
                                }
                            }
                        }
                        FurnitureDescTabs.FULL_DESC -> {
                            val description = holder as FurnitureDescriptionAdapter.FullDescView
                            // Assumes a configuration exists. Like DETAILS and DETAILS_MORE, it is
                            // only bound after onDatasheetReady has set the items.
                            val viewModel = controller.furnitureDesc!!.configuration!!
                            val furniture = viewModel.furniture()
                            // The collection line needs both a collection on the model and the
                            // enable_datasheet_collection flag. Otherwise the collection and
                            // technical texts are both hidden.
                            if (viewModel.hasCollection() && resources.getBoolean(R.bool.enable_datasheet_collection)) {
                                val collection = viewModel.collection()!!
                                // A null or empty collection name hides only the collection line.
                                // Technical information is still handled below.
                                if (null != collection.name() && collection.name().length > 0) {
                                    val collectionString = StringBuilder(40)
                                    collectionString.append("<b>")

                                    // The title is the catalogue's name for its collection search
                                    // item, else the generic collection string. Example result:
                                    // "<b>Series :</b> Oak".
                                    val collectionTitle: String
                                    if (furniture.catalog() != null) {
                                        var fromConfiguration =
                                            furniture.catalog().searchConfiguration().collectionItem.name()
                                        if (fromConfiguration.isEmpty()) {
                                            fromConfiguration =
                                                furniture.catalog().searchConfiguration().collectionItem.name()
                                        }
                                        collectionTitle = fromConfiguration
                                    } else {
                                        collectionTitle = ""
                                    }
                                    // Falls back to the generic collection string when the
                                    // catalogue is missing or its collection item has no name.
                                    if (collectionTitle.isEmpty()) {
                                        collectionString.append(AppHelpers.getString(this, R.string.collection))
                                    } else {
                                        collectionString.append(collectionTitle)
                                    }

                                    // Closes the bold part after the title and the colon, so only
                                    // the title is bold and the collection name follows in normal
                                    // weight.
                                    description.collectionText.text = Html.fromHtml(collectionString
                                            .append(" :</b> ")
                                            .append(collection.name())
                                            .toString(), Html.FROM_HTML_MODE_LEGACY)

                                    description.collectionText.visibility = View.VISIBLE
                                } else {
                                    description.collectionText.visibility = View.GONE
                                }

                                // Technical information can show without the collection line,
                                // since it only needs a non-null value.
                                val collectionInformation = collection.technicalInformation()

                                if (null != collectionInformation) {
                                    description.technicalInfoText.text = collectionInformation
                                    description.technicalInfoText.visibility = View.VISIBLE
                                } else {
                                    description.technicalInfoText.visibility = View.GONE
                                }
                            } else {
                                description.collectionText.visibility = View.GONE
                                description.technicalInfoText.visibility = View.GONE
                            }

                            // Shown whenever non-null, whether or not the collection line is
                            // shown.
                            val furnitureDescription = furniture.description()

                            if (null != furnitureDescription) {
                                description.descriptionText.text = furnitureDescription
                                description.descriptionText.visibility = View.VISIBLE
                            } else {
                                description.descriptionText.visibility = View.GONE
                            }
                        }
                        FurnitureDescTabs.DETAILS -> {
                            val detailViewHolder = holder as FurnitureDescriptionAdapter.DetailsView
                            val viewModel = controller.furnitureDesc!!.configuration!!
                            val furniture = viewModel.furniture()
                            detailViewHolder.nameText.text = furniture.name()
                            // A null total hides the price label and the price. The ecotax is then
                            // not even asked for, so it is hidden too.
                            val totalPrice = viewModel.prices().totalAsString()
                            val totalEcotax =
                                if (totalPrice == null) null else viewModel.prices().totalEcotaxAsString()

                            detailViewHolder.priceLabel.visibility = if (totalPrice == null) View.GONE else View.VISIBLE
                            detailViewHolder.priceText.visibility = if (totalPrice == null) View.GONE else View.VISIBLE
                            detailViewHolder.priceText.text = totalPrice
                            detailViewHolder.ecotaxText.visibility =
                                if (totalEcotax == null) View.GONE else View.VISIBLE
                            detailViewHolder.ecotaxText.text = totalEcotax

                            // Bookmarks are controlled only by this resource flag. The cart needs
                            // its hide flag off, the furniture to allow the cart, and cart
                            // settings enabled.
                            val isBookmarkEnabled = context.resources.getBoolean(R.bool.enable_bookmarks)
                            val showCart =
                                !resources.getBoolean(R.bool.hide_datasheet_cart_button) &&
                                        furniture.canBeAddedToCart && AppSettings.cartSettings().isEnabled()

                            // Counts the buttons that the code below will add, with the same
                            // conditions. For example, bookmark, cart and website give 3, and
                            // adding the 3D button makes 4.
                            val actionCount: Int = (if (isBookmarkEnabled) 1 else 0) +
                                    (if (showCart) 1 else 0) +
                                    (if (furniture.isDisplayable && controller.targetedController !in setOf(BaseController.ControllerInstanceKey.DATASHEET_IN_VISUALIZATION, BaseController.ControllerInstanceKey.DATASHEET_REPLACEMENT_IN_VISUALIZATION)) 1 else 0) +
                                    (if (furniture.hasUrl()) 1 else 0)
                            // Up to three buttons share one row of 3 columns. Four buttons get 4
                            // columns in landscape or on a large screen, or else 2 columns over
                            // two rows.
                            val columns =
                                (if (actionCount <= 3) 3 else if (isLandscape || isLargeScreen) 4 else 2)

                            // Remove all previous action buttons
                            detailViewHolder.actionsRow.removeAllViews()
                            // The holder may be reused, so both rows are emptied before the
                            // buttons are added again.
                            detailViewHolder.actionsRow2.removeAllViews()

                            // Set whether we want buttons to have an equal width
                            detailViewHolder.actionsRow.weightSum = columns.toFloat()

                            // And which buttons should be on the second line of actions
                            if (actionCount <= columns) {
                                // The second row shows only when there are more buttons than
                                // columns. For example, 4 buttons in 2 columns fill two rows of
                                // two.
                                detailViewHolder.actionsRow2.visibility = View.GONE
                            } else {
                                detailViewHolder.actionsRow2.visibility = View.VISIBLE
                                detailViewHolder.actionsRow2.weightSum = columns.toFloat()
                            }

                            val inflater = LayoutInflater.from(context)

                            // Variables controlling which action button will be added to which parent
                            var parent: ViewGroup
                            // Counts the buttons already added. It is pre-incremented, so the
                            // first button asks getContainer for position 1, and the positions
                            // follow the order the buttons are added.
                            var index = 0

                            // First action button to be added is the bookmark action
                            if (isBookmarkEnabled) {
                                parent = getContainer(detailViewHolder, columns, ++index)
                                // Built with a final true, which gives the result a bookmark
                                // button to set. The click goes to the catalog controller, and the
                                // star is updated by the BOOKMARKS refresh.
                                val bookmarkAction = ActionButtonBuilder.build(
                                    inflater,
                                    parent,
                                    AppHelpers.getString(this, R.string.favorite),
                                    R.drawable.ic_star_selector,
                                    { catalogController.onBookmarkClicked(furniture) },
                                    true
                                )
                                // The star starts from the Bookmarks singleton's state for this
                                // furniture id.
                                bookmarkAction.bookmarkButton!!.setBookmarked(
                                    Bookmarks.instance().isBookmarked(furniture.id())
                                )
                                parent.addView(bookmarkAction.root)
                            }

                            // Prepare the second button to be added
                            if (furniture.isDisplayable) {
                                // Hidden in both visualization datasheets, which matches the
                                // condition in actionCount, so the count and the buttons agree.
                                val targeted = controller.targetedController
                                if (targeted != BaseController.ControllerInstanceKey.DATASHEET_IN_VISUALIZATION &&
                                    targeted != BaseController.ControllerInstanceKey.DATASHEET_REPLACEMENT_IN_VISUALIZATION
                                ) {
                                    val catalog = furniture.catalog()
                                    // The label depends on the catalogue's 3D mode: AR gets the
                                    // see-at-home text, and every other mode gets display-in-3D.
                                    val message = when (ConfigurationLoader.mode3d(catalog)) {
                                        Mode3d.AR -> R.string.see_at_home
                                        else -> R.string.display_in_3d
                                    }
                                    parent = getContainer(detailViewHolder, columns, ++index)
                                    // The click casts the catalog controller to ChooserController
                                    // when tapped, so this action needs the controller to be one.
                                    // It visualizes with false as the second argument.
                                    parent.addView(
                                        ActionButtonBuilder.build(
                                            inflater,
                                            parent,
                                            AppHelpers.getString(this, message),
                                            R.drawable.ic_visualization,
                                            { (catalogController as ChooserController).visualizeFurniture(viewModel.furniture(), false) }
                                        ).root
                                    )
                                }
                            }

                            // Prepare for the cart button
                            if (showCart) {
                                // The conditions were already combined into showCart, so the
                                // button and the count use the same test.
                                parent = getContainer(detailViewHolder, columns, ++index)
                                parent.addView(
                                    ActionButtonBuilder.build(
                                        inflater,
                                        parent,
                                        AppHelpers.getString(this, R.string.add_to_cart),
                                        R.drawable.ic_cart,
                                        { catalogController.addToCart(furniture) }
                                    ).root
                                )
                            }

                            // Prepare for the website button
                            if (furniture.hasUrl()) {
                                // This is always the last button added, so it takes the highest
                                // index.
                                parent = getContainer(detailViewHolder, columns, ++index)
                                val websiteAction = ActionButtonBuilder.build(
                                    inflater,
                                    parent,
                                    AppHelpers.getString(
                                        this,
                                        R.string.see_on_website
                                    ),
                                    R.drawable.ic_website_product,
                                    { catalogController.openFurnitureWebPage(furniture) }
                                )
                                // Only the website icon gets a neutral oval background. The other
                                // buttons keep their built style.
                                ViewHelper.styleBackground(
                                    websiteAction.icon!!,
                                    BackgroundStyle.Fill.THEMABLE_NEUTRAL,
                                    BackgroundStyle.Shape.OVAL
                                )
                                parent.addView(websiteAction.root)
                            }
                        }
                        FurnitureDescTabs.DETAILS_MORE -> {
                            val moreVH = holder as FurnitureDescriptionAdapter.DetailsMoreInfoView
                            val ctx: Context = context
                            // Each child goes back to the view pool before the containers are
                            // emptied, so cells from the previous bind are reused and not inflated
                            // again. The second container gets the same treatment.
                            var i = moreVH.moreinfoContainer.childCount - 1
                            while (i >= 0) {
                                viewPool.releaseView(moreVH.moreinfoContainer.getChildAt(i))
                                i--
                            }
                            moreVH.moreinfoContainer.removeAllViews()
                            i = moreVH.moreinfoContainer2.childCount - 1
                            while (i >= 0) {
                                viewPool.releaseView(moreVH.moreinfoContainer2.getChildAt(i))
                                i--
                            }
                            moreVH.moreinfoContainer2.removeAllViews()

                            val viewModel = controller.furnitureDesc!!.configuration!!
                            val furniture = viewModel.furniture()
                            // Stays null when the catalogue has no symbols font or the local file
                            // lookup throws IOException. Symbols and dynamic-field icons then get
                            // a null font.
                            var symbolsFont: File? = null
                            try {
                                symbolsFont =
                                    furniture.catalog().symbolsFont()?.let { DocumentFiles.localFile(it, true) }
                            } catch (ignore: IOException) {
                            }

                            // The row count is half the detail count, rounded up. For example, 7
                            // details give 4 rows. It is passed with each 1-based currentRow to
                            // pick the container.
                            val rows = ceil(furniture.detailsCount() / 2.0).toInt()
                            var currentRow = 1
                            // An empty reference adds no cell and does not use up a row number.
                            if (furniture.reference().isNotEmpty()) {
                                // The last argument is false for text values such as the
                                // reference, size, colors and materials, and true for measured
                                // values and the parcel count.
                                addDetailWithResIcon(
                                    getTwoColumnsContainer(
                                        moreVH, isLargeScreen, rows,
                                        currentRow++
                                    ),
                                    AppHelpers.capitalizeTitle(AppHelpers.getString(ctx, R.string.reference)),
                                    R.drawable.ic_reference,
                                    furniture.reference(),
                                    false
                                )
                            }
                            // Dimensions are listed in the order X, Z, Y, each labelled with the
                            // catalogue's own dimension name.
                            if (furniture.hasX()) {
                                addDetailWithResIcon(
                                    getTwoColumnsContainer(
                                        moreVH, isLargeScreen, rows,
                                        currentRow++
                                    ),
                                    AppHelpers.capitalizeTitle(furniture.catalog().xDimensionName()),
                                    R.drawable.ic_dimen_x,
                                    furniture.getXAsString(true),
                                    true
                                )
                            }
                            if (furniture.hasZ()) {
                                addDetailWithResIcon(
                                    getTwoColumnsContainer(
                                        moreVH, isLargeScreen, rows,
                                        currentRow++
                                    ),
                                    AppHelpers.capitalizeTitle(furniture.catalog().zDimensionName()),
                                    R.drawable.ic_dimen_z,
                                    furniture.getZAsString(true),
                                    true
                                )
                            }
                            if (furniture.hasY()) {
                                addDetailWithResIcon(
                                    getTwoColumnsContainer(
                                        moreVH, isLargeScreen, rows,
                                        currentRow++
                                    ),
                                    AppHelpers.capitalizeTitle(furniture.catalog().yDimensionName()),
                                    R.drawable.ic_dimen_y,
                                    furniture.getYAsString(true),
                                    true
                                )
                            }
                            if (furniture.hasDiameter()) {
                                addDetailWithResIcon(
                                    getTwoColumnsContainer(
                                        moreVH, isLargeScreen, rows,
                                        currentRow++
                                    ),
                                    AppHelpers.capitalizeTitle(AppHelpers.getString(ctx, R.string.diameter)),
                                    R.drawable.ic_diameter,
                                    furniture.diameterAsString(true),
                                    true
                                )
                            }
                            if (furniture.hasVolume()) {
                                addDetailWithResIcon(
                                    getTwoColumnsContainer(
                                        moreVH, isLargeScreen, rows,
                                        currentRow++
                                    ),
                                    AppHelpers.capitalizeTitle(AppHelpers.getString(ctx, R.string.volume)),
                                    R.drawable.ic_volume,
                                    furniture.volumeAsString(true),
                                    true
                                )
                            }
                            if (furniture.hasWeight()) {
                                addDetailWithResIcon(
                                    getTwoColumnsContainer(
                                        moreVH, isLargeScreen, rows,
                                        currentRow++
                                    ),
                                    AppHelpers.capitalizeTitle(AppHelpers.getString(ctx, R.string.weight)),
                                    R.drawable.ic_weight,
                                    furniture.weightAsStringWithUnit(),
                                    true
                                )
                            }
                            if (furniture.hasMaxLoad()) {
                                addDetailWithResIcon(
                                    getTwoColumnsContainer(
                                        moreVH, isLargeScreen, rows,
                                        currentRow++
                                    ),
                                    AppHelpers.capitalizeTitle(AppHelpers.getString(ctx, R.string.max_load)),
                                    R.drawable.ic_max_load,
                                    furniture.maxLoadAsString(true),
                                    true
                                )
                            }
                            // Symbols use a dedicated SYMBOLS cell, whose value is drawn with the
                            // catalogue's symbols font.
                            if (furniture.hasSymbols()) {
                                val group = getTwoColumnsContainer(
                                    moreVH, isLargeScreen, rows,
                                    currentRow++
                                )
                                val title = AppHelpers.capitalizeTitle(AppHelpers.getString(ctx, R.string.symbols))
                                val symbols = furniture.symbols()!!
                                val cell = viewPool.getHolder(group, DatasheetFragmentView.MoreInfoViewPool.DetailsType.SYMBOLS)
                                cell.label.text = title
                                cell.value.text = symbols
                                cell.value.setFont(symbolsFont)
                                group.addView(cell.itemView)
                            }
                            if (furniture.hasSize()) {
                                addDetailWithoutIcon(
                                    getTwoColumnsContainer(
                                        moreVH, isLargeScreen, rows,
                                        currentRow++
                                    ),
                                    AppHelpers.capitalizeTitle(AppHelpers.getString(ctx, R.string.size)),
                                    furniture.size()!!,
                                    false
                                )
                            }
                            if (furniture.hasColors()) {
                                addDetailWithoutIcon(
                                    getTwoColumnsContainer(
                                        moreVH, isLargeScreen, rows,
                                        currentRow++
                                    ),
                                    AppHelpers.capitalizeTitle(AppHelpers.getString(ctx, R.string.colors)),
                                    furniture.colors()!!,
                                    false
                                )
                            }
                            if (furniture.hasMaterials()) {
                                addDetailWithoutIcon(
                                    getTwoColumnsContainer(
                                        moreVH, isLargeScreen, rows,
                                        currentRow++
                                    ),
                                    AppHelpers.capitalizeTitle(AppHelpers.getString(ctx, R.string.materials)),
                                    furniture.materials()!!,
                                    false
                                )
                            }
                            if (furniture.hasParcelCount()) {
                                addDetailWithoutIcon(
                                    getTwoColumnsContainer(
                                        moreVH, isLargeScreen, rows,
                                        currentRow++
                                    ),
                                    AppHelpers.capitalizeTitle(AppHelpers.getString(ctx, R.string.parcel_count)),
                                    furniture.parcelCount().toString(),
                                    true
                                )
                            }
                            // The dynamic fields are sorted before the loop, so they appear after
                            // the fixed details in sorted order.
                            DynamicFieldsUtils.sort(furniture.dynamicFields())
                            for (datasheetItem in furniture.dynamicFields()) {
                                val group = getTwoColumnsContainer(
                                    moreVH, isLargeScreen, rows,
                                    currentRow++
                                )
                                val name = datasheetItem.name()
                                val icon = datasheetItem.icon()
                                val value = datasheetItem.valueAsString()
                                val numeric = datasheetItem.isNumeric
                                // The icon is text drawn with the symbols font, and it is hidden
                                // when the field has none. The value font comes from a string
                                // resource, numeric or general according to the field.
                                val cell = viewPool.getHolder(group, DatasheetFragmentView.MoreInfoViewPool.DetailsType.TEXT_ICON)
                                if (icon != null) {
                                    cell.icon!!.setFont(symbolsFont)
                                    cell.icon!!.text = icon
                                    cell.icon!!.visibility = View.VISIBLE
                                } else {
                                    cell.icon!!.visibility = View.GONE
                                }
                                cell.label.text = name
                                cell.value.setFont(
                                    AppHelpers.getString(this, if (numeric) R.string.font_numeric else R.string.font_general)
                                )
                                cell.value.text = value
                                group.addView(cell.itemView)
                            }
                            // The second column is only shown on large screens
                            when(isLargeScreen) {
                                true -> {
                                    // The separator follows the second column's visibility, so it
                                    // never shows next to a hidden column.
                                    moreVH.moreinfoContainer2.visibility = View.VISIBLE
                                    moreVH.separator.visibility = View.VISIBLE
                                }
                                else -> {
                                    moreVH.moreinfoContainer2.visibility = View.GONE
                                    moreVH.separator.visibility = View.GONE
                                }
                            }
                        }
                        FurnitureDescTabs.DIVIDER -> {
                        }
                        else -> throw IllegalArgumentException("Unsupported view type : " + viewType.tab)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Inflated in onCreateView through LAYOUT_RES.
         */
        private const val LAYOUT_RES = R.layout.fragment_description
        /**
         * Shared by every instance for the header photo: fit-center, a no-photo placeholder, and a
         * size scaled by LOW_HEAP_MULT.
         */
        private val glideOptions: RequestOptions = AppHelpers
            .photoOptions(PhotoStyle.FIT_CENTER)
            .placeholder(R.drawable.placeholder_no_photo)
            .sizeMultiplier(ResourcesUtils.LOW_HEAP_MULT)
        /**
         * The outer argument key. Its bundle holds the catalog item under
         * DATASHEET_CATALOG_ITEM_KEY, and onAttach reads both.
         */
        const val DATASHEET_INNER_BUNDLE_KEY = "DATASHEET_INNER_BUNDLE_KEY"
        /**
         * Saved-state key for the pop-up state, written in onSaveInstanceState and read in
         * onCreate.
         */
        const val POP_UP_STATE_KEY = "FurnitureDescriptionFragmentPopUpState"
        /**
         * Shared by openAlbum, which adds the album with this tag, and closeAlbum, which finds it
         * by this tag.
         */
        const val FURNITURE_ALBUM_TAG = "FurnitureAlbumFragmentTag"
        const val DATASHEET_CATALOG_ITEM_KEY = "DATASHEET_CATALOG_ITEM_KEY"
        /**
         * Builds the only argument layout onAttach accepts. The display mode follows the same
         * isInDrawer rule that onAttach applies to the controller.
         */
        fun newInstance(
            catalogItem: CatalogItem,
            targetedController: BaseController.ControllerInstanceKey
        ): DatasheetFragment {
            val fragment = DatasheetFragment()
            val args = Bundle()
            val datasheetBundle = Bundle()

            BaseFragment.putArguments(
                args,
                when (targetedController.isInDrawer) {
                    true -> BaseFragment.DisplayMode.DRAWER
                    false -> BaseFragment.DisplayMode.NORMAL
                },
                targetedController
            )

            // The catalog item is serialized, so the fragment gets its own copy back from the
            // arguments in onAttach.
            datasheetBundle.putSerializable(DATASHEET_CATALOG_ITEM_KEY, catalogItem)

            args.putBundle(DATASHEET_INNER_BUNDLE_KEY, datasheetBundle)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The album is the only pop-up this screen tracks. HIDDEN allows openAlbum, and ALBUM allows
     * closeAlbum and consumes back.
     */
    enum class PopUpState {
        HIDDEN, ALBUM
    }
}
