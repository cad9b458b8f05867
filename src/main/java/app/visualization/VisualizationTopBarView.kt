/*
 * Drives the top bar of the visualization screen, which holds a title, a price with its legend and
 * a collapsible banner recap. bindViews hides every part, and updateSelf later works out from the
 * session's project state which parts to show. Three stored flags keep the last shown state of the
 * title, price and banner. Each updateSelf call compares them with the new state and only animates
 * the parts that change. Text colors depend on current3dMode and the legend type, and they are
 * applied again when the text transition ends.
 */
package app.visualization

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import app.adapters.BannerRecapAdapter
import app.recap.BannerRecapItem
import com.talrerel.osmose.android.util.AnimationStyle
import app.sender.AnimationType
import app.sender.ColorResolver
import app.sender.ViewAnimator
import app.sender.ViewHelper
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import app.analytics.events.AppContextHolder
import com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener
import core.controller.listeners.events.RatingEvent
import app.item.factory.DataLayer
import app.project.state.ProjectState
import app.configuration.chooser.AppContext
import transitions.ChangeText
import java.util.ArrayList

/**
 * Top bar content of the visualization screen: title, price and banner recap.
 */
internal class VisualizationTopBarView(root: View) : FragmentViewContent(root), Transition.TransitionListener {
    /**
     * Potential type of legend.
     */
    enum class LegendType {
        /**
         * Indicative price.
         */
        INDICATIVE_PRICE_SIMPLE,

        /**
         * Indicative price with variants.
         */
        INDICATIVE_PRICE_VARIANTS
    }

    /**
     * Previous banner recap display state.
     */
    private var isBannerRecapDisplayed = false

    /**
     * Previous title display state.
     */
    private var isTitleDisplayed = false

    /**
     * Previous price display state.
     */
    private var isPriceDisplayed = false

    /**
     * Top bar view. Inits lazyly.
     */
    private val topBar: View by lazy { findViewById(R.id.fragment_visualization_topbar) as View }

    /**
     * Top bar banner recap view. Inits lazyly.
     */
    private val bannerRecap: View by lazy { findViewById(R.id.fragment_visualization_top_banner_recap) as View }

    /**
     * Banner recap button. Inits lazyly.
     */
    internal val bannerRecapButton: TalrerelImageButton by lazy {
        findViewById(
            R.id.fragment_visualization_top_banner_collapse_button
        ) as TalrerelImageButton
    }

    /**
     * Top bar banner recap recycler. Inits lazyly.
     */
    val bannerRecapRecycler: RecyclerView by lazy {
        findViewById(
            R.id.fragment_visualization_top_banner_recap_recycler
        ) as RecyclerView
    }

    /**
     * Top bar banner recap recycler container. Inits lazyly.
     */
    private val bannerRecapRecyclerContainer: View by lazy {
        findViewById(
            R.id.fragment_visualization_top_banner_recap_recycler_container
        ) as View
    }

    /**
     * Title view. Inits lazyly.
     */
    private val titleContainer: View by lazy { topBar.findViewById<View>(R.id.fragment_visualization_top_title_layout) }

    /**
     * Price view. Inits lazyly.
     */
    private val priceContainer: View by lazy { topBar.findViewById<View>(R.id.fragment_visualization_top_price_layout) }

    /**
     * Title text view. Inits lazyly.
     */
    internal val title: TextView by lazy { topBar.findViewById<TextView>(R.id.fragment_visualization_top_title) }

    /**
     * Price text view. Inits lazyly.
     */
    internal val price: TextView by lazy { topBar.findViewById<TextView>(R.id.fragment_visualization_top_price) }

    /**
     * Legend text view. Inits lazyly.
     */
    private val priceLegend: TextView by lazy { topBar.findViewById<TextView>(R.id.fragment_visualization_top_price_legend) }

    /**
     * Current price legend type.
     */
    private var currentLegendType = LegendType.INDICATIVE_PRICE_SIMPLE

    /**
     * Whether the user may select several products, which the selection's activation follows.
     */
    private val isAuthorized: Boolean
        get() = DataLayer.AppContext.config().isMultiSelectEnabled()

    /**
     * Current 3d mode.
     */
    internal var current3dMode = Mode3d.VIEWER

    /**
     * Fades and changes bounds between components
     */
    private val basicTransition = TransitionSet().apply {
        // TransitionSet plays its children together by default, so the fade-out, the bounds change
        // and the fade-in all start at once; the 300 ms bounds change with overshoot outlasts both
        // 200 ms fades.
        addTransition(Fade(Fade.OUT).setInterpolator(DecelerateInterpolator(0.5f)).setDuration(200))
        addTransition(ChangeBounds().setInterpolator(OvershootInterpolator(1f)).setDuration(300))
        addTransition(Fade(Fade.IN).setInterpolator(DecelerateInterpolator(0.5f)).setDuration(200))
    }

