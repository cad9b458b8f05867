/*
 * Builds and drives the view layer of a visualization screen: toolbar buttons, left and right
 * button containers, a screenshot panel, a points-of-interest popup, an overlay for effect
 * results, and a central area that swaps AR and whitepage guidance layouts. `bindViews` must run
 * first, because almost every other member reads `lateinit` references it assigns. The side button
 * layouts report their widths into `CenterView`, which applies them as margins only for layouts
 * inflated with margins enabled. `updateButtons` reads the configurator's project state and turns
 * it into button visibility and activation through `ButtonsManager`. `CenterView.display` inflates
 * one layout per `CenterViewContent` and fades it in, and `setARInitializationStates` then updates
 * the AR initialization guidance shown in that layout.
 */
package app.visualization

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.navigation.menu.pages.PageType
import com.talrerel.osmose.android.util.AnimationStyle
import app.sender.AnimationType
import app.sender.AnimatorManager
import app.sender.ChatUtils
import app.sender.FloatAnimationListener
import com.talrerel.osmose.android.util.ResourcesUtils
import app.sender.ViewAnimator
import app.sender.ViewHelper
import com.talrerel.osmose.android.util.viewmanagers.PopUpBasic
import com.talrerel.osmose.android.util.views.FragmentViewContent
import app.configurator.menu.ButtonsManager
import app.configurator.menu.ResourceFlags
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.views.TalrerelAnimatedView
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.environments.Room
import com.talrerel.osmose.core.controller.app.Controllers
import com.talrerel.osmose.core.controller.controllers.configurator.managers.ArStateManager
import com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener
import app.project.state.ButtonVisibility
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import app.project.state.ProjectState
import app.ar.tracking.TrackingStates
import core.drawing.editor.Actions
import listeners.TutorialClickListener
import listeners.WhitepageClickListeners
import java.io.File

/**
 * Holds the screen's view references and button logic. The `lateinit` fields throw if read before
 * `bindViews` assigns them, and `free` releases the nested holders and empties the button
 * manager's maps.
 */
class VisualizationMainFragmentView(root: View) : FragmentViewContent(root) {
    /**
     * Keeps one `ResourceFlags` entry per button in its `buttons` map. `setButtonDisplayed`
     * creates missing entries on demand, and `free` clears the map.
     */
    val buttonsManager = ButtonsManager()
    /**
     * Built on first access. `bindViews` triggers that access at its end and makes the popup
     * non-cancelable there.
     */
    val poiPopup: PopUpBasic by lazy {
        PopUpBasic(
            findView(R.id.visualization_poi_container),
            "VisualisationPOIPopup"
        )
    }
    /**
     * The no-argument `Handler` constructor binds to the looper of the constructing thread, so
     * this view must be created on a thread that has a looper, normally the main thread.
     */
    val uiHandler: Handler = Handler()
    /**
     * Used only by `setARInitializationStates`, which clears this handler's queue before posting.
     * Only the most recent tracking state is therefore ever applied.
     */
    val arInitHandler = Handler()

    /**
     * Created in `bindViews`. Its side margins follow the widths of the left and right button
     * layouts.
     */
    lateinit var centerView: CenterView
        private set
    lateinit var screenshot: ScreenshotViewHolder
        private set
    /**
     * Private, but exposed inside the module through `getTopBarView`. It is bound with the same
     * root as this view.
     */
    private lateinit var topBarView: VisualizationTopBarView
    lateinit var leftContainer: ViewGroup
        private set
    lateinit var rightContainer: ViewGroup
        private set
    lateinit var closeButton: View
        private set
    lateinit var helpButton: View
        private set
    lateinit var settingsButton: View
        private set
    lateinit var chatButton: View
        private set
    lateinit var occultationView: ViewGroup
        private set
    lateinit var buttonContainers: TalrerelButtonContainer
        private set
    lateinit var bottomBarBackground: View
        private set
    lateinit var touchInterceptView: ViewGroup
        private set

    /**
     * Releases the center, screenshot and top bar holders and the popup, then empties both button
     * maps. After this, `setButtonDisplayed` starts again with fresh flags because the map no
     * longer holds any entries.
     */
    override fun free() {
        centerView.free()
        screenshot.free()
        topBarView.free()
        poiPopup.free()
        buttonsManager.buttonGroups.clear()
        buttonsManager.buttons.clear()
    }

    override fun bindViews(savedState: Bundle?) {
        // Phone in portrait gets a single button row. Phone in landscape and every tablet
        // orientation get two rows.
        buttonsManager.rowCount = if (isPhone && isPortrait) 1 else 2

        closeButton = findView(R.id.fragment_visualization_close)
        helpButton = findView(R.id.fragment_visualization_help)
        settingsButton = findView(R.id.fragment_visualization_settings)
        // The settings button is only ever made visible here, when the resource flag is true.
        // Otherwise it keeps whatever visibility the layout gave it.
        if (resources.getBoolean(R.bool.enable_configurator_settings)) {
            settingsButton.visibility = View.VISIBLE
        }
        chatButton = findView(R.id.fragment_visualization_chat)
        // Like settings, chat is only switched to visible and never hidden by this method.
        if (ChatUtils.isChatEnabled(context)) chatButton.visibility = View.VISIBLE

        // The top bar is a separate holder on the same root and binds its own children.
        topBarView = VisualizationTopBarView(root)
        topBarView.bindViews(savedState)

        leftContainer = findView(R.id.visualization_toolbox_left_container) as ViewGroup
        rightContainer = findView(R.id.visualization_toolbox_right_container) as ViewGroup
        occultationView = findView(R.id.fragment_visualization_occultation) as ViewGroup
        touchInterceptView = findView(R.id.fragment_visualization_touch_intercept) as ViewGroup

        buttonContainers = findView(R.id.fragment_visualization_controls) as TalrerelButtonContainer
        bottomBarBackground = findView(R.id.fragment_visualization_bottom_background)
        // The background bar is shown only with this flag. Its height then follows the bottom
        // button layout: every layout change of that layout copies its `barHeight` into the
        // background's height.
        if (resources.getBoolean(R.bool.configurator_menu_background)) {
            bottomBarBackground.visibility = View.VISIBLE
            buttonContainers
                .getLayout(TalrerelButtonLayout.Position.BOTTOM)
                .addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
                    bottomBarBackground.layoutParams.height = (view as TalrerelButtonLayout).barHeight
                }
        }

