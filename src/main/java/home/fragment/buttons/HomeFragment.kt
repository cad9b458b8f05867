package home.fragment.buttons

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import app.datalayer.cache.DataLayers
import app.sender.AnimationType
import app.settings.BaseController.ControllerInstanceKey
import app.settings.HomeController
import app.settings.HomeController.ButtonBinding
import app.settings.HomeController.ButtonBindingType
import app.settings.HomeSlideView
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.android.activities.fragments.datasheet.DatasheetFragment
import com.talrerel.osmose.android.activities.fragments.home.HomeSlideGridFragment
import com.talrerel.osmose.android.activities.fragments.home.HomeSlideGridFragment.HomeSlideSelectionType
import com.talrerel.osmose.android.activities.fragments.home.SlideHomepageFragment
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.HomePage
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation
import home.fragment.buttons.HomeFragmentViewButtons.HomeFragmentState
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The home screen: the slides of the home controller's data in a pager (the default background
 * when there is none), and the primary and secondary buttons, each opening its panel over a dim
 * layer: the catalogue of the button's category. A tap on the dim or on a slide's photo closes the
 * open panel. A button bound to the slides opens the grid of the slides instead, whose tap shows
 * the slide tapped.
 */
class HomeFragment : BaseFragment<HomeFragmentViews>(), HomeController.HomeListener, HomeSlideView {

    /** The panel the grid of the slides was last shown in. */
    private var slideSelectionType = HomeSlideSelectionType.PRIMARY