    /**
     * Animate text change
     */
    internal val textTransition: Transition = ChangeText().setChangeBehavior(3)
        .setInterpolator(DecelerateInterpolator()).setDuration(300).apply {
            // In this class only textTransition has this listener, so onTransitionEnd runs when a
            // text change animation ends, not when basicTransition or the banner fades end.
            addListener(this@VisualizationTopBarView)
        }

    /**
     * Used while transition fade in
     */
    private val bannerTransitionIn: Transition = Fade(Fade.IN).setInterpolator(DecelerateInterpolator(0.5f)).setDuration(200)

    /**
     * Used while transition fade out
     */
    private val bannerTransitionOut: Transition = Fade(Fade.OUT).setInterpolator(DecelerateInterpolator(0.5f)).setDuration(200)

    /**
     * Runs during construction, so the lazy lookups of priceLegend, price and title happen at
     * once, and root must already contain the top bar views.
     */
    init {
        updatePriceLegendText()
        updateTextColors()
    }

    /* Interface. ============================================================================ */
    /**
     * Update the price legend text from currentLegendType.
     */
    private fun updatePriceLegendText() {
        // The when covers both LegendType values, so every legend type maps to a string resource.
        priceLegend.text = getString(when (currentLegendType) {
            LegendType.INDICATIVE_PRICE_SIMPLE -> R.string.indicated_price
            LegendType.INDICATIVE_PRICE_VARIANTS -> R.string.indicative_price_variants
        })
    }

    /**
     * Update price, price legend and title color.
     */
    internal fun updateTextColors() {
        // Price and title use the dark grey_900 in VIEWER mode and the light grey_0 in any other
        // mode.
        val priceTextColor = if (current3dMode == Mode3d.VIEWER) R.color.grey_900 else R.color.grey_0
        // Only the variants legend gets its own red color. For example, in VIEWER mode with
        // INDICATIVE_PRICE_SIMPLE the legend stays grey_900 like the price, and with
        // INDICATIVE_PRICE_VARIANTS it becomes red_400.
        val priceLegendColor = if (currentLegendType == LegendType.INDICATIVE_PRICE_VARIANTS) R.color.red_400 else priceTextColor

        ColorResolver.getColor(context, priceTextColor).let { cachedBackgroundAwareColor ->
            price.setTextColor(cachedBackgroundAwareColor)
            title.setTextColor(cachedBackgroundAwareColor)
        }
        ColorResolver.getColor(context, priceLegendColor).let { cachedBackgroundAwareColor ->
            priceLegend.setTextColor(cachedBackgroundAwareColor)
        }
    }

    /**
     * Transitions are over.
     */
    override fun onTransitionEnd(transition: Transition) {
        // Colors are applied again once the text animation finishes, so text drawn during the
        // change ends up with the colors for the current mode and legend.
        updateTextColors()
    }

    /**
     * Shows top bar.
     */
    fun updateVisibility() {
        // Always asks to show the bar, so the banner recap comes back only if
        // isBannerRecapDisplayed is already true.
        setTopBarDisplayed(true, AnimationType.ANIMATE)
    }

    override fun onTransitionResume(transition: Transition) = Unit
    override fun onTransitionPause(transition: Transition) = Unit
    override fun onTransitionCancel(transition: Transition) = Unit
    override fun onTransitionStart(transition: Transition) = Unit
    /* Others. =============================================================================== */
    /**
     * Bind content's views.
     */
    override fun bindViews(savedState: Bundle?) {
        // The price icon's visibility is set once here from the configuration flag; updateSelf
        // never changes it.
        topBar.findViewById<View>(R.id.fragment_visualization_top_price_icon).visibility =
            if (ModelConfiguration.isConfiguratorPriceDetailsPopupEnabled) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // These GONE states match the false initial values of the display flags, so the first
        // updateSelf treats any part it shows as a change and animates it in.
        titleContainer.visibility = View.GONE
        priceContainer.visibility = View.GONE
        bannerRecap.visibility = View.GONE
        titleContainer.setOnClickListener(TopBarClickListener.TITLE)
        priceContainer.setOnClickListener(TopBarClickListener.PRICE)
        bannerRecapButton.setOnClickListener(TopBarClickListener.COLLAPSE)
        // The instant hide runs only after topBar has been laid out, and it hides both the bar and
        // the banner recap.
        ViewHelper.runWhenLaidOut(topBar) {
            setTopBarDisplayed(false, AnimationType.INSTANT)
        }
    }

    /**
     * Display or hide top bar and banner recap
     */
    private fun setTopBarDisplayed(displayed: Boolean, animationType: AnimationType) {
        setDisplayed(displayed, animationType, topBar)
        // Showing the bar leaves the banner recap alone unless it was already displayed; hiding
        // the bar always hides the banner as well.
        if (displayed && !isBannerRecapDisplayed) return
        setDisplayed(displayed, animationType, bannerRecap)
    }

