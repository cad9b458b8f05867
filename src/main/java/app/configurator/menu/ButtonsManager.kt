package app.configurator.menu

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.BoolRes
import androidx.annotation.StringRes
import app.configuration.chooser.ConfiguratorControllerImpl
import app.configuration.chooser.EnumSwitchMaps
import app.sender.AnimationType
import app.sender.ViewAnimator
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.AnimationStyle
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout.Position
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/**
 * The configurator's buttons: which ones the application offers ([Buttons.isOffered], from
 * R.bool and the catalogue's flags, through the predicates of this package), their views in the
 * bars of a [TalrerelButtonContainer], and their state ([buttons]: shown, enabled), which the
 * screen sets from the project shown. A button's tap goes to the configurator as its input; a
 * menu button opens its buttons in its bar.
 */
class ButtonsManager {

    /** The state of each button, made on first use. */
    val buttons = HashMap<Buttons, ResourceFlags>()

    /** The buttons laid in each bar. */
    val buttonGroups = HashMap<Position, MutableList<Buttons>>()

    /** How many rows of buttons a bar holds: 1 on a phone in portrait, else 2. */
    var rowCount = 2

    /** The menu open in each bar. */
    private val openMenus = HashMap<Position, Buttons>()

    /**
     * The configurator's buttons: the [buttonInput] their tap gives, the bar they sit in
     * ([position]), their [label], the [menu] they are listed in (none for the bars' own
     * buttons), and whether the application offers them ([isOffered]).
     */
    enum class Buttons(
        val buttonInput: Inputs,
        val position: Position,
        @StringRes val label: Int,
        val menu: Buttons? = null,
    ) {
        MULTI_SELECTION(Inputs.MULTI_SELECTION, Position.LEFT, R.string.configurator_button_multi_selection),
        THEMES(Inputs.THEMES, Position.LEFT, R.string.configurator_button_themes),
        CONFIGURE_ACCESSORIES(Inputs.CONFIGURE_ACCESSORIES, Position.LEFT, R.string.configurator_button_accessories),
        CONFIGURE_SHADES(Inputs.CONFIGURE_SHADES, Position.LEFT, R.string.configurator_button_shades),
        POIC(Inputs.POIC, Position.LEFT, R.string.configurator_button_poic),
        POII(Inputs.POII, Position.LEFT, R.string.configurator_button_poii),
        PREVIOUS_PRODUCT(Inputs.PREVIOUS_PRODUCT, Position.RIGHT, R.string.configurator_button_previous_product),
        NEXT_PRODUCT(Inputs.NEXT_PRODUCT, Position.RIGHT, R.string.configurator_button_next_product),
        DATASHEET(Inputs.DATASHEET, Position.RIGHT, R.string.configurator_button_datasheet),
        BOOKMARKS(Inputs.BOOKMARKS, Position.RIGHT, R.string.configurator_button_bookmarks),
        WEB(Inputs.WEB, Position.RIGHT, R.string.configurator_button_web),
        ADD_FURNITURE(Inputs.ADD_FURNITURE, Position.BOTTOM, R.string.configurator_button_add_furniture),
        REMOVE_FURNITURE(Inputs.REMOVE_FURNITURE, Position.BOTTOM, R.string.configurator_button_remove_furniture),
        REPLACE_FURNITURE(Inputs.REPLACE_FURNITURE, Position.BOTTOM, R.string.configurator_button_replace_furniture),
        PROJECT_CREATE_ROOM(Inputs.PROJECT_CREATE_ROOM, Position.BOTTOM, R.string.configurator_button_create_room),
        PROJECT_EDIT(Inputs.PROJECT_EDIT, Position.BOTTOM, R.string.configurator_button_project_edit),
        PROJECT_CREATE_CAPTURE(Inputs.PROJECT_CREATE_CAPTURE, Position.BOTTOM, R.string.configurator_button_create_capture),
        PRICE_TOGGLE(Inputs.PRICE_TOGGLE, Position.BOTTOM, R.string.configurator_button_price_toggle),
        SCREENSHOT(Inputs.SCREENSHOT, Position.BOTTOM, R.string.configurator_button_screenshot),
        DIMENSIONS(Inputs.DIMENSIONS, Position.BOTTOM, R.string.configurator_button_dimensions),
        RESET(Inputs.RESET, Position.BOTTOM, R.string.configurator_button_reset),
        PROJECTS(Inputs.PROJECTS, Position.BOTTOM, R.string.configurator_button_projects),
        ADD_TO_CART(Inputs.ADD_TO_CART, Position.BOTTOM, R.string.configurator_button_add_to_cart),
        DIRECT_SEND(Inputs.DIRECT_SEND_BUTTON_MAIN, Position.BOTTOM, R.string.configurator_button_direct_send),
        DRAWING_UNDO(Inputs.DRAWING_UNDO, Position.BOTTOM, R.string.configurator_button_drawing_undo),
        DRAWING_REDO(Inputs.DRAWING_REDO, Position.BOTTOM, R.string.configurator_button_drawing_redo),
        DRAWING_CLEAR(Inputs.DRAWING_CLEAR, Position.BOTTOM, R.string.configurator_button_drawing_clear),
        CAMERA_MODES(Inputs.CAMERA_MODES, Position.BOTTOM, R.string.configurator_button_camera_modes),
        SWITCH_AR(Inputs.SWITCH_AR, Position.BOTTOM, R.string.configurator_button_switch_ar, CAMERA_MODES),
        SWITCH_MODE(Inputs.SWITCH_MODE, Position.BOTTOM, R.string.configurator_button_switch_mode, CAMERA_MODES),
        MENU_CONFIGURATOR(Inputs.MENU_CONFIGURATOR, Position.BOTTOM, R.string.configurator_button_menu_configurator),
        MENU_END_ACTIONS(Inputs.MENU_END_ACTIONS, Position.BOTTOM, R.string.configurator_button_menu_end_actions),
        MENU_GENERAL(Inputs.MENU_GENERAL, Position.BOTTOM, R.string.configurator_button_menu_general),
        DIMENSIONS_IN_CONFIGURE(Inputs.DIMENSIONS, Position.BOTTOM, R.string.configurator_button_dimensions, MENU_CONFIGURATOR),
        RESET_IN_CONFIGURE(Inputs.RESET, Position.BOTTOM, R.string.configurator_button_reset, MENU_CONFIGURATOR),
        PROJECTS_IN_MORE(Inputs.PROJECTS, Position.BOTTOM, R.string.configurator_button_projects, MENU_GENERAL),
        ADD_TO_CART_IN_MORE(Inputs.ADD_TO_CART, Position.BOTTOM, R.string.configurator_button_add_to_cart, MENU_GENERAL),
        WHITEPAGE_TAKE_PHOTO(Inputs.WHITEPAGE_TAKE_PHOTO, Position.BOTTOM, R.string.configurator_button_whitepage_take_photo),
        WHITEPAGE_CANCEL(Inputs.WHITEPAGE_CANCEL, Position.BOTTOM, R.string.configurator_button_whitepage_cancel),
        ;

        private var activated = false

        /** Whether the button shows its activated look (a toggle that is on). */
        fun isActivated(): Boolean = activated

        /** Sets the activated look of the button. */
        fun setIsActivated(activated: Boolean) {
            this.activated = activated
        }

        /** Whether the application offers the button in [mode3d], from R.bool and the catalogue's flags. */
        fun isOffered(context: Context, mode3d: Mode3d): Boolean {
            // The white page's tools (camera 5, edition 6) offer only their own buttons: the shutter in the camera, cancel in both.
            when (EnumSwitchMaps.mode3dToolSwitchMap[mode3d.ordinal]) {
                5 -> return this == WHITEPAGE_TAKE_PHOTO || this == WHITEPAGE_CANCEL
                6 -> return this == WHITEPAGE_CANCEL
            }
            if (this == WHITEPAGE_TAKE_PHOTO || this == WHITEPAGE_CANCEL) return false
            val resources = context.resources
            val offered: (Resources) -> Boolean = when (this) {
                MULTI_SELECTION -> MultiSelectionVisible
                CONFIGURE_ACCESSORIES -> InAppSeparatedConfigCheck
                CONFIGURE_SHADES -> InAppSeparatedConfigFlag
                PREVIOUS_PRODUCT -> NavigationEnabledFlag
                NEXT_PRODUCT -> NavigationEnabledCheck
                WEB -> WebLinkIn3dFlag
                PRICE_TOGGLE -> PriceToggleVisible
                SCREENSHOT -> PhotoButtonVisible
                DIMENSIONS -> DimensionsButtonVisible(true)
                DIMENSIONS_IN_CONFIGURE -> DimensionsButtonVisible(false)
                RESET -> ResetButtonVisible(true)
                RESET_IN_CONFIGURE -> ResetButtonVisible(false)
                PROJECTS -> ProjectsButtonVisible(false, mode3d)
                PROJECTS_IN_MORE -> ProjectsButtonVisible(true, mode3d)
                ADD_TO_CART -> CartInMoreVisible(false)
                ADD_TO_CART_IN_MORE -> CartInMoreVisible(true)
                CAMERA_MODES, SWITCH_MODE -> SwitchModeVisible(context)
                SWITCH_AR -> LaunchFlagVisible
                MENU_CONFIGURATOR -> ConfiguratorAvailability
                MENU_END_ACTIONS -> ConfiguratorExtraFlag
                MENU_GENERAL -> ConfiguratorOptionFlag
                DRAWING_UNDO, DRAWING_REDO, DRAWING_CLEAR -> { _ -> mode3d == Mode3d.LINE_EDITOR }
                else -> { _ -> true }
            }
            return offered(resources)
        }
    }