        // `mainContainer` is assigned directly here. `centerView.bindViews` is not called, and it
        // would perform the same lookup.
        centerView = CenterView(root)
        centerView.mainContainer = centerView.findView(R.id.fragment_visualization_centerview) as ViewGroup

        // Unlike the center view, the screenshot holder binds its own children through
        // `bindViews`.
        screenshot = ScreenshotViewHolder(root)
        screenshot.bindViews(savedState)

        //Binds elements margins and left container size
        buttonContainers
            .getLayout(TalrerelButtonLayout.Position.LEFT)
            .setSizeListener(object : TalrerelButtonLayout.SizeListener {
                // The left layout's width becomes the center's left margin. For example, a width
                // of 120 px gives `leftMargin` 120 when the current center layout uses margins,
                // and 0 when it does not.
                override fun onSizeChanged(width: Int, height: Int) {
                    centerView.marginLeft = width
                    centerView.updateMargins()
                }
            })
        //And right container size
        buttonContainers
            .getLayout(TalrerelButtonLayout.Position.RIGHT)
            .setSizeListener(object : TalrerelButtonLayout.SizeListener {
                // Mirror of the left listener: the right layout's width feeds `marginRight`.
                override fun onSizeChanged(width: Int, height: Int) {
                    centerView.marginRight = width
                    centerView.updateMargins()
                }
            })
        // Binding the popup is the first access to the lazy property, so this is where it gets
        // created.
        poiPopup.bindViews(savedState)
        poiPopup.cancelable = false
    }

    /**
     * Does nothing outside line-editor mode. The action set is read on the calling thread, while
     * the enable calls are posted to the root view so they run on its UI thread later. Each of
     * clear, redo and undo is enabled exactly when its action is in that captured set.
     */
    fun updateDrawingButtons() {
        if (Controllers.configurator().state.mode3d != Mode3d.LINE_EDITOR)
            return
        val actions = Controllers.configurator().state.drawingActions
        root.post {
            buttonsManager.setButtonEnabled(
                ButtonsManager.Buttons.DRAWING_CLEAR,
                actions.contains(Actions.CLEAR_ALL)
            )
            buttonsManager.setButtonEnabled(
                ButtonsManager.Buttons.DRAWING_REDO,
                actions.contains(Actions.REDO)
            )
            buttonsManager.setButtonEnabled(
                ButtonsManager.Buttons.DRAWING_UNDO,
                actions.contains(Actions.UNDO)
            )
        }
    }

    /**
     * Returns the same lazily created popup as `poiPopup`.
     */
    fun getPois() = poiPopup

    internal fun getTopBarView() = topBarView

    /**
     * Asks every button layout to close its submenu and reports whether any layout changed. The
     * non-short-circuit `or` makes sure each layout is visited even after an earlier one has
     * already returned true.
     */
    fun layoutButtons(): Boolean {
        var hasChanges = false
        buttonContainers.layouts.forEach {
            hasChanges = hasChanges or buttonsManager.closeSubmenu(it, null)
        }
        return hasChanges
    }

    /**
     * Returns a transaction with custom animations but does not commit it; the caller must commit
     * it, which is why the lint check is suppressed. On phones, and for the cart on any device,
     * pages slide vertically and `forward` is ignored. Otherwise the slide direction follows
     * `forward`. For example, a tablet with `forward` true and `isCart` false enters with
     * `slide_in_right` and exits with `slide_out_left`.
     */
    @SuppressLint("CommitTransaction")
    fun createTransaction(manager: FragmentManager, forward: Boolean, isCart: Boolean): FragmentTransaction {
        val animate = isPhone || isCart
        return manager
            .beginTransaction()
            .setCustomAnimations(
                when {
                    animate -> R.anim.slide_from_bottom
                    forward -> R.anim.slide_in_right
                    else -> R.anim.slide_in_left
                },
                when {
                    animate -> R.anim.slide_to_bottom
                    forward -> R.anim.slide_out_left
                    else -> R.anim.slide_out_right
                }
            )
    }

    /**
     * Method to inform the toolbox view that some values have changed.
     * The toolbox will update the buttons based on those values
     *
     * @param buttons the buttons to update, all of them when empty
     */
    fun updateButtons(vararg buttons: ButtonsManager.Buttons) {
        // An empty argument list means "refresh every button". Each block below runs when the list
        // is empty or names its button.
        val buttonList = listOf(*buttons)
        // The configurator state is read once, and all the checks below use this single project
        // state.
        val states = Controllers.configurator().state
        val ps = states.projectState
        if (buttonList.isEmpty() || buttonList.contains(ButtonsManager.Buttons.MULTI_SELECTION)) {
            // The selection state has three outcomes. `HIDDEN` hides the button, `ENABLED` shows
            // it activated, and any other value shows it without activation. The activation is
            // stored on the enum constant even when no view exists yet, and copied to the view
            // only if one has been created.
            val selectionState = ps.displaysSelectionActivationButton()
            val isDisplayed = selectionState != ProjectState.SelectionActivationState.HIDDEN
            val isActivated = selectionState == ProjectState.SelectionActivationState.ENABLED
            val buttonView = getButtonView(ButtonsManager.Buttons.MULTI_SELECTION)
            ButtonsManager.Buttons.MULTI_SELECTION.setIsActivated(isActivated)
            buttonView?.isActivated = ButtonsManager.Buttons.MULTI_SELECTION.isActivated()
            setButtonDisplayed(ButtonsManager.Buttons.MULTI_SELECTION, isDisplayed)
        }
        if (buttonList.isEmpty() || buttonList.contains(ButtonsManager.Buttons.PRICE_TOGGLE)) {
            val buttonView = getButtonView(ButtonsManager.Buttons.PRICE_TOGGLE)
            // The price toggle is activated when the current price display mode is not the raw
            // one. Its visibility is never changed here.
            ButtonsManager.Buttons.PRICE_TOGGLE.setIsActivated(!Model.rawPriceDisplay(ps.priceDisplayMode()))
            buttonView?.isActivated = ButtonsManager.Buttons.PRICE_TOGGLE.isActivated()
        }
        if (buttonList.isEmpty() || buttonList.contains(ButtonsManager.Buttons.THEMES)) {
            val isDisplayed = ps.displaysThemeButton()
            setButtonDisplayed(ButtonsManager.Buttons.THEMES, isDisplayed)
        }
        if (buttonList.isEmpty() || buttonList.contains(ButtonsManager.Buttons.SWITCH_AR)) {
            val isDisplayed = ps.isSwitchArDisplayed()
            setButtonDisplayed(ButtonsManager.Buttons.SWITCH_AR, isDisplayed)
        }
        if (buttonList.isEmpty() || buttonList.contains(ButtonsManager.Buttons.ADD_FURNITURE)) {
            // Chooses which furniture action the add slot offers. If multi-furniture is
            // unavailable, the result is `DISABLED`. With nothing selected, it is `ADD`. Otherwise
            // replacing needs exactly one selection, the replace feature enabled, and a collection
            // on that configuration. Removing needs a visible room in a 3D room environment,
            // last-furniture deletion enabled, or at least one other basic configuration left.
            val addState = when {
                !ps.isMultimeubleCurrentlyAvailable() -> ProjectState.ProjectChangeKind.DISABLED
                else -> {
                    val selectedConfigurationsAtRoom: List<Configuration> = ps.selectedConfigurations()
                    val selectedProducts = selectedConfigurationsAtRoom.size
                    when (selectedProducts) {
                        0 -> ProjectState.ProjectChangeKind.ADD
                        else -> {
                            val canReplace =
                                selectedProducts == 1 &&
                                    ModelConfiguration.isConfiguratorFurnitureReplaceEnabled &&
                                    selectedConfigurationsAtRoom[0].hasCollection()
                            val project = ps.project
                            // Counts basic configurations that are not selected. For example, 3
                            // basic configurations with 1 selected gives 2, which alone allows
                            // removal; 3 with 3 selected gives 0.
                            val numberOfHiddenBasicConfiguration = project.basicConfigurations().size - selectedProducts
                            // True only in a `ROOM_3D` environment whose room is visible. Any
                            // other environment type gives false without reading the room.
                            val replaceWithRoom =
                                if (project.environment().type() == EnvironmentType.ROOM_3D) {
                                    val room: Room = project.environment().room()
                                    room.isVisible
                                } else {
                                    false
                                }
                            val canRemove =
                                replaceWithRoom || ModelConfiguration.isLastFurnitureDeletionEnabled || numberOfHiddenBasicConfiguration > 0
                            // Removal takes priority when combined with replacement. Worked case:
                            // 2 basic configurations, 1 selected, replace enabled and a collection
                            // present gives `canRemove` true and `canReplace` true, so the result
                            // is `REMOVE_OR_REPLACE`.
                            when {
                                canRemove ->
                                    when {
                                        canReplace -> ProjectState.ProjectChangeKind.REMOVE_OR_REPLACE
                                        else -> ProjectState.ProjectChangeKind.REMOVE
                                    }
                                canReplace -> ProjectState.ProjectChangeKind.REPLACE
                                else -> ProjectState.ProjectChangeKind.DISABLED
                            }
                        }
                    }
                }
            }
            // `ADD` puts the add button back in its slot. The remove and replace states swap the
            // add slot for a list built from them. `DISABLED` hides all three furniture buttons
            // through `setButtonDisplayed`.
            when (addState) {
                ProjectState.ProjectChangeKind.ADD ->
                    buttonsManager.replaceButton(
                        buttonContainers,
                        ButtonsManager.Buttons.ADD_FURNITURE,
                        listOf(ButtonsManager.Buttons.ADD_FURNITURE)
                    )
                ProjectState.ProjectChangeKind.REMOVE,
                ProjectState.ProjectChangeKind.REMOVE_OR_REPLACE,
                ProjectState.ProjectChangeKind.REPLACE -> {
                    val removeOrReplace = mutableListOf<ButtonsManager.Buttons>()
                    // The list keeps a fixed order: remove first, then replace.
                    // `REMOVE_OR_REPLACE` yields both, `REMOVE` only the remove button, and
                    // `REPLACE` only the replace button.
                    if (addState == ProjectState.ProjectChangeKind.REMOVE || addState == ProjectState.ProjectChangeKind.REMOVE_OR_REPLACE) {
                        removeOrReplace.add(ButtonsManager.Buttons.REMOVE_FURNITURE)
                    }
                    if (addState == ProjectState.ProjectChangeKind.REPLACE || addState == ProjectState.ProjectChangeKind.REMOVE_OR_REPLACE) {
                        removeOrReplace.add(ButtonsManager.Buttons.REPLACE_FURNITURE)
                    }
                    buttonsManager.replaceButton(buttonContainers, ButtonsManager.Buttons.ADD_FURNITURE, removeOrReplace)
                }
                else -> {
                    setButtonDisplayed(ButtonsManager.Buttons.ADD_FURNITURE, false)
                    setButtonDisplayed(ButtonsManager.Buttons.REMOVE_FURNITURE, false)
                    setButtonDisplayed(ButtonsManager.Buttons.REPLACE_FURNITURE, false)
                }
            }
        }
        if (buttonList.isEmpty() || buttonList.contains(ButtonsManager.Buttons.PROJECT_EDIT)) {
            // Both calls pass the same visibility flag. Only the order of the two arguments
            // changes: the create-room button comes first when a room can be created, and the
            // project edit buttons come first otherwise.
            if (ps.canCreateRoom()) {
                buttonsManager.swapButtons(
                    buttonContainers,
                    ButtonsManager.Buttons.PROJECT_CREATE_ROOM,
                    ButtonsManager.projectEditButtons(),
                    ps.displaysProjectButton()
                )
            } else {
                buttonsManager.swapButtons(
                    buttonContainers,
                    ButtonsManager.projectEditButtons(),
                    ButtonsManager.Buttons.PROJECT_CREATE_ROOM,
                    ps.displaysProjectButton()
                )
            }
        }
        if (buttonList.isEmpty() || buttonList.contains(ButtonsManager.Buttons.POIC)) {
            // The point-of-interest configuration button follows whether the project is
            // configurable at all.
            val isDisplayed = ps.isConfigurable()
            setButtonDisplayed(ButtonsManager.Buttons.POIC, isDisplayed)
        }
        if (buttonList.isEmpty() || buttonList.contains(ButtonsManager.Buttons.CONFIGURE_ACCESSORIES)) {
            // The two boolean arguments differ between accessories, which pass (true, false), and
            // shades, which pass (false, true).
            val isDisplayed = ps.isConfigurableWithDefaults(true, false)
            setButtonDisplayed(ButtonsManager.Buttons.CONFIGURE_ACCESSORIES, isDisplayed)
        }
        if (buttonList.isEmpty() || buttonList.contains(ButtonsManager.Buttons.CONFIGURE_SHADES)) {
            val isDisplayed = ps.isConfigurableWithDefaults(false, true)
            setButtonDisplayed(ButtonsManager.Buttons.CONFIGURE_SHADES, isDisplayed)
        }
        if (buttonList.isEmpty() || buttonList.contains(ButtonsManager.Buttons.POII)) {
            val isDisplayed = ps.displaysPOIIButton()
            setButtonDisplayed(ButtonsManager.Buttons.POII, isDisplayed)
        }
        // Next and previous share one visibility. Asking for either one refreshes both.
        if (buttonList.isEmpty() || buttonList.contains(ButtonsManager.Buttons.NEXT_PRODUCT) || buttonList.contains(ButtonsManager.Buttons.PREVIOUS_PRODUCT)) {
            val isDisplayed = ps.displaysNextAndPreviousButtons()
            setButtonDisplayed(ButtonsManager.Buttons.NEXT_PRODUCT, isDisplayed)
            setButtonDisplayed(ButtonsManager.Buttons.PREVIOUS_PRODUCT, isDisplayed)
        }
        if (buttonList.isEmpty() || buttonList.contains(ButtonsManager.Buttons.WEB)) {
            // The web button appears only for a selected-or-single item that exists, is not the
            // room, and has furniture with a URL. A null item, a room, or an item without
            // furniture hides it.
            val selectedPOIPopup = ps.selectedOrSingle()
            val isDisplayed = when {
                selectedPOIPopup == null -> false
                selectedPOIPopup.isRoom -> false
                selectedPOIPopup.hasFurniture() -> selectedPOIPopup.furniture().hasUrl()
                else -> false
            }
            setButtonDisplayed(ButtonsManager.Buttons.WEB, isDisplayed)
        }
        if (buttonList.isEmpty() || buttonList.contains(ButtonsManager.Buttons.BOOKMARKS)) {
            // Activation is true only for the `Enabled` visibility. The view's activated state is
            // written only when the button is displayed and its view exists, while its visibility
            // is always updated.
            val bookmarksState = ps.bookmarksState()
            val buttonView = getButtonView(ButtonsManager.Buttons.BOOKMARKS)
            ButtonsManager.Buttons.BOOKMARKS.setIsActivated(bookmarksState == ButtonVisibility.Enabled)
            if (buttonView != null && bookmarksState.isButtonDisplayed) {
                buttonView.isActivated = ButtonsManager.Buttons.BOOKMARKS.isActivated()
            }
            setButtonDisplayed(ButtonsManager.Buttons.BOOKMARKS, bookmarksState.isButtonDisplayed)
        }
        if (buttonList.isEmpty() || buttonList.contains(ButtonsManager.Buttons.DATASHEET)) {
            // Datasheet and direct-send buttons simply mirror their project-state flags.
            val isDisplayed = ps.displaysDatasheetButton()
            setButtonDisplayed(ButtonsManager.Buttons.DATASHEET, isDisplayed)
        }
        if (buttonList.isEmpty() || buttonList.contains(ButtonsManager.Buttons.DIRECT_SEND)) {
            val isDisplayed = ps.displaysDirectSendButton()
            setButtonDisplayed(ButtonsManager.Buttons.DIRECT_SEND, isDisplayed)
        }
    }

    /**
     * This method configures the button visibility.
     *
     * @param button    the button to configure
     * @param display   if the button should be displayed
     */
    fun setButtonDisplayed(button: ButtonsManager.Buttons, display: Boolean) {
        // Creates a flags entry the first time a button is touched. `displayedOnce` becomes true
        // the first time the button is shown and is never reset here. `updateButton` is then
        // called for this single button, with `false` and `null` as its last two arguments.
        val buttonGroup = buttonContainers
        var resFlags = buttonsManager.buttons[button]
        if (resFlags == null) {
            resFlags = ResourceFlags(button)
            buttonsManager.buttons[button] = resFlags
        }
        if (display) {
            resFlags.displayedOnce = true
            resFlags.setVisible(true)
        } else {
            resFlags.setVisible(false)
        }
        buttonsManager.updateButton(buttonGroup, button, false, null)
    }

    /**
     * Returns the view of the given button, if it has been created.
     *
     * @param button    the button id defined on [ButtonsManager.Buttons]
     * @return          the view of the button, or null
     */
    fun getButtonView(button: ButtonsManager.Buttons): View? =
        buttonsManager.buttons[button]?.view

    /**
     * Fades the screenshot container out using the given animation type, and detaches the share
     * and delete listeners so those buttons stop reacting.
     */
    fun displayButtons(animType: AnimationType) {
        val screenshotContainer = screenshot.screenshotContainer
        val btAnimator = ViewAnimator.of(screenshotContainer, AnimationStyle.ALPHA_OUT)
        btAnimator.type = animType
        btAnimator.start()
        screenshot.shareButton.setOnClickListener(null)
        screenshot.deleteButton.setOnClickListener(null)
    }

    /**
     * A null file fades the overlay out and clears its children only once the fade ends. A
     * non-null file is shown in the overlay's image view and faded in. Loading skips Glide's
     * memory and disk caches, so a new file written to the same path is not served from a cached
     * copy.
     */
    fun displayEffectResult(resultFile: File?) {
        if (resultFile == null) {
            val anim = ViewAnimator.of(occultationView, AnimationStyle.ALPHA_OUT)
            anim.onEnd = { occultationView.removeAllViews() }
            anim.start()
            return
        }
        // Reuses an image view from an earlier result. Only when none exists is the overlay
        // cleared and a fresh one inflated and added.
        var imageView = occultationView.findViewById<TalrerelImageView>(R.id.item_big_room_capture_image)
        if (imageView == null) {
            occultationView.removeAllViews()
            imageView = LayoutInflater.from(context).inflate(R.layout.item_big_room_capture, occultationView, false) as TalrerelImageView
            occultationView.addView(imageView)
        }
        ViewAnimator.of(occultationView, AnimationStyle.ALPHA_IN).start()
        Glide.with(context).load(resultFile).apply(noCacheOptions).into(imageView)
    }

    /**
     * Drops any state update still pending, then posts the new one. The checks inside run when the
     * post executes, so an update arriving after the center view or the AR state has moved on has
     * no effect.
     */
    fun setARInitializationStates(distanceState: TrackingStates.DistanceState, orientationState: TrackingStates.OrientationState) {
        arInitHandler.removeCallbacksAndMessages(null)
        val b = centerView
        arInitHandler.post {
            // Applies only while the marker-initializing layout is displayed and AR is still
            // initializing. Those are the only cases in which the arrows and tutorial text have
            // been bound by `display`.
            if (b.currentContent == VisualizationMainFragmentView.CenterViewContent.AR_MARKER_INITIALIZING &&
                Controllers.configurator().state.arState == ArStateManager.State.AR_INITIALIZING) {
                when (distanceState) {
                    // When the distance is too short, the arrows fade in and the step-back hint is
                    // shown, whatever the orientation state.
                    TrackingStates.DistanceState.DISTANCE_NOT_ENOUGH -> {
                        ViewAnimator.of(b.distanceLeftArrow, AnimationStyle.ALPHA_IN).start()
                        ViewAnimator.of(b.distanceRightArrow, AnimationStyle.ALPHA_IN).start()
                        ViewHelper.setTextAnimated(b.arTutoText, resources.getString(R.string.guidance_3d_step_back))
                    }
                    TrackingStates.DistanceState.DISTANCE_ENOUGH -> {
                        // When the distance is sufficient, something changes only if the
                        // orientation is not: the arrows fade out with their views disabled, and
                        // the tip-up hint replaces the text. Any other combination leaves the
                        // guidance unchanged.
                        if (orientationState == TrackingStates.OrientationState.ORIENTATION_NOT_ENOUGH) {
                            val leftAnimator = ViewAnimator.of(b.distanceLeftArrow, AnimationStyle.ALPHA_OUT)
                            leftAnimator.disableView = true
                            leftAnimator.start()
                            val rightAnimator = ViewAnimator.of(b.distanceRightArrow, AnimationStyle.ALPHA_OUT)
                            rightAnimator.disableView = true
                            rightAnimator.start()
                            ViewHelper.setTextAnimated(
                                b.arTutoText,
                                resources.getString(R.string.guidance_3d_tip_up)
                            )
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Holds the screenshot panel's views. All of them are assigned in `bindViews`, and
     * `displayButtons` later clears the share and delete listeners.
     */
    class ScreenshotViewHolder(root: View) : FragmentViewContent(root) {
        lateinit var screenshotContainer: View
            private set
        lateinit var screenshotImage: TalrerelImageView
            private set
        lateinit var deleteButton: View
            private set
        lateinit var shareButton: View
            private set
        lateinit var closeButton: View
            private set

        override fun bindViews(savedState: Bundle?) {
            screenshotContainer =
                    findView(R.id.fragment_visualization_screenshot_container)
            screenshotImage =
                    findView(R.id.fragment_visualization_screenshot_image) as TalrerelImageView
            deleteButton =
                    findView(R.id.fragment_visualization_screenshot_delete)
            shareButton =
                    findView(R.id.fragment_visualization_screenshot_share)
            closeButton =
                    findView(R.id.fragment_visualization_screenshot_close)
        }
    }

    /**
     * Owns the central guidance area. `display` inflates a layout for each content kind into
     * `main`, `updateMarginsAndFade` places it in `mainContainer`, and `reset` clears the area.
     */
    class CenterView(root: View) : FragmentViewContent(root) {

        /**
         * Starts as `EMPTY` and changes only at the end of `display`. `setARInitializationStates`
         * and `reset` read it to decide whether to act.
         */
        var currentContent = CenterViewContent.EMPTY
            private set

        lateinit var mainContainer: ViewGroup
        lateinit var main: View
        lateinit var distanceLeftArrow: TalrerelAnimatedView
        lateinit var distanceRightArrow: TalrerelAnimatedView
        lateinit var  arTutoText: TextView
        lateinit var whitepageRetakePhoto: View
        lateinit var whitepageFinalize: View
        /**
         * Cleared on every `reset`, and therefore on every new layout inflated through
         * `inflateLayout`.
         */
        var backPressedHandle: (() -> Unit)? = null

        /** The close button of the marker search's actions, armed while they are shown. */
        val closeButton: View
            get() = main.findViewById(R.id.fragment_visualization_tuto_marker_close)

        /**
         * Does the same lookup as the assignment the outer `bindViews` makes directly.
         */
        override fun bindViews(savedState: Bundle?) {
            mainContainer =
                    findView(R.id.fragment_visualization_centerview) as ViewGroup
        }

        /**
         * Set by each `inflateLayout` call: AR layouts pass true and whitepage layouts pass false.
         * Text-only AR contents that reuse an existing layout keep the previous value.
         */
        private var usesMargins: Boolean = false

        /**
         * Pixel widths reported by the left and right button layouts. They take effect only
         * through `updateMargins`.
         */
        var marginLeft: Int = 0
        var marginRight: Int = 0

        /**
         * Writes into the container's existing layout params. When the current layout does not use
         * margins, both sides are set to 0 whatever the reported widths.
         */
        fun updateMargins() {
            val params = mainContainer.layoutParams as ViewGroup.MarginLayoutParams
            if (usesMargins) {
                params.leftMargin = marginLeft
                params.rightMargin = marginRight
            } else {
                params.leftMargin = 0
                params.rightMargin = 0
            }
        }

        /**
         * Does nothing when the requested content is already current. Each branch inflates its
         * layout through `inflateLayout`, which resets first, then binds views and listeners and
         * usually fades the result in. `currentContent` is read during the branch as the previous
         * content and updated only afterwards.
         */
        fun display(context: Activity, content: CenterViewContent) {
            if (content != currentContent) {
                when (content) {
                    CenterViewContent.AR_MARKER_INITIALIZING -> {
                        inflateLayout(
                                context,
                                R.layout.fragment_visualization_tuto_ar_initializing,
                                true
                        )
                        // Called before the fade, so `main` already has its rounded background and
                        // bottom margin when it is added to the container.
                        updateBottomMargin()
                        distanceLeftArrow = main.findViewById(R.id.fragment_visualization_tuto_ar_arrow_left)
                        distanceRightArrow = main.findViewById(R.id.fragment_visualization_tuto_ar_arrow_right)
                        arTutoText = main.findViewById(R.id.fragment_visualization_tuto_ar_text)
                        // One painter instance, built from the arrow thickness dimension, is
                        // shared by both arrows.
                        val painterLeft = TalrerelAnimatedView.ArrowPainter(
                                resources.getDimensionPixelSize(R.dimen.visualization_feedback_arrow_thickness),
                                0
                        )
                        distanceLeftArrow.setPainter(painterLeft)
                        distanceRightArrow.setPainter(painterLeft)
                        updateMarginsAndFade()
                    }
                    CenterViewContent.AR_MARKER_SEARCH -> {
                        inflateLayout(context, R.layout.fragment_visualization_tuto_ar_search, true)
                        updateBottomMargin()
                        // The sight is drawn with a painter sized from the marker sight size and
                        // thickness dimensions.
                        val sightView = main.findViewById<TalrerelAnimatedView>(R.id.fragment_visualization_tuto_ar_search_sight)
                        val painter = TalrerelAnimatedView.SearchSightPainter(
                                context.resources.getDimensionPixelSize(R.dimen.visualization_feedback_search_marker_sight_size),
                                context.resources.getDimensionPixelSize(R.dimen.visualization_feedback_search_marker_sight_thickness)
                        )
                        sightView.setPainter(painter)
                        val buttons = main.findViewById<View>(R.id.fragment_visualization_tuto_marker_actions)
                        // the marker actions start hidden below the screen
                        val buttonsAnimator = ViewAnimator.of(buttons, AnimationStyle.TO_THE_BOTTOM)
                        // `INSTANT` with `mustBeInvisible` places the actions off-screen and
                        // invisible at once, with no visible movement.
                        buttonsAnimator.type = AnimationType.INSTANT
                        buttonsAnimator.mustBeInvisible = true
                        buttonsAnimator.start()
                        // The same hide action is shared by the marker button's listener and the
                        // back button's tutorial listener.
                        val hideActions = HideActionsAction(this, buttons)
                        main.findViewById<View>(R.id.fragment_visualization_tuto_marker_button)
                                .setOnClickListener(ActionsClickListener(this, buttons, hideActions))
                        buttons.findViewById<View>(R.id.fragment_visualization_tuto_back)
                                .setOnClickListener(TutorialClickListener(0, hideActions))
                        // Sharing the marker needs both this center view and the activity.
                        // Printing goes through a tutorial listener with the activity.
                        buttons.findViewById<View>(R.id.fragment_visualization_tuto_mail)
                                .setOnClickListener(ShareMarkerClickListener(this, context))
                        buttons.findViewById<View>(R.id.fragment_visualization_tuto_print)
                                .setOnClickListener(TutorialClickListener(1, context))
                        updateMarginsAndFade()
                    }
                    CenterViewContent.AR_NEEDS_FURNITURE,
                    CenterViewContent.AR_MARKERLESS_INIT,
                    CenterViewContent.AR_MARKERLESS_NEEDS_CLICK -> {
                        // a new layout is only needed when the current content is not already a simple text
                        val isAnimated = !currentContent.isSimpleTextView
                        // True when the previous content is not a text-only one, for example
                        // `EMPTY` to `AR_MARKERLESS_INIT`. Then the message layout is inflated,
                        // its text set directly and faded in. From one text-only content to
                        // another, for example `AR_MARKERLESS_INIT` to `AR_NEEDS_FURNITURE`, the
                        // current layout is kept and only the text changes, animated.
                        when {
                            isAnimated -> {
                                inflateLayout(
                                        context,
                                        R.layout.fragment_visualization_tuto_ar_message,
                                        true
                                )
                            }
                        }
                        // In the non-inflating case `main` is still the message layout inflated
                        // for the earlier text content, so this lookup finds the same text view.
                        arTutoText = main.findViewById(R.id.fragment_visualization_tuto_ar_text)
                        val textTuto = AppHelpers.getString(
                                context,
                                when (content) {
                                    CenterViewContent.AR_MARKERLESS_INIT -> R.string.sentence_ar_searching
                                    CenterViewContent.AR_MARKERLESS_NEEDS_CLICK -> R.string.sentence_ar_needs_click
                                    CenterViewContent.AR_NEEDS_FURNITURE -> R.string.choose_product
                                    else -> throw IllegalArgumentException("Unsupported content $content")
                                }
                        )
                        when {
                            isAnimated -> {
                                arTutoText.text = textTuto
                            }
                            else -> {
                                ViewHelper.setTextAnimated(arTutoText, textTuto)
                            }
                        }
                        when (content) {
                            CenterViewContent.AR_MARKERLESS_INIT -> {
                                // While searching, the text has no listener but stays clickable
                                // and focusable.
                                arTutoText.setOnClickListener(null)
                                arTutoText.isClickable = true
                                arTutoText.isFocusable = true
                            }
                            CenterViewContent.AR_MARKERLESS_NEEDS_CLICK -> {
                                arTutoText.setOnClickListener(null)
                                // Once a click is needed, the text is made non-clickable, so it
                                // does not consume taps.
                                arTutoText.isClickable = false
                                arTutoText.isFocusable = false
                            }
                            CenterViewContent.AR_NEEDS_FURNITURE -> {
                                // Only the product prompt reacts to a tap, through a shared
                                // listener instance.
                                arTutoText.setOnClickListener(ChooseProductClickListener.INSTANCE)
                                arTutoText.isClickable = true
                                arTutoText.isFocusable = true
                            }
                            else -> throw IllegalArgumentException("Unsupported content $content")
                        }
                        when {
                            // The fade, and with it the margin update, happens only when a new
                            // layout was inflated. When only the text was replaced, the view
                            // already in the container is left in place.
                            isAnimated -> updateMarginsAndFade()
                        }
                    }
                    CenterViewContent.WHITEPAGE_CAMERA -> {
                        // The whitepage layouts are inflated without margins, so `updateMargins`
                        // sets both side margins to 0 while they are shown.
                        inflateLayout(
                                context,
                                R.layout.fragment_visualization_tuto_whitepage_camera,
                                false
                        )
                        val sightView = main.findViewById<TalrerelAnimatedView>(R.id.fragment_visualization_whitepage_camera_sight)
                        val painter = TalrerelAnimatedView.CameraSightPainter(
                                context.resources.getDimensionPixelSize(R.dimen.visualization_whitepage_tuto_sight_thickness)
                        )
                        sightView.setPainter(painter)
                        updateMarginsAndFade()
                    }
                    CenterViewContent.WHITEPAGE_EDITION_STEP1 -> {
                        inflateLayout(
                                context,
                                R.layout.fragment_visualization_tuto_whitepage_edition_step1,
                                false
                        )
                        whitepageRetakePhoto = main.findViewById(R.id.fragment_visualization_whitepage_take_photo)
                        // Step 1 uses the shared retake-photo listener, while step 2 wires both of
                        // its buttons through `WhitepageClickListeners`.
                        whitepageRetakePhoto.setOnClickListener(RetakePhotoClickListener.INSTANCE)
                        updateMarginsAndFade()
                    }
                    CenterViewContent.WHITEPAGE_EDITION_STEP2 -> {
                        inflateLayout(
                                context,
                                R.layout.fragment_visualization_tuto_whitepage_edition_step2,
                                false
                        )
                        whitepageFinalize = main.findViewById(R.id.fragment_visualization_whitepage_finalize)
                        whitepageFinalize.setOnClickListener(WhitepageClickListeners.FINALIZE)
                        whitepageRetakePhoto = main.findViewById(R.id.fragment_visualization_whitepage_take_photo)
                        whitepageRetakePhoto.setOnClickListener(WhitepageClickListeners.RETAKE_PHOTO)
                        updateMarginsAndFade()
                    }
                    else -> reset(true)
                }
                // Assigned only after the branch, because the text-only branch needs the previous
                // value to decide whether to inflate.
                currentContent = content
            }
        }

        /**
         * Puts the inflated main view into the container with a fade, then updates the margins.
         */
        private fun updateMarginsAndFade() {
            // Cancels pending animations on the container and its first child before swapping
            // views. With 200 ms total, an empty container gets the new view added at alpha 0 and
            // faded to 1 over 200 ms. Otherwise the current child fades to 0 over 100 ms, and
            // `FloatAnimationListener` receives the container, the new view and the full duration.
            // The container itself then fades in, and the margins are reapplied.
            val container = mainContainer
            val newView = main
            val duration = 200L
            ViewHelper.stopAnimations(container)
            container.animation?.cancel()
            container.animate().cancel()
            try {
                val child = container.getChildAt(0)
                if (child != null) {
                    child.animate().cancel()
                    container.getChildAt(0)?.animate()?.cancel()
                }
            } catch (e: ClassCastException) {
                // ignored, the animations are simply not cancelled
            }
            // The first child is read again after cancellation. When it exists, this code does not
            // add `newView` itself; that is left to the listener.
            val current = container.getChildAt(0)
            if (current == null) {
                container.removeAllViews()
                newView.alpha = 0f
                container.addView(newView)
                AnimatorManager.floatAnimator(newView, AnimatorManager.Property.ALPHA, newView.alpha, 1f)
                        .setDuration(duration)
                        .start()
            } else {
                val animator: ObjectAnimator =
                        AnimatorManager.floatAnimator(current, AnimatorManager.Property.ALPHA, current.alpha, 0f)
                                .setDuration(duration / 2)
                animator.addListener(FloatAnimationListener(animator, container, newView, duration))
                animator.start()
            }
            ViewAnimator.of(mainContainer, AnimationStyle.ALPHA_IN).start()
            updateMargins()
        }

        /**
         * Rounds the feedback background and sets the bottom margin of the main view, in dp.
         */
        fun updateBottomMargin() {
            // Rounds the background; the last two corner flags follow `isPhone`. The bottom margin
            // is 100 dp on a phone in portrait, 80 dp on a phone in landscape and 0 on a tablet,
            // converted with the display density. For example, 100 dp at density 2.0 becomes 200
            // px.
            val background = main.findViewById<View>(R.id.fragment_visualization_feedback_background)
            val radius = resources.getDimensionPixelOffset(R.dimen.button_rounded_radius).toFloat()
            ViewHelper.setRoundedBackground(background, radius, true, true, isPhone, isPhone)
            val params = main.layoutParams as ViewGroup.MarginLayoutParams
            val bottomDp = if (isPhone) (if (isPortrait) 100 else 80) else 0
            params.bottomMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    bottomDp.toFloat(),
                    context.resources.displayMetrics
            ).toInt()
        }

        /**
         * Always drops the back-press handler. With a fade, a container that has children fades
         * out, and its views are removed at the end only if the content is `EMPTY` by then.
         * Without a fade, running animations are stopped and the views stay, so the caller can
         * replace them.
         */
        fun reset(animFade: Boolean) {
            backPressedHandle = null
            if (animFade) {
                if (mainContainer.childCount > 0) {
                    val anim = ViewAnimator.of(mainContainer, AnimationStyle.ALPHA_OUT)
                    anim.onEnd = {
                        if (currentContent == CenterViewContent.EMPTY) {
                            mainContainer.removeAllViews()
                        }
                    }
                    anim.start()
                }
            } else {
                ViewHelper.stopAnimations(mainContainer)
            }
        }

        /**
         * Resets without a fade, records whether the new layout uses margins, and inflates it
         * unattached. Passing `mainContainer` as the parent gives `main` layout params of the
         * container's type, which `updateBottomMargin` casts to margin params. The view is
         * attached later, either by `updateMarginsAndFade` or by its listener.
         */
        fun inflateLayout(context: Context, @LayoutRes layoutId: Int, usesMargins:Boolean) {
            reset(false)
            this@CenterView.usesMargins = usesMargins
            main = LayoutInflater.from(context).inflate(layoutId, mainContainer, false)
        }
    }

    /**
     * `isSimpleTextView` marks the three contents that share the message layout. Switching between
     * two of them changes only the text instead of inflating again.
     */
    enum class CenterViewContent constructor(val isSimpleTextView: Boolean = false) {
        EMPTY,
        AR_MARKER_INITIALIZING,
        AR_MARKER_SEARCH,

        AR_NEEDS_FURNITURE(true),
        AR_MARKERLESS_INIT(true),
        AR_MARKERLESS_NEEDS_CLICK(true),

        WHITEPAGE_CAMERA,
        WHITEPAGE_EDITION_STEP1,
        WHITEPAGE_EDITION_STEP2
    }

    companion object {

        /**
         * Maps the three known recap styles to page types. Any other value throws
         * `IllegalArgumentException`.
         */
        fun toRecapStyle(style: ConfiguratorUIListener.RecapStyle): PageType {
            return when (style) {
                ConfiguratorUIListener.RecapStyle.CART -> PageType.RECAP_CART
                ConfiguratorUIListener.RecapStyle.DIRECT_SEND -> PageType.RECAP_SEND
                ConfiguratorUIListener.RecapStyle.NONE -> PageType.RECAP_ONLY
                else -> throw IllegalArgumentException("Unsupported recap style : $style")
            }
        }
        private val lowHeapOptions = RequestOptions().sizeMultiplier(ResourcesUtils.LOW_HEAP_MULT)
        /**
         * Loads at the reduced size multiplier and bypasses both Glide caches.
         * `displayEffectResult` uses it for effect images.
         */
        internal val noCacheOptions = RequestOptions().sizeMultiplier(ResourcesUtils.LOW_HEAP_MULT).skipMemoryCache(true).diskCacheStrategy(
            DiskCacheStrategy.NONE)
    }
}
