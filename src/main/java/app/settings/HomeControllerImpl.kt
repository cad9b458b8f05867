package app.settings

import android.os.Bundle
import app.activities.ActivityHost
import app.datalayer.cache.CategoryCache
import app.datalayer.cache.DataLayers
import app.item.factory.DataLayer
import app.item.factory.DataLayer.DataLayerType
import app.settings.BaseController.ControllerInstanceKey
import app.settings.HomeController.ButtonBinding
import app.settings.HomeController.ButtonBindingType
import app.settings.HomeController.HomePageStyle
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut

/**
 * The controller of the home screen. When bound, it reads from the catalogue cache the home
 * pages (the slides) and what the two buttons lead to: the primary and secondary categories of
 * the main catalog, each shown when the catalogue version says so. A tapped shortcut binds the
 * primary button to the shortcut's category and has the view open its panel.
 */
class HomeControllerImpl : BaseControllerImpl(ControllerInstanceKey.HOME), HomeController {

    private val data = HomeController.HomeData()
    private var listener: HomeController.HomeListener? = null

    /** The id of the slide shown when the screen's state was saved, until the slides are read. */
    private var restoredSlideId: Long? = null

    override fun data(): HomeController.HomeData = data

    /** The style named by the string resource home_page_style (a [HomePageStyle] name). */
    override fun getHomePageStyle(): HomePageStyle =
        HomePageStyle.valueOf(activity().getString(R.string.home_page_style))

    override fun setHomeListener(listener: HomeController.HomeListener?) {
        this.listener = listener
    }

    /** Binds to the screen and reads the home data from the cache. */
    override fun bind(activity: ActivityHost) {
        super.bind(activity)
        load()
    }

    /**
     * Binds the primary button to the category of [shortcut], labelled with the shortcut's title
     * (the category's name when the title is empty), and tells the view. A category no longer in
     * the cache changes nothing.
     */
    override fun onShortcutClicked(shortcut: HomePageShortcut) {
        val category = categories().findCategoryById(shortcut.categoryId) ?: return
        data.primaryBinding.apply {
            reset()
            bindingType = ButtonBindingType.BOUND_CATEGORY
            this.category = category
            label = shortcut.getTitle().ifEmpty { category.name() }
        }
        listener?.onButtonBound(data.primaryBinding)
    }

    /** Keeps [furniture] as the product shown. */
    override fun updateFurniture(view: HomeSlideView, furniture: Furniture?) {
        data.furniture = furniture
    }

    /** Keeps the id of the slide shown. */
    override fun saveState(aBundle: Bundle) {
        data.slide?.let { aBundle.putLong(SLIDE_KEY, it.id) }
    }

    /** Takes back the slide shown, which the next read of the slides selects again. */
    override fun restoreState(aBundle: Bundle) {
        if (aBundle.containsKey(SLIDE_KEY)) {
            restoredSlideId = aBundle.getLong(SLIDE_KEY)
        }
    }

    private fun load() {
        val slides = DataLayers.homePages().all()
        data.slides = slides.toMutableList()
        data.slide = slides.firstOrNull { it.id == restoredSlideId } ?: slides.firstOrNull()
        val layer = DataLayer.instance()
        val version = layer.currentVersion()
        val catalog = layer.currentCatalog(true)
        bindCategory(data.primaryBinding, version?.displayPrimaryButton() == true, catalog, catalog?.primaryCategoryId())
        bindCategory(data.secondaryBinding, version?.displaySecondaryButton() == true, catalog, catalog?.secondaryCategoryId())
    }

    /**
     * Binds [binding] to the category of id [categoryId] of [catalog], labelled with its name, when
     * [shown]; leaves it invisible when not shown or when the cache has no such category.
     */
    private fun bindCategory(binding: ButtonBinding, shown: Boolean, catalog: Catalog?, categoryId: Long?) {
        binding.reset()
        val category = if (shown && categoryId != null) categories().findCategoryById(categoryId) else null
        if (category != null) {
            binding.bindingType = ButtonBindingType.BOUND_CATEGORY
            binding.category = category
            binding.catalog = catalog
            binding.label = category.name()
        }
    }

    private fun categories(): CategoryCache = DataLayer.AppContext.of(DataLayerType.CATEGORIES) as CategoryCache

    private companion object {
        const val SLIDE_KEY = "HOME_SLIDE_ID"
    }
}
