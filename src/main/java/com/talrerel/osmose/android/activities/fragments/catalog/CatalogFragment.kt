package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.datalayer.cache.CategoryCache
import app.item.factory.DataLayer
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.core.model.objects.server.Category
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.settings.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.datasheet.DatasheetFragment
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.views.FragmentViewContent

/**
 * A catalogue's browsing from a root item, with the controller of its key. A category is shown as
 * tabs: the categories to show below it (itself when it lists items), each tab's list in the
 * content. A tapped product's datasheet takes the list's place.
 */
class CatalogFragment : BaseFragment<CatalogFragment.CatalogViews>(), CatalogController.CatalogListener {

    private val rootItem: CatalogItem
        get() = requireArguments().getSerializable(ROOT_ITEM_KEY) as CatalogItem

    /** The index of the tab shown. */
    private var selectedTab = 0

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SELECTED_TAB_KEY, selectedTab)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (controllerProvider().getController(controllerKey) as CatalogController).addListener(this)
    }

    override fun onDetach() {
        (controllerProvider().getController(controllerKey) as CatalogController).removeListener(this)
        super.onDetach()
    }

    /** Shows the datasheet of [furniture] in the content, in place of the list. */
    override fun showDatasheet(furniture: Furniture) {
        show(DatasheetFragment.newInstance(CatalogItem.forFurniture(furniture), controllerKey), 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_catalog, container, false)
        bindViews(view, savedInstanceState)
        val category = rootItem.category
        if (rootItem.type == CatalogItem.Type.DATASHEET) {
            // A product's datasheet, as the configurator's datasheet panel opens it.
            if (savedInstanceState == null) show(DatasheetFragment.newInstance(rootItem, controllerKey), 0)
        } else if (category == null) {
            showList(rootItem, savedInstanceState)
        } else {
            subscriptions().subscribe(CatalogSubscription.TABS) {
                (DataLayer.AppContext.of(DataLayer.DataLayerType.CATEGORIES) as CategoryCache)
                    .listCategoriesTwoLevels(category, category.catalog())
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ tabs -> showTabs(tabs, savedInstanceState) }, { AppHelpers.logError(it) })
            }
        }
        return view
    }

    /**
     * Shows one tab per category of [tabs] (no tab bar for a single one) and the first tab's list.
     */
    private fun showTabs(tabs: List<Category>, savedInstanceState: Bundle?) = content {
        this.tabs.removeAllViews()
        this.tabs.visibility = if (tabs.size > 1) View.VISIBLE else View.GONE
        for ((index, tab) in tabs.withIndex()) {
            val button = LayoutInflater.from(root.context).inflate(R.layout.item_catalog_tab, this.tabs, false) as TextView
            button.text = tab.name()
            button.setOnClickListener {
                selectTab(button)
                selectedTab = index
                showList(CatalogItem.forCategory(tab), null)
            }
            this.tabs.addView(button)
        }
        if (tabs.isNotEmpty()) {
            val restored = if (savedInstanceState == null || requireArguments().getBoolean(RESET_KEY)) 0
                else savedInstanceState.getInt(SELECTED_TAB_KEY, 0)
            selectedTab = restored.takeIf { it < tabs.size } ?: 0
            selectTab(this.tabs.getChildAt(selectedTab))
            showList(CatalogItem.forCategory(tabs[selectedTab]), savedInstanceState)
        }
    }

    /** Shows the list of [item], unless a list restored with the screen is kept. */
    private fun showList(item: CatalogItem, savedInstanceState: Bundle?) {
        // A browsing restored with the screen goes on where it was, unless it is to be reset.
        if (savedInstanceState == null || requireArguments().getBoolean(RESET_KEY)) {
            show(CatalogCategoryChildFragment.newInstance(item, controllerKey), requireArguments().getInt(ENTER_ANIMATION_KEY))
        }
    }

    /** Marks [tab] as the tab shown, and no other. */
    private fun CatalogViews.selectTab(tab: View) {
        for (i in 0 until tabs.childCount) {
            tabs.getChildAt(i).isActivated = tabs.getChildAt(i) === tab
        }
    }

    /** Shows [fragment] in the content, coming in with [enterAnimation] (none when 0). */
    private fun show(fragment: BaseFragment<*>, enterAnimation: Int) {
        childFragmentManager.beginTransaction()
            .setCustomAnimations(enterAnimation, 0)
            .replace(R.id.fragment_catalog_content, fragment)
            .commit()
    }

    override fun createViewInternal(containerView: View): CatalogViews = CatalogViews(containerView)

    /** The views of the browsing: the tab bar and the content showing a list. */
    class CatalogViews(root: View) : FragmentViewContent(root) {
        /** The tab bar, one button per tab. */
        val tabs: LinearLayout by lazy { findView(R.id.fragment_catalog_tabs) as LinearLayout }
    }

    private enum class CatalogSubscription {
        TABS
    }

    companion object {
        private const val ENTER_ANIMATION_KEY = "CatalogFragment.ENTER_ANIMATION"
        private const val RESET_KEY = "CatalogFragment.RESET"
        private const val ROOT_ITEM_KEY = "CatalogFragment.ROOT_ITEM"
        private const val SELECTED_TAB_KEY = "CatalogFragment.SELECTED_TAB"

        /**
         * A browsing of [rootItem] with the controller of [controllerKey], its list coming in with
         * [enterAnimation] (none when 0); when [reset], a browsing restored with the screen starts
         * again at the root item.
         */
        @JvmStatic
        fun create(enterAnimation: Int, controllerKey: ControllerInstanceKey, reset: Boolean, rootItem: CatalogItem): CatalogFragment {
            val arguments = Bundle()
            BaseFragment.putArguments(
                arguments,
                if (controllerKey.isInDrawer) BaseFragment.DisplayMode.DRAWER else BaseFragment.DisplayMode.NORMAL,
                controllerKey,
            )
            arguments.putInt(ENTER_ANIMATION_KEY, enterAnimation)
            arguments.putBoolean(RESET_KEY, reset)
            arguments.putSerializable(ROOT_ITEM_KEY, rootItem)
            return CatalogFragment().also { it.arguments = arguments }
        }
    }
}
