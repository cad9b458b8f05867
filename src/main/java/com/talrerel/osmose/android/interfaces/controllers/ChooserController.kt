package com.talrerel.osmose.android.interfaces.controllers

import android.content.Context
import app.chooser.controller.NavigationData
import app.configuration.chooser.ConfiguratorChooser.ChooserSectionData
import app.configuration.chooser.ConfiguratorChooser.ConfigurationType
import app.configuration.chooser.ConfiguratorChooser.PartLoadingInfo
import app.configuration.chooser.ConfiguratorControllerImpl
import app.configuration.chooser.services
import app.navigation.choosers.ChooserNavigationItem
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import java.io.Serializable
import java.math.BigDecimal

/**
 * The part chooser's controller (accessories, shades, themes or targets of a configuration): what
 * it loads, through the configurator's helper, and what its screens read. Not the catalogue's
 * product chooser (app.chooser.controller.ChooserController).
 */
interface ChooserController {

    /** The colour resource of the chooser's background. */
    var backgroundColor: Int

    /** Whether the next load is a search: search is on and offered where the user is. */
    val isSearchLoad: Boolean

    /** What the chooser loads: the tapped target and its configurations; null before any. */
    fun loadingInfo(): PartLoadingInfo?

    /** Loads the chooser for [toLoad]. */
    fun setLoadingInfo(toLoad: PartLoadingInfo)

    /** The sections shown for [categoryId]: the search results when [displaySearch], else every section. */
    fun targetedSectionData(categoryId: Long?, displaySearch: Boolean): List<ChooserSectionData>

    /** Reads the selected parts again and tells the views; returns them. */
    fun refreshSelection(): List<PartChooserItem>

    /** Clears the search. */
    fun resetSearch()

    /** The search button was tapped: the search panel opens or closes. */
    fun onSearchButtonClicked()

    /** Tells [listener] of the chooser's changes, for each role it plays. */
    fun attachListener(listener: Any)

    /** Stops telling [listener]. */
    fun detachListener(listener: Any)

    /** The chooser's main buttons. */
    enum class ChooserButtons { BACK, SEARCH }

    /** What the chooser's screen shows besides the items: its toggles and search. */
    class ChooserViewConfiguration : Serializable {
        /** Whether the opacity toggle shows. */
        var showOpacity = false

        /** Whether the rotation buttons show. */
        var showRotation = false

        /** Whether search is offered. */
        var showSearch = false

        /** Takes the values of [other]. */
        fun setValue(other: ChooserViewConfiguration) {
            showOpacity = other.showOpacity
            showRotation = other.showRotation
            showSearch = other.showSearch
        }
    }

    /** The state of the chooser's search panel. */
    class ChooserSearch(private val viewConfiguration: ChooserViewConfiguration) {
        /** Whether the panel shows. */
        var isVisible = false
            private set

        /** Whether search is offered. */
        val isEnabled: Boolean
            get() = viewConfiguration.showSearch

        /** Whether a search is being edited, not applied yet: while the panel shows. */
        val isPending: Boolean
            get() = isVisible

        /** Shows or hides the panel. */
        fun setVisible(visible: Boolean) {
            isVisible = visible
        }
    }

    /** What the chooser loaded and shows. */
    class ChooserData : NavigationData<ChooserNavigationItem, ChooserButtons>(ChooserButtons::class.java) {
        /** The configurations the chooser applies to: the first is the one shown. */
        val configurations: MutableList<Configuration> = ArrayList()

        /** The surface the chosen part covers (for the quantities), or null. */
        var surfaceToFill: BigDecimal? = null

        /** The chooser's guidance text, or null. */
        var guidance: String? = null

        /** The guidance of the section shown, or null. */
        var sectionGuidance: String? = null

        /** The toggles and search shown. */
        val viewConfiguration = ChooserViewConfiguration()

        /** The search panel. */
        val search = ChooserSearch(viewConfiguration)

        /** The layers of the navigation, the last one shown; null before a screen shows the chooser. */
        var dataLayers: app.chooser.controller.ChooserDataLayers? = null

        /** Whether the next refresh of the screen skips the selection and prices (set by a search). */
        var skipRefresh = false

        /** Whether the screen's state was saved (the screen is going away). */
        var isStateSaved = false

        /** Whether the chooser is shown inside the chooser container. */
        var isEmbedded = false

        /** Whether the chooser's next load is a search. */
        var isSearchLoad = false

        /** Whether the opacity toggle is on; null when it does not show. */
        var opacityChecked: Boolean? = null

        /** Whether this is the chooser's first load since it was shown. */
        var isFirstLoad = true

        /** Whether a load is running or due. */
        var isLoading = false

        /** Whether the next selection should open the shades of the chosen accessory. */
        var shouldOpenShadeAutomatically = false

        /** What the chooser loads. */
        var targetInfo: PartLoadingInfo? = null

        /** The sections loaded. */
        val items: MutableList<ChooserSectionData> = ArrayList()

        /** The search panel's items of the last load: tags, separators and the text field. */
        val searchPanelItems: MutableList<Any> = ArrayList()

        /** The sections found by the search, by category id. */
        val searchItems: MutableMap<Long, List<ChooserSectionData>> = LinkedHashMap()

        /** The sections by category id. */
        val sectionsByCategory: MutableMap<Long, ChooserSectionData> = LinkedHashMap()

        /** The parts selected, as last read. */
        var selectedParts: List<PartChooserItem> = emptyList()
            private set

        /** The names of the selected parts, shown above the items; null when none. */
        var selectionTitle: String? = null
            private set

        /** Opens or closes the search panel. */
        fun setSearchOpen(open: Boolean) = search.setVisible(open)

        /** The configuration shown. */
        fun configuration(): Configuration = configurations[0]

        /** Whether search is offered. */
        fun isSearchEnabled(): Boolean = viewConfiguration.showSearch

        /** Whether the search has results for [categoryId]. */
        fun hasCategory(categoryId: Long?): Boolean = categoryId != null && searchItems.containsKey(categoryId)

        /** The shade search of this chooser, or null before it is loaded. */
        fun shadeSearch(): ShadeSearch? = targetInfo?.let { ConfiguratorControllerImpl.instance.services.shadeSearch(it) }

        /**
         * Keeps [parts] as the selection of the chooser of [type]; true when the selection
         * changed, its title then being their names.
         */
        @Suppress("UNUSED_PARAMETER")
        fun onPartSelectionChanged(context: Context, type: ConfigurationType, parts: List<PartChooserItem>): Boolean {
            if (parts == selectedParts) return false
            selectedParts = ArrayList(parts)
            selectionTitle = parts.mapNotNull { it.name() }.takeIf { it.isNotEmpty() }?.joinToString(", ")
            return true
        }
    }
}