    /** The state of [button], made on first use. */
    private fun flagsOf(button: Buttons): ResourceFlags = buttons.getOrPut(button) { ResourceFlags(button) }

    /**
     * Lays the buttons offered in the configurator's 3D mode in the bars of [container], each
     * shown as its state says, with or without animation ([animationType]); [onLaid] runs once
     * they are laid.
     */
    fun setButtons(container: TalrerelButtonContainer, animationType: AnimationType, onLaid: () -> Unit) {
        val mode3d = ConfiguratorControllerImpl.instance.session.mode3d
        buttonGroups.clear()
        openMenus.values.forEach { it.setIsActivated(false) }
        openMenus.clear()
        for (layout in container.layouts) {
            layout.removeAllViews()
        }
        for (button in Buttons.values()) {
            if (button.isOffered(container.context, mode3d)) {
                buttonGroups.getOrPut(button.position) { ArrayList() }.add(button)
                val layout = container.getLayout(button.position)
                val view = createButtonView(layout, button)
                layout.addView(view)
                flagsOf(button).view = view
                updateButton(container, button, false, null)
            } else {
                flagsOf(button).view = null
            }
        }
        container.layouts.forEach { layout ->
            ViewAnimator.of(layout, AnimationStyle.ALPHA_IN).apply { type = animationType }.start()
        }
        onLaid()
    }

