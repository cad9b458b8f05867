/*
 * Shows a recap of configurations from a RecapController that is fetched in onAttach and released
 * in onDetach. The fragment registers as that controller's listener, so its callbacks redraw
 * prices, buttons and content. onCreateView sets up the action buttons that fit the controller key
 * and counts them to size the button bar. requestViewUpdate then swaps a list or single-item child
 * fragment into the container and fades the back button, button bar, dividers and empty view. In
 * send mode onCreate may open a quote form whose result goes to the controller. recap and sender
 * are set in onAttach before onCreate and onCreateView use them, and most methods dereference
 * recap with !!, so they must run only between attach and detach.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.dialogs.QuoteFormDialog
import com.talrerel.osmose.android.burov.R
import app.settings.BaseController
import app.settings.RecapController
import com.talrerel.osmose.android.interfaces.controllers.RecapListener
import app.ui.switchmap.SenderControllerImpl
import app.interfaces.dialogs.FormResultListener
import app.sender.ViewAnimator
import com.talrerel.osmose.android.util.AnimationStyle
import app.sender.AnimationType
import app.sender.ColorResolver
import app.sender.DirectSendHelper
import app.sender.SenderHelper
import app.sender.ViewHelper
import ui.views.support.TintedView as ButtonStyler
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelButton
import app.configuration.chooser.AppContext
import app.visualization.ListModeClickListener
import app.visualization.VisualizationToolTitleView
import com.talrerel.osmose.core.controller.application.ControllerAppHolder
import com.talrerel.osmose.core.controller.app.Controllers
import app.project.actions.ProjectOutputMode
import app.analytics.events.ControllerApp
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.price.ConfigurationPrices

class ToolRecap : BaseFragment<ToolRecap.RecapView>(), RecapListener {

    /*
     *********** ATTRIBUTES *******************************
     */
    /** The recap controller shown, from attach to detach. */
    internal var recap: RecapController? = null
    /**
     * Fetched and initialised with the display mode and the right toolbox container id in
     * onAttach, then cleared in onDetach; onCreate resets its saved form result each time the
     * fragment is created.
     */
    private var sender: SenderControllerImpl? = null
    /**
     * Set in onCreateView to whether at least one action button was initialised; requestViewUpdate
     * reads it to show or hide the dividers while in list state.
     */
    private var hasButtonsOnList: Boolean = false

    /**
     * Defines the Animation that we should do on the recap
     */
    private val isFirstLoad: Boolean
        get() = childFragmentManager.findFragmentById(R.id.fragment_recap_container) == null

    /*
     *********** METHODS ***********************************
     */
    override fun onBackPressed(): Boolean {
        // Copied to a local so the null check and the later uses see the same value. When the
        // state shows a back button, the user is in the single-item view: it returns to list
        // state, forgets the displayed config and returns true to consume the press. Otherwise
        // false leaves back handling to the caller.
        val controller: RecapController? = recap
        if (controller != null && controller.viewState.displayBackButton()) {
            controller.viewState = RecapController.RecapViewState.LIST
            controller.displayedConfig = null
            controller.notifyUpdateView()
            return true
        }
        return false
    }

    /**
     * Enables or disables add-to-cart and both direct-send buttons together. The flag is false
     * when nothing is selected. In RECAP_SEND mode with a FURNITURE_LINK main output, it follows
     * the project state's web button flag. In every other case it is true.
     */
    private fun refreshFinishButtonState() {
        content { val recapView = this
            val visible = recap!!.run {
                when {
                    !hasSelectedConfigs() -> false

                    mode == BaseController.ControllerInstanceKey.RECAP_SEND -> {
                        // The main direct send can be null (onCreateView checks for it); null
                        // falls to the else branch and gives true.
                        DirectSendHelper.getMainDirectSend(context).run {
                            when (this) {
                                ProjectOutputMode.FURNITURE_LINK -> projectState!!.displaysWebButton()
                                else -> true
                            }
                        }
                    }

                    else -> true
                }
            }
            // Entries absent from recapButtons are skipped by the safe call, e.g. in cart mode the
            // direct-send keys were never put in the map.
            listOf(RecapButtons.ADD_TO_CART, RecapButtons.DIRECT_SEND_MAIN, RecapButtons.DIRECT_SEND_SECONDARY)
                .forEach {
                    recapView.recapButtons[it]?.isEnabled = visible
                }
        }
    }

    /**
     * Works out the total shown under the recap. In list state it sums the selected
     * configurations; in item state it uses the one displayed.
     */
    override fun requestTotalPriceUpdate() {
        val controller = recap!!
        val state: RecapController.RecapViewState = controller.viewState

        // Checks every configuration, selected or not, so the price row can stay visible while
        // nothing is selected; it then shows "-".
        val hasOnePrice = controller.configurations.keys.any { it.hasFurniture() && it.displayPrice() }

        content { val recapView = this
            recapView.totalPriceContainer.visibility = if (hasOnePrice) View.VISIBLE else View.GONE
            if (hasOnePrice) {
                val price: Pair<String?, String?> = if (state.hasContent()) {
                    if (state.displayList()) {
                        if (recap!!.hasSelectedConfigs()) {
                            val keySet =
                                recap!!.configurations.filter {
                                    // The map value is the selection flag, so only selected
                                    // configurations are summed; e.g. with three configurations
                                    // and two selected, the total and ecotax cover those two.
                                    it.value
                                }.keys.toCollection(ArrayList<Configuration>())
                            ConfigurationPrices.totalPriceAndEcotaxAsString(keySet).let { it.first to it.second }
                        } else null to null
                    } else {
                        // In a content state that is not the list, a displayed configuration is
                        // required; the !! throws if none is set.
                        val displayed = recap!!.displayedConfig!!
                        if (displayed.displayPrice()) {
                            (displayed.prices().totalAsString() ?: "-") to (
                                displayed.prices().totalEcotaxAsString() ?: ""
                            )
                        } else null to null
                    }
                } else null to null

                // A missing total prints "-", while the ecotax text is passed as is and may be
                // null or empty.
                ViewHelper.setText(recapView.totalPrice, price.first ?: "-")
                ViewHelper.setText(recapView.totalEcotax, price.second)
                ViewHelper.setText(recapView.totalPriceLabel, AppHelpers.capitalizeTitle(getString(R.string.total)))
            }
        }
    }

    /**
     * Only a change to the global selection can change the enabled state of the buttons, so
     * per-item changes skip the refresh.
     */
    override fun selectionStateChanged(globalSelectionChanged: Boolean) {
        content {
            if (globalSelectionChanged) refreshFinishButtonState()
        }
    }

    /**
     * Registers with the app holder, takes the controller for this fragment's key and subscribes
     * to it. The casts throw if the provider returns another controller type. This must happen
     * before onCreate, which initialises recap.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ControllerAppHolder.get().register(this)
        recap = controllerProvider().getController(controllerKey) as RecapController
        recap!!.attachListener(this)
        sender = controllerProvider().getController(BaseController.ControllerInstanceKey.SENDER_IN_ACTIVITY) as SenderControllerImpl
        sender!!.initController(displayMode, R.id.visualization_toolbox_right_container)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each creation reloads the recap from the session's current project state; nothing
        // happens if recap was not set.
        recap?.initFromState(AppContext.instance().session.projectState)
        // Drops any form result kept on the sender from an earlier screen.
        sender?.savedFormResult = null

        // The quote form opens on creation only in send mode and only when the resource flag
        // enables it.
        if (resources.getBoolean(R.bool.recap_display_form_on_open) &&
            controllerKey == BaseController.ControllerInstanceKey.RECAP_SEND
        ) {
            if (savedInstanceState != null) {
                // The form restored with the screen gets its listeners back; no second one opens.
                (childFragmentManager.findFragmentByTag(QUOTE_FORM_TAG) as? QuoteFormDialog)?.let {
                    val listener = FormDialogListener()
                    it.setResultListener(listener)
                    it.setCancelListener(listener)
                }
                return
            }
            // Clears a previous form result so the recap holds only what this new form returns.
            recap?.setSavedFormResult(null)
            val dialog = QuoteFormDialog.newInstance(
                QUOTE_FORM_TAG,
                AppHelpers.getString(this, R.string.information),
                AppHelpers.getString(this, R.string.validate)
            ).also {
                // One listener object serves both as result listener and as cancel listener, since
                // FormDialogListener implements both.
                val listener = FormDialogListener()
                it.setResultListener(listener)
                it.setCancelListener(listener)
            }
            // Shown through the child fragment manager under QUOTE_FORM_TAG, which lets
            // findFragmentByTag find it again after the screen is recreated.
            dialog.show(childFragmentManager, QUOTE_FORM_TAG)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_recap, container, false)

        // The project recap keeps the width from its layout; other modes fill the parent or use
        // the fixed recap width.
        if (controllerKey != BaseController.ControllerInstanceKey.RECAP_PROJECT) {
            view.layoutParams.width = if (isFullWidth) {
                LinearLayout.LayoutParams.MATCH_PARENT
            } else {
                resources.getDimensionPixelOffset(R.dimen.visualization_recap_width)
            }
        }

        bindViews(view, savedInstanceState)

        content { val recapView = this
            when (controllerKey) {
                BaseController.ControllerInstanceKey.RECAP_PROJECT -> {
                    // The project recap shows no title at all.
                    recapView.titleView.setTitleText(null, false)
                    recapView.titleView.setRootVisible(false, false)
                }
                else -> {
                    recapView.titleView.setTitleText(AppHelpers.getString(recapView, R.string.selection), false)
                    recapView.titleView.setRootVisible(recapView.showTitle, false)
                }
            }

            // The local initButton shadows the member, counting each call before delegating. For
            // example, cart mode initialises two buttons, so countVisible is 2 and the bar's
            // weight sum is 2.
            var countVisible = 0
            fun initButton(button: RecapButtons) {
                countVisible++
                this@ToolRecap.initButton(button)
            }

            when (controllerKey) {
                // No buttons here, so countVisible stays 0 and the dividers fade out in list
                // state.
                BaseController.ControllerInstanceKey.RECAP_ONLY,
                BaseController.ControllerInstanceKey.RECAP_PROJECT -> {
                    // Everything is Hidden
                }
                BaseController.ControllerInstanceKey.RECAP_CART -> {
                    initButton(RecapButtons.ADD_TO_CART)
                    initButton(RecapButtons.OPEN_CART)
                }
                BaseController.ControllerInstanceKey.RECAP_SEND -> {
                    // The main send button is created only when a main direct send exists, which
                    // keeps the !! in the member initButton from failing.
                    if (DirectSendHelper.getMainDirectSend(recapView.context) != null) {
                        initButton(RecapButtons.DIRECT_SEND_MAIN)
                    }
                    // In the link mode the seller list takes the second button.
                    if (DirectSendHelper.getSecondaryDirectSend(recapView.context) != null &&
                        DirectSendHelper.getDirectSendMode(recapView.context) != DirectSendHelper.DirectSendMode.LINK
                    ) {
                        initButton(RecapButtons.DIRECT_SEND_SECONDARY)
                    }
                    // The mode is cached on DirectSendHelper. When it is unset, it is read from
                    // the resource value's resource id, with any unknown id treated as DISABLED,
                    // and then stored so later views skip the lookup.
                    val sender = DirectSendHelper.directSendMode ?: run {
                        val value = TypedValue()
                        recapView.context.resources.getValue(R.id.direct_sender_style_value, value, true)
                        when (value.resourceId) {
                            R.id.direct_sender_style_disabled -> DirectSendHelper.DirectSendMode.DISABLED
                            R.id.direct_sender_style_enabled -> DirectSendHelper.DirectSendMode.ENABLED
                            R.id.direct_sender_style_link -> DirectSendHelper.DirectSendMode.LINK
                            else -> DirectSendHelper.DirectSendMode.DISABLED
                        }
                    }
                    DirectSendHelper.directSendMode = sender
                    if (sender == DirectSendHelper.DirectSendMode.LINK) {
                        // OPEN_LINK uses secondButton, the same view as DIRECT_SEND_SECONDARY,
                        // which the link-mode check above leaves out.
                        initButton(RecapButtons.OPEN_LINK)
                    }
                }
                else -> {
                    // Any other controller key makes view creation fail.
                    throw IllegalArgumentException("Unsuported controller : ${controllerKey.name}")
                }
            }
            // Recorded for requestViewUpdate, which runs later on every controller update.
            hasButtonsOnList = countVisible > 0
            recapView.buttonsCart.weightSum = countVisible.toFloat()

            // The back button switches the recap back to list mode.
            recapView.buttonBack.setOnClickListener(ListModeClickListener(this@ToolRecap))

            // A shown title gets the darker background; otherwise the recap stays transparent over
            // what lies behind it.
            view.setBackgroundColor(
                ColorResolver.getColor(
                    recapView.context,
                    if (recapView.showTitle) R.color.background_darker else R.color.background_transparent
                )
            )
            // Draws the content and the total once the views and buttons exist.
            requestViewUpdate()
            requestTotalPriceUpdate()
        }

        return view
    }

    /**
     * Unsubscribes and drops both controllers before super. Any later callback that reaches
     * recap!! would throw, so the controller must stop notifying this fragment first.
     */
    override fun onDetach() {
        ControllerAppHolder.get().unregister(this)
        recap!!.listeners.remove(this)
        recap = null
        sender = null
        super.onDetach()
    }

    override fun requestViewUpdate() {
        content { val recapView = this
            // Read before any transaction: the container is empty until the first replace, so the
            // first display appears without a fade.
            val firstLoad = isFirstLoad
            val controller = recap!!
            val viewState = controller.viewState

            refreshFinishButtonState()

            // Dividers management
            val listAnimType = if (!viewState.displayBackButton()) {
                // In list state the dividers frame the button bar only when it has buttons; in
                // item state they are always shown.
                if (hasButtonsOnList) {
                    AnimationStyle.ALPHA_IN
                } else {
                    AnimationStyle.ALPHA_OUT
                }
            } else {
                AnimationStyle.ALPHA_IN
            }

            // INSTANT makes the dividers switch at once, without the timed fade used for the other
            // views.
            ViewAnimator.of(recapView.aboveButtonsDivider, listAnimType).apply { type = AnimationType.INSTANT }.start()
            ViewAnimator.of(recapView.belowButtonsDivider, listAnimType).apply { type = AnimationType.INSTANT }.start()

            // Buttons management
            var anim = if (viewState.displayBackButton()) AnimationStyle.ALPHA_IN else AnimationStyle.ALPHA_OUT
            // The back button and the button bar are shown one at a time: the back button in item
            // state, the bar otherwise.
            ViewAnimator.of(recapView.buttonBack, anim).start()
            anim = if (viewState.displayBackButton()) AnimationStyle.ALPHA_OUT else AnimationStyle.ALPHA_IN
            ViewAnimator.of(recapView.buttonsCart, anim).start()

            // With content, the empty view fades out and a new child fragment replaces the
            // container on every update, even when the same kind is already there.
            if (viewState.hasContent()) {
                ViewAnimator.of(recapView.emptyView, AnimationStyle.ALPHA_OUT).start()

                if (viewState.displayList()) {
                    startTransition { transaction ->
                        if (!firstLoad) {
                            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        }
                        transaction.replace(R.id.fragment_recap_container, ToolRecapList.create(controllerKey))
                    }
                } else {
                    startTransition { transaction ->
                        if (!firstLoad) {
                            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        }
                        transaction.replace(R.id.fragment_recap_container, ToolRecapItem.newInstance(controllerKey))
                    }
                }
            } else {
                // Without content, a child is removed only if one exists, so an empty container
                // gets no transaction.
                val oldFragment = childFragmentManager.findFragmentById(R.id.fragment_recap_container)
                if (oldFragment != null) {
                    startTransition { transaction ->
                        if (!firstLoad) {
                            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        }
                        transaction.remove(oldFragment)
                    }
                }
                ViewAnimator.of(recapView.emptyView, AnimationStyle.ALPHA_IN).start()
            }
        }
    }

    /**
     * Gives the base fragment the holder of this layout's views.
     */
    override fun createViewInternal(root: View): RecapView = RecapView(root)

    /**
     * Builds one button with all its properties following the controller mode
     *
     * @param recapButton  Id of the button to init
     */
    private fun initButton(recapButton: RecapButtons) = content { val recapView = this
        // Binds one button kind to one of the two views. ADD_TO_CART, OPEN_LINK and
        // DIRECT_SEND_SECONDARY use secondButton; OPEN_CART and DIRECT_SEND_MAIN use firstButton.
        val button: TalrerelButton
        val label: String
        val listener: ((View) -> Unit)?
        val style: ButtonStyler.ButtonStyle
        when (recapButton) {
            RecapButtons.ADD_TO_CART -> {
                button = recapView.secondButton
                label = getString(R.string.add_to_cart)
                // Click handlers use recap?. so a click after detach does nothing.
                listener = { recap?.addSelectionToCart() }
                style = ButtonStyler.ButtonStyle.THEMABLE_NEUTRAL
            }
            RecapButtons.OPEN_CART -> {
                button = recapView.firstButton
                label = getString(R.string.display_cart)
                listener = { recap?.openCart() }
                style = ButtonStyler.ButtonStyle.OPAQUE_INVERSE
            }
            RecapButtons.OPEN_LINK -> {
                button = recapView.secondButton

                label = getString(R.string.seller_list)
                listener = { recap?.openSellerList() }
                style = ButtonStyler.ButtonStyle.THEMABLE_NEUTRAL
            }
            RecapButtons.DIRECT_SEND_MAIN -> {
                button = recapView.firstButton
                // onCreateView calls this only after checking that a main direct send exists.
                val directSend = DirectSendHelper.getMainDirectSend(recapView.context)!!
                label = SenderHelper.getFlavorString(recapView.context, directSend, SenderHelper.SenderStrings.SEND)
                // The send uses the context of the clicked view, not the fragment.
                listener = { clicked -> DirectSendHelper.sendMain(clicked.context) }
                style = ButtonStyler.ButtonStyle.THEMABLE_NEUTRAL
            }
            RecapButtons.DIRECT_SEND_SECONDARY -> {
                button = recapView.secondButton
                val directSend = DirectSendHelper.getSecondaryDirectSend(recapView.context)!!
                label = SenderHelper.getFlavorString(recapView.context, directSend, SenderHelper.SenderStrings.SEND)
                listener = { clicked -> DirectSendHelper.sendSecondary(clicked.context) }
                style = ButtonStyler.ButtonStyle.THEMABLE_NEUTRAL
            }
        }
        ViewHelper.applyStyle(button, style, ButtonStyler.ButtonShape.DEFAULT_SHAPE)
        button.visibility = View.VISIBLE
        button.text = label
        button.setOnClickListener(listener)
        // Recording the button lets refreshFinishButtonState enable or disable it later.
        recapView.recapButtons[recapButton] = button
    }

    /**
     * Update the Price of the recap
     */

    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        // After the base refresh, the total is recomputed so prices stay current.
        super.refreshContent(*refreshables)
        requestTotalPriceUpdate()
    }

    /**
     * Holds the recap's views, each looked up once on first use, plus the map of buttons that
     * initButton fills.
     */
    class RecapView(root: View) : FragmentViewContent(root) {
        /** Whether the recap shows its title bar (in a toolbox of its own) on a darker background. */
        val showTitle: Boolean
            get() = resources.getBoolean(R.bool.recap_show_title)

        /**
         * Wraps the title container so its text and visibility can be set from the fragment.
         */
        val titleView: VisualizationToolTitleView by lazy { VisualizationToolTitleView(findView(R.id.fragment_recap_title)) }

        val emptyView: View by lazy { findView(R.id.fragment_recap_empty) as View }
        val aboveButtonsDivider: View by lazy { findView(R.id.fragment_recap_bottom_above_buttons_divider) as View }
        val belowButtonsDivider: View by lazy { findView(R.id.fragment_recap_bottom_below_buttons_divider) as View }
        val totalPrice: TextView by lazy { findView(R.id.fragment_recap_price) as TextView }
        val totalPriceLabel: TextView by lazy { findView(R.id.fragment_recap_price_label) as TextView }
        val totalEcotax: TextView by lazy { findView(R.id.fragment_recap_ecotax) as TextView }
        val totalPriceContainer: View by lazy { findView(R.id.fragment_recap_price_container) as View }
        val buttonBack: Button by lazy { findView(R.id.fragment_recap_backtolist) as Button }
        val buttonsCart: LinearLayout by lazy { findView(R.id.fragment_recap_buttons_cart) as LinearLayout }
        val firstButton: TalrerelButton by lazy { findView(R.id.fragment_recap_first_button) as TalrerelButton }
        val secondButton: TalrerelButton by lazy { findView(R.id.fragment_recap_second_button) as TalrerelButton }
        /**
         * Keyed by button kind; only buttons set up for the current mode are present.
         */
        val recapButtons = mutableMapOf<RecapButtons, Button>()

        /**
         * Sets the capitalised total label and binds the title view with the saved state.
         */
        override fun bindViews(savedState: Bundle?) {
            totalPriceLabel.text = AppHelpers.capitalizeTitle(resources.getString(R.string.total))
            titleView.bindViews(savedState)
        }

        /**
         * Emptying the map drops references to the buttons so a later view starts with none
         * recorded.
         */
        override fun free() {
            recapButtons.clear()
            titleView.free()
        }
    }

    /**
     * Both the form's result listener and, as a function of dialog and button, its cancel
     * listener.
     */
    inner class FormDialogListener :
        FormResultListener,
        (DialogInterface, Int) -> Unit {

        override fun onResult(key: Any, results: SenderFormResult) {
            // Keeps the submitted form on the recap; ignored once the fragment is detached.
            recap?.setSavedFormResult(results)
        }

        override fun invoke(dialog: DialogInterface, button: Int) {
            // Only the negative button closes the toolbox; other buttons leave it open.
            if (button == DialogInterface.BUTTON_NEGATIVE) {
                Controllers.configurator().toolbox.close()
            }
        }
    }

    /**
     * Represents a buttons used by the recap
     */
    enum class RecapButtons {
        // Cart mode
        /**
         * Add the selection to the cart
         */
        ADD_TO_CART,
        /**
         * Opens the cart
         */
        OPEN_CART,

        // Link mode
        /**
         * Opens the link buy sellers list
         */
        OPEN_LINK,

        // Direct Send
        /**
         * Sends the selection with the main direct send mode
         */
        DIRECT_SEND_MAIN,
        /**
         * Sends the selection with the secondary direct send mode
         */
        DIRECT_SEND_SECONDARY
    }

    companion object {
        /**
         * Shared by show and findFragmentByTag so a restored form can be found again.
         */
        private const val QUOTE_FORM_TAG = "QuoteFormTag"

        /**
         * Stores the NORMAL display mode and the controller key in the arguments bundle, which the
         * framework keeps across fragment recreation.
         */
        fun newInstance(controllerKey: BaseController.ControllerInstanceKey): ToolRecap {
            val recap = ToolRecap()

            val args = Bundle()
            BaseFragment.putArguments(args, BaseFragment.DisplayMode.NORMAL, controllerKey)
            recap.arguments = args

            return recap
        }
    }
}