    /** The home controller, while attached. */
    var controller: HomeController? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        controller = (controllerProvider().getController(ControllerInstanceKey.HOME) as HomeController).also {
            it.setHomeListener(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        bindViews(view, savedInstanceState)
        val data = controller!!.data()
        content {
            BackgroundVisibilityAction(data.slides.isEmpty()).invoke(this)
            if (data.slides.isNotEmpty()) {
                pager.adapter = SlidePagerAdapter(childFragmentManager, data.slides)
                pager.setCurrentItem(data.slides.indexOf(data.slide).coerceAtLeast(0))
            }
            showBinding(buttons.primaryButton, data.primaryBinding)
            showBinding(buttons.secondaryButton, data.secondaryBinding)
            buttons.primaryButton.setOnClickListener { togglePanel(HomeFragmentState.DISPLAY_PRIMARY) }
            buttons.secondaryButton.setOnClickListener { togglePanel(HomeFragmentState.DISPLAY_SECONDARY) }
            buttons.dim.setOnClickListener { content(AnimateAction) }
            // A panel open when the state was saved is shown again at once.
            val restored = buttons.currentNavigationState
            if (restored != HomeFragmentState.DEFAULT_STATE) {
                buttons.currentNavigationState = HomeFragmentState.DEFAULT_STATE
                openPanel(restored, AnimationType.INSTANT)
            }
        }
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        content { outState.putSerializable(NAVIGATION_STATE_KEY, buttons.currentNavigationState) }
    }

    override fun onDetach() {
        controller?.setHomeListener(null)
        controller = null
        super.onDetach()
    }

    /** Shows the new label of [binding] and opens its panel. */
    override fun onButtonBound(binding: ButtonBinding) {
        val data = controller?.data() ?: return
        content {
            val state = if (binding === data.primaryBinding) {
                showBinding(buttons.primaryButton, binding)
                HomeFragmentState.DISPLAY_PRIMARY
            } else {
                showBinding(buttons.secondaryButton, binding)
                HomeFragmentState.DISPLAY_SECONDARY
            }
            if (buttons.currentNavigationState != state) {
                openPanel(state, AnimationType.ANIMATE)
            }
        }
    }

    /** Labels [button] after [binding], hidden (keeping its place) when the binding is invisible. */
    private fun showBinding(button: TalrerelButton, binding: ButtonBinding) {
        button.text = binding.label
        button.visibility = if (binding.bindingType == ButtonBindingType.INVISIBLE) View.INVISIBLE else View.VISIBLE
    }

    /** Closes the panel of [state] when it is open, else opens it (closing the other one). */
    private fun HomeFragmentViews.togglePanel(state: HomeFragmentState) {
        if (buttons.currentNavigationState == state) {
            buttons.hidePrimaryAndSecondaryViews(AnimationType.ANIMATE)
        } else {
            openPanel(state, AnimationType.ANIMATE)
        }
    }

    /** Opens the panel of [state], closing the other one, and shows the dim if it was hidden. */
    private fun HomeFragmentViews.openPanel(state: HomeFragmentState, animType: AnimationType) {
        when (buttons.currentNavigationState) {
            HomeFragmentState.DEFAULT_STATE -> buttons.setDimVisibility(true, animType)
            HomeFragmentState.DISPLAY_PRIMARY -> buttons.hidePrimaryView(animType)
            HomeFragmentState.DISPLAY_SECONDARY -> buttons.hideSecondaryView(animType)
        }
        showPanelContent(state)
        if (state == HomeFragmentState.DISPLAY_PRIMARY) {
            buttons.showPrimaryView(animType)
        } else {
            buttons.showSecondaryView(animType)
        }
        buttons.currentNavigationState = state
    }

    /**
     * Shows in the panel of [state] the catalogue of its button's category, unless the panel shows
     * it already; a button bound to no category leaves the panel as it is.
     */
    private fun showPanelContent(state: HomeFragmentState) {
        val data = controller?.data() ?: return
        val primary = state == HomeFragmentState.DISPLAY_PRIMARY
        val binding = if (primary) data.primaryBinding else data.secondaryBinding
        if (binding.bindingType == ButtonBindingType.SLIDES) {
            showGridIn(state)
            return
        }
        val category = binding.category ?: return
        val containerId = if (primary) R.id.fragment_home_primary_container else R.id.fragment_home_secondary_container
        val tag = PANEL_TAG_PREFIX + category.id()
        if (childFragmentManager.findFragmentById(containerId)?.tag != tag) {
            val key = if (primary) ControllerInstanceKey.CATALOG_IN_HOME_PRIMARY else ControllerInstanceKey.CATALOG_IN_HOME_SECONDARY
            childFragmentManager.beginTransaction()
                .replace(containerId, CatalogFragment.create(0, key, true, CatalogItem.forCategory(category)), tag)
                .commit()
        }
    }

    /** Shows the grid of the slides in the panel of [state], unless the panel shows it already. */
    private fun showGridIn(state: HomeFragmentState) {
        val containerId =
            if (state == HomeFragmentState.DISPLAY_PRIMARY) R.id.fragment_home_primary_container else R.id.fragment_home_secondary_container
        if (childFragmentManager.findFragmentById(containerId)?.tag != SLIDES_TAG) {
            childFragmentManager.beginTransaction().replace(containerId, HomeSlideGridFragment.newInstance(), SLIDES_TAG).commit()
        }
    }

    /** Opens the panel of [slideSelectionType]'s button on the grid of the slides. */
    override fun showSlideSelection(slideSelectionType: HomeSlideSelectionType) = content {
        this@HomeFragment.slideSelectionType = slideSelectionType
        val state = if (slideSelectionType == HomeSlideSelectionType.PRIMARY) {
            HomeFragmentState.DISPLAY_PRIMARY
        } else {
            HomeFragmentState.DISPLAY_SECONDARY
        }
        if (buttons.currentNavigationState != state) {
            openPanel(state, AnimationType.ANIMATE)
        }
        showGridIn(state)
    }

    /** Shows the slide chosen in the grid (the controller's current slide) and closes the grid. */
    override fun clearSelection() = content {
        val data = controller?.data() ?: return@content
        pager.setCurrentItem(data.slides.indexOf(data.slide).coerceAtLeast(0))
        AnimateAction(this)
    }

    /** Opens the grid of the slides again, in the panel it was last shown in. */
    override fun showGrid() = showSlideSelection(slideSelectionType)

    /** Closes the panel of the grid. */
    override fun hideGrid() = content(AnimateAction)

    /**
     * Loads, off the main thread, the product that [photoPointOfInformation] leads to, and shows
     * its datasheet in the primary panel; a product no longer in the cache changes nothing. A point
     * tapped while another one loads replaces it.
     */
    override fun onPhotoPointSelected(photoPointOfInformation: PhotoPointOfInformation) {
        val owner = HomeFragmentRef(this, photoPointOfInformation)
        subscriptions().subscribe(PHOTO_POINT_KEY) {
            Maybe.fromCallable<Furniture> { DataLayers.furnitures().findFurniture(photoPointOfInformation.furnitureId) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toFlowable()
                .subscribe(FurnitureConsumer(owner), ErrorConsumer(owner), HomeFragmentRunnable(owner))
        }
    }

    override fun createViewInternal(containerView: View): HomeFragmentViews = HomeFragmentViews(containerView)

    /**
     * The pages of the pager: one [SlideHomepageFragment] per slide, added to [fragmentManager] in
     * the pager under a tag naming the slide, so that a slide restored with the screen is reused.
     */
    private class SlidePagerAdapter(
        private val fragmentManager: FragmentManager,
        private val slides: List<HomePage>,
    ) : PagerAdapter() {

        override fun getCount(): Int = slides.size

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val tag = SLIDE_TAG_PREFIX + slides[position].id
            return fragmentManager.findFragmentByTag(tag)
                ?: SlideHomepageFragment.newInstance(slides[position].id).also {
                    fragmentManager.beginTransaction().add(container.id, it, tag).commit()
                }
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            fragmentManager.beginTransaction().remove(`object` as Fragment).commit()
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean = (`object` as Fragment).view === view
    }

    internal companion object {
        /**
         * Shows in the primary panel of [fragment] the datasheet of [furniture], or, when null,
         * takes away the datasheet shown there; the home controller keeps the product shown.
         */
        fun showFurniture(fragment: HomeFragment, furniture: Furniture?) = with(fragment) {
            controller?.updateFurniture(this, furniture)
            if (furniture == null) {
                childFragmentManager.findFragmentByTag(FURNITURE_TAG)?.let {
                    childFragmentManager.beginTransaction().remove(it).commit()
                }
                return@with
            }
            content {
                if (buttons.currentNavigationState != HomeFragmentState.DISPLAY_PRIMARY) {
                    openPanel(HomeFragmentState.DISPLAY_PRIMARY, AnimationType.ANIMATE)
                }
            }
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_home_primary_container,
                    DatasheetFragment.newInstance(CatalogItem.forFurniture(furniture), ControllerInstanceKey.CATALOG_IN_HOME_PRIMARY),
                    FURNITURE_TAG,
                )
                .commit()
        }

        /** The load of the product of a photo's point has ended in [fragment]: it is forgotten. */
        fun onLoadFinished(fragment: HomeFragment) {
            fragment.subscriptions().disposeSubscriptions(PHOTO_POINT_KEY)
        }

        /** The key HomeFragmentViewButtons reads the open panel from. */
        const val NAVIGATION_STATE_KEY = "HOME_FRAGMENT_NAVIGATION_STATE_TAG"
        const val SLIDE_TAG_PREFIX = "home_slide_"
        const val PANEL_TAG_PREFIX = "home_panel_category_"
        const val SLIDES_TAG = "home_panel_slides"
        const val FURNITURE_TAG = "home_panel_furniture"
        const val PHOTO_POINT_KEY = "home_photo_point"
    }
}