    /**
     * Display or hide views
     */
    private fun setDisplayed(displayed: Boolean, animationType: AnimationType, view: View) =
        ViewAnimator.of(
            view, if (displayed) {
                // The entry style comes from the session's mode3d, not from current3dMode. Editing
                // modes slide the view in toward the top, and viewing modes slide it in from the
                // side.
                when (AppContext.instance().session.mode3d) {
                    Mode3d.VERTICALITY, Mode3d.WHITEPAGE_CAMERA,
                    Mode3d.WHITEPAGE_EDITOR, Mode3d.ERASER, Mode3d.MASK_EDITOR,
                    Mode3d.LINE_EDITOR -> false
                    Mode3d.VIEWER, Mode3d.FREEZE, Mode3d.FREEZE_PRECOMPUTED,
                    Mode3d.FREEZE_WHITE_PAGE, Mode3d.AR -> true
                    else -> throw IllegalStateException(
                        "Unknown 3D  mode${AppContext.instance().session.mode3d}"
                    )
                }.let { animateSideVertical ->
                    if (animateSideVertical) AnimationStyle.FROM_SIDE_VERTICAL else AnimationStyle.TO_THE_TOP
                }
            } else AnimationStyle.TO_THE_TOP
        ).apply {
            // The animation type and interpolator are set before start, so an INSTANT request
            // takes effect right away.
            type = animationType
            interpolator = DecelerateInterpolator(1.4f)
        }.start()

    /**
     * Update text data.
     */
    fun updateSelf(
        adapter: BannerRecapAdapter,
        bannerState: ConfiguratorUIListener.TopBannerState,
        bannerContentChanged: Boolean,
        bannerData: TopBannerRecap?
    ) {
        val appContext = AppContext.instance()
        val projectState = appContext.session.projectState
        val project = projectState.project
        val configurationIds: MutableList<Long> = projectState.configurationIds
        // An empty selection is passed as null, both here and for the price text below, so the
        // project decides what an empty selection means.
        val displayPrice = (if (configurationIds.isEmpty()) null else configurationIds).let {
            project.displayPrice(it)
        }
        // This local hides the field with the same name. The field still holds the previous state,
        // which is why the banner section uses this@VisualizationTopBarView.
        val isBannerRecapDisplayed: Boolean = bannerState != ConfiguratorUIListener.TopBannerState.DISABLED
        // A selected configuration always gives the title, even when its furniture has no name.
        val titleText =
            (projectState.isSaved && projectState.project.name().isNotEmpty())
                .takeIf { isSavedWithTitle ->
                    isSavedWithTitle && projectState.selectedIds().isEmpty()
                }?.let { projectState.project.name() } ?: projectState.selectedOrSingle()
                ?.let { configuration ->
                    configuration.furniture().name().orEmpty().takeIf(String::isNotBlank) ?: ""
                }
            ?: projectState.selectedIds().takeIf {
                it.isNotEmpty()
            }?.let { selection ->
                StringBuilder(50)
                    .append(selection.size)
                    .append(" ")
                    .append(Model.instance().text(Strings.CONFIGURATOR_SELECTION_MULTIPLE))
                    .toString()
            } ?: String.format(
                Model.instance().text(Strings.CONFIGURATOR_N_PRODUCTS),
                projectState.project.basicConfigurations().size
            )
        // The selection-activation button keeps the bar visible only when multi-select is enabled
        // and the project does not report HIDDEN.
        val displaySelectionActivation = isAuthorized &&
            projectState.displaysSelectionActivationButton() != ProjectState.SelectionActivationState.HIDDEN
        // The bar is shown if any part has content: an active banner, a price, a non-blank title
        // or the activation button. Otherwise the bar and the banner recap are animated away
        // together.
        setTopBarDisplayed(
            isBannerRecapDisplayed || displayPrice || titleText.isNotBlank() || displaySelectionActivation,
            AnimationType.ANIMATE
        )
        // The legend follows whether any configuration has variants, and its text and colors
        // change only when this differs from currentLegendType.
        projectState.project.hasConfigurationWithVariants().let { hasVariants ->
            if (hasVariants) LegendType.INDICATIVE_PRICE_VARIANTS
            else LegendType.INDICATIVE_PRICE_SIMPLE
        }.also { legendType ->
            if (legendType != currentLegendType) {
                currentLegendType = legendType
                updatePriceLegendText()
                updateTextColors()
            }
        }

        /* == Banner recap == */
        animateChange(this@VisualizationTopBarView.isBannerRecapDisplayed, isBannerRecapDisplayed, bannerRecap, bannerTransitionIn, bannerTransitionOut, null)
        // The field is updated only after animateChange has compared the old and new values.
        this@VisualizationTopBarView.isBannerRecapDisplayed = isBannerRecapDisplayed
        // Items are rebuilt only when the caller reports that the banner content changed. Null
        // data clears the adapter at once, while new items are posted to the adapter's handler and
        // applied later.
        if (bannerContentChanged) {
            if (bannerData == null) {
                adapter.setItems(emptyList())
            } else {
                ArrayList<Any>().let { list ->
                    BannerRecapItem.fromRecap(bannerData).forEach { recapItem ->
                        list.add(adapter.createItem(recapItem))
                    }
                    adapter.handler.post { adapter.updateItems(list) }
                }
            }
        }
        (bannerState == ConfiguratorUIListener.TopBannerState.HIDDEN).let { isBannerRecapHidden ->
            if (this@VisualizationTopBarView.isBannerRecapDisplayed) {
                ViewAnimator.of(
                    bannerRecapRecyclerContainer,
                    if (isBannerRecapHidden) AnimationStyle.COLLAPSE_HEIGHT else AnimationStyle.EXPAND_HEIGHT
                ).apply {
                    interpolator = if (isBannerRecapHidden) DecelerateInterpolator() else OvershootInterpolator()
                    duration = 300L
                }.run { start() }
            }
            // The collapse button fades out on every call, and ArrowIconUpdater, given the hidden
            // state, becomes the animation's end action.
            ViewAnimator.of(
                bannerRecapButton,
                AnimationStyle.ALPHA_OUT
            ).run {
                onEnd = ArrowIconUpdater(
                    this@VisualizationTopBarView,
                    isBannerRecapHidden
                )
                start()
            }
        }
        /* == Price == */
        val priceText = if (displayPrice) {
            projectState.project.getTotalPriceAsStringWithMoneySymbol(
                if (configurationIds.isEmpty()) null else configurationIds, projectState.priceDisplayMode()
            )
        } else ""
        // The same basicTransition serves both directions. The price text is built even when the
        // price is hidden, but animateChange passes it on only when the price is visible.
        animateChange(isPriceDisplayed, displayPrice, priceContainer, basicTransition, basicTransition, SetPriceTextAction(this, priceText))
        isPriceDisplayed = displayPrice

        /* == Title == */
        val displayTitle = titleText.isNotBlank()
        // A blank title hides the title container, and the empty-string branch of the title choice
        // ends up here.
        animateChange(isTitleDisplayed, displayTitle, titleContainer, basicTransition, basicTransition, SetTitleTextAction(this, titleText))
        isTitleDisplayed = displayTitle
    }