    /** Makes the view of [button] in [layout]: its label, its activated look, its tap. */
    private fun createButtonView(layout: ViewGroup, button: Buttons): View {
        val view = LayoutInflater.from(layout.context).inflate(R.layout.item_configurator_button, layout, false) as TextView
        view.setText(button.label)
        view.isActivated = button.isActivated()
        view.setOnClickListener {
            ButtonClickListener(button).onClick(it)
            ConfiguratorControllerImpl.instance.onInput(button.buttonInput)
        }
        return view
    }

    /**
     * Shows the view of [button] as its state says: shown when it is to be shown and, for a
     * menu's button, while its menu is open; while a menu is open, its bar shows only the menu and
     * its buttons. Enabled as its state says. [onEnd] runs after.
     */
    fun updateButton(container: TalrerelButtonContainer, button: Buttons, animate: Boolean, onEnd: (() -> Unit)?) {
        val flags = flagsOf(button)
        val view = flags.view
        if (view != null) {
            val open = openMenus[button.position]
            val menuOpen = if (button.menu == null) open == null || open == button else open == button.menu
            val shown = flags.isVisible && menuOpen
            ViewAnimator.of(view, if (shown) AnimationStyle.ALPHA_IN else AnimationStyle.ALPHA_OUT)
                .apply { type = if (animate) AnimationType.ANIMATE else AnimationType.INSTANT }
                .start()
            view.isEnabled = flags.isEnabled
            view.isActivated = button.isActivated()
        }
        onEnd?.invoke()
    }

    /** Enables or disables [button]. */
    fun setButtonEnabled(button: Buttons, enabled: Boolean) {
        val flags = flagsOf(button)
        flags.isEnabled = enabled
        flags.view?.isEnabled = enabled
    }

    /** Shows or hides [button] in [container]. */
    private fun setDisplayed(container: TalrerelButtonContainer, button: Buttons, displayed: Boolean) {
        val flags = flagsOf(button)
        if (displayed) flags.displayedOnce = true
        flags.setVisible(displayed)
        updateButton(container, button, false, null)
    }

    /** Shows [replacements] in the place of [slot]: those of the slot's buttons not listed are hidden. */
    fun replaceButton(container: TalrerelButtonContainer, slot: Buttons, replacements: List<Buttons>) {
        val members = slotOf(slot)
        for (button in (members + replacements).distinct()) {
            setDisplayed(container, button, button in replacements)
        }
    }

    /** Hides [from] and shows [to], enabled or not ([enabled]). */
    fun swapButtons(container: TalrerelButtonContainer, from: Buttons, to: List<Buttons>, enabled: Boolean) {
        setDisplayed(container, from, false)
        for (button in to) {
            setButtonEnabled(button, enabled)
            setDisplayed(container, button, true)
        }
    }

    /** Hides [from] and shows [to], enabled or not ([enabled]). */
    fun swapButtons(container: TalrerelButtonContainer, from: List<Buttons>, to: Buttons, enabled: Boolean) {
        for (button in from) {
            setDisplayed(container, button, false)
        }
        setButtonEnabled(to, enabled)
        setDisplayed(container, to, true)
    }