    /**
     * Sets the text before showing and animates the container when its visibility changes.
     */
    private fun animateChange(
        oldVisibility: Boolean,
        newVisibility: Boolean,
        container: View,
        inTransition: Transition,
        outTransition: Transition,
        setText: ((Boolean) -> Unit)? = null
    ): Boolean {
        // Works from the before and after states: false to true sets the text first and then fades
        // in, true to false fades out and leaves the old text, true to true only updates the text,
        // and false to false does nothing.
        val changed = oldVisibility != newVisibility
        if (changed) {
            if (newVisibility) {
                // The text is set before the transition starts, so the container appears with its
                // new content and does not swap text while fading in.
                setText?.invoke(changed)
            }
            // beginDelayedTransition records the parent's current state before the visibility
            // change below, so that change is animated. Calling it after the change would make the
            // view jump without animation.
            TransitionManager.beginDelayedTransition(
                container.parent as ViewGroup,
                if (newVisibility) inTransition else outTransition
            )
            container.visibility = if (newVisibility) View.VISIBLE else View.GONE
        } else if (newVisibility) {
            setText?.invoke(changed)
        }
        return newVisibility
    }

    /* Listeners. ============================================================================ */
    /**
     * Click listeners (tracking) for top bar components
     */
    private enum class TopBarClickListener : View.OnClickListener {
        /**
         * Title click listener.
         */
        TITLE,

        /**
         * Price click listener.
         */
        PRICE,

        /**
         * Collapse button click listener.
         */
        COLLAPSE;

        /**
         * Each enum constant is a shared listener that sends one analytics event, and the clicked
         * view is not used.
         */
        override fun onClick(view: View?) {
            when (this) {
                TITLE -> AppContextHolder.AnalyticsTracker
                    .get().trackEvent(RatingEvent.PROJECT_TOP_LABEL)
                PRICE -> AppContextHolder.AnalyticsTracker
                    .get().trackEvent(RatingEvent.PROJECT_TOP_PRICE)
                COLLAPSE -> AppContextHolder.AnalyticsTracker
                    .get().trackEvent(RatingEvent.BANNER_COLLAPSE)
            }
        }
    }
}