    /**
     * Opens the menu [menu] in its bar (closing the one open there), or closes it when it is open;
     * [onEnd] runs after.
     */
    fun openMenu(container: TalrerelButtonContainer, menu: Buttons, animate: Boolean, onEnd: (() -> Unit)?) {
        val position = menu.position
        if (openMenus[position] == menu) {
            openMenus.remove(position)
        } else {
            openMenus[position] = menu
        }
        menu.setIsActivated(openMenus[position] == menu)
        buttonGroups[position].orEmpty().forEach { updateButton(container, it, animate, null) }
        onEnd?.invoke()
    }

    /** Closes the menu open in [layout]; true when one was. [onEnd] runs after. */
    fun closeSubmenu(layout: TalrerelButtonLayout, onEnd: (() -> Unit)?): Boolean {
        val menu = openMenus.remove(layout.position)
        if (menu != null) {
            menu.setIsActivated(false)
            val container = layout.parent as TalrerelButtonContainer
            buttonGroups[layout.position].orEmpty().forEach { updateButton(container, it, true, null) }
        }
        onEnd?.invoke()
        return menu != null
    }

    /** The container of the buttons shown on top of the 3D view: [container] itself. */
    fun getTopButtons(container: TalrerelButtonContainer): TalrerelButtonContainer = container

    /** Lays again the buttons of [container] for [mode3d], at once. */
    fun resetContainers(container: TalrerelButtonContainer, mode3d: Mode3d) {
        ConfiguratorControllerImpl.instance.modePublisher.setMode(mode3d)
        setButtons(container, AnimationType.INSTANT) {}
    }

    companion object {
        /** The add, remove and replace buttons, which share a place. */
        private val ADD_SLOT = listOf(Buttons.ADD_FURNITURE, Buttons.REMOVE_FURNITURE, Buttons.REPLACE_FURNITURE)

        /** The buttons that share the place of [slot]. */
        private fun slotOf(slot: Buttons): List<Buttons> = if (slot in ADD_SLOT) ADD_SLOT else listOf(slot)

        /** The value of the flag [id] of [resources]. */
        @JvmStatic
        fun readBoolean(resources: Resources, @BoolRes id: Int): Boolean = resources.getBoolean(id)

        /** The buttons of a project's edition, which take the place of the room creation. */
        @JvmStatic
        fun projectEditButtons(): List<Buttons> = listOf(Buttons.PROJECT_EDIT, Buttons.PROJECT_CREATE_CAPTURE)

        /**
         * Shows in [container] the help bubble of [params], whose content [builder] fills; it
         * replaces the bubble shown there.
         */
        @JvmStatic
        fun showHelp(container: ViewGroup, params: TalrerelButtonContainer.HelpParams, builder: (View) -> Unit) {
            container.removeAllViews()
            val view = LayoutInflater.from(container.context).inflate(R.layout.fragment_visualization_step_help, container, false)
            view.layoutParams.width = params.width
            view.layoutParams.height = params.height
            val layout = view.layoutParams as FrameLayout.LayoutParams
            layout.gravity = if (params.anchor == TalrerelButtonContainer.Anchor.CENTER) Gravity.CENTER else Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            // A button's step shows beside its button: right of a left bar's, left of a right bar's, above a bottom bar's.
            val button = params.button
            val target = (container.parent as View).findViewById<TalrerelButtonContainer>(R.id.fragment_visualization_controls)
                ?.buttonViews()?.firstOrNull { it.isShown && (it as TextView).text == button?.let { container.context.getString(it.label) } }
            if (button != null && target != null) {
                val at = IntArray(2).also(target::getLocationInWindow)
                val origin = IntArray(2).also(container::getLocationInWindow)
                layout.gravity = Gravity.NO_GRAVITY
                layout.leftMargin = at[0] - origin[0] + when (button.position) { Position.LEFT -> target.width; Position.RIGHT -> -params.width; else -> 0 }
                layout.topMargin = at[1] - origin[1] - if (button.position == Position.BOTTOM) params.height else 0
            }
            builder(view)
            container.addView(view)
            ViewAnimator.of(container, AnimationStyle.ALPHA_IN).start()
        }

        /** Hides the help bubble of [container]. */
        @JvmStatic
        fun hideHelp(container: ViewGroup) {
            container.removeAllViews()
        }

        /** Takes the button bars of [container] off the screen. */
        @JvmStatic
        fun animateContainersOut(container: TalrerelButtonContainer) {
            container.layouts.forEach { ViewAnimator.of(it, AnimationStyle.ALPHA_OUT).start() }
        }
    }
}
