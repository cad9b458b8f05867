/*
 * Runs the configurator's main visualization screen. It registers itself with the configurator
 * controller in onAttach and unregisters in onDetach, and turns the controller's callbacks into
 * changes to its VisualizationMainFragmentView and its child fragments. View work goes through
 * content, withViewOnUiThread, withViewOrElse and withChildFragmentManager, so it acts on the view
 * content only when the view is there. Toolbox panels are added to and removed from the right or
 * left toolbox container by tag, through the action objects at the end, each committing with
 * commitNow. Sending runs from onInput through handleRecapButton or onProjectReadyToFinalize to
 * prepareStateForSendWithoutRecap, and ScreenshotManager's isOpen flag decides the toolbar's
 * visibility together with the current toolbox.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.settings.BaseController
import app.settings.RecapController
import app.chooser.controller.DirectSendPresenter
import app.chooser.controller.DirectSendRunnable
import app.chooser.controller.SendParams
import app.sender.DirectSendHelper
import app.project.actions.ProjectOutputMode
import app.ui.switchmap.SenderControllerImpl
import app.navigation.menu.pages.PageType
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.dialogs.InformationDialog
import android.app.Activity
import app.configurator.menu.ButtonsManager
import app.registry.ConfiguratorRegistry
import app.visualization.ButtonAnimationCallback
import app.configurator.parts.DialogManager
import app.dialogs.ProjectCreationDialog
import app.item.factory.DataLayer
import app.project.actions.ConfiguratorProjects
import app.project.state.ProjectHeader
import app.sender.ViewHelper
import app.ar.render.ArEngine
import app.visualization.ArCoreCompatibilityDismissAction
import app.visualization.ArModeSwitch
import com.talrerel.osmose.android.util.UrlLauncher
import app.visualization.Replace3dFragmentAction
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.android.help.AutomaticHelp
import com.talrerel.osmose.android.util.AnimationStyle
import com.talrerel.osmose.core.model.objects.server.Category
import app.adapters.BannerRecapAdapter
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.interfaces.dialogs.OnProjectCreationValidated
import app.sender.AnimationType
import com.talrerel.osmose.android.util.StepByStepHelp
import app.sender.ViewAnimator
import com.talrerel.osmose.android.util.viewmanagers.PoiPopUpItem
import com.talrerel.osmose.android.util.viewmanagers.PopUpBasic
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.osmose.core.controller.app.Controllers
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorController
import com.talrerel.osmose.core.controller.controllers.configurator.helpers.ConfiguratorContext
import com.talrerel.osmose.core.controller.helpers.RatingRules
import com.talrerel.osmose.core.controller.controllers.configurator.ui.ConfigurationToolbox
import app.configurator.toolbox.target.ConfigurationToolboxTarget
import app.configurator.toolbox.target.ConfiguratorUI
import app.configuration.chooser.ConfiguratorControllerImpl
import com.talrerel.osmose.android.activities.fragments.RalralixFragment
import com.talrerel.osmose.android.activities.fragments.SettingsFragment
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.osmose.core.controller.listeners.ConfiguratorButtonsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorContextualEventsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorGlobalListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs
import com.talrerel.osmose.core.controller.listeners.ConfiguratorPoiListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorProjectListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorScreenshotListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener
import app.project.state.ProjectState
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.core.session.Session
import com.talrerel.osmose.core.storage.Bookmarks
import product.controller.ProductController
import com.talrerel.osmose.android.activities.fragments.catalog.MultiCatalogFragment
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import app.settings.BaseController.ControllerInstanceKey
import text.Pair
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import kotlin.math.max
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.visualization.InstantAnimationCallback
import app.visualization.PendingCapture
import app.visualization.ShowAfterAction
import app.camera.WhitePageCamera
import android.graphics.Color
import app.visualization.TouchInterceptHideRunnable
import app.shared.configurator.android.activities.fragments.visualization.Visualization3DFragment
import app.visualization.VisualizationMainFragmentView
import app.analytics.events.AppContextHolder
import app.visualization.ShowScreenshotAction
import app.visualization.ViewCallAction
import app.visualization.ViewCallHolder
import app.ui.ResultDispatcher
import androidx.fragment.app.FragmentTransaction
import com.talrerel.osmose.android.util.TalrerelFileProvider
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/**
 * Implements every configurator listener interface, so the single addListener call in onAttach
 * delivers input, button, project, screenshot, point of information, UI and global events to this
 * one fragment; it also serves as the point of information popup's event listener and the project
 * creation dialog's validation target.
 */
class VisualizationMainFragment : BaseFragment<VisualizationMainFragmentView>(), ConfiguratorPoiListener,
    ConfiguratorContextualEventsListener, ConfiguratorScreenshotListener, ConfiguratorInputsListener,
    ConfiguratorButtonsListener, ConfiguratorProjectListener, ConfiguratorGlobalListener,
    PopUpBasic.PopupEventListener, ConfiguratorUIListener, OnProjectCreationValidated {

    /**
     * Built in onCreate and read with !! in onCreateView and updateTopView; the fragment lifecycle
     * runs onCreate before both, so it is set by the time they run.
     */
    private var bannerRecapAdapter: BannerRecapAdapter? = null
    /**
     * Read from a boolean resource in onAttach and passed to createTransaction whenever a
     * catalogue, datasheet or replacement catalogue fragment is added or removed, so adding and
     * removing use the same value.
     */
    private var isForcedFullscreenCatalog = false
    /**
     * Always true for this fragment, whatever its state.
     */
    override val isVisualizationContainer: Boolean
        get() = true
    /**
     * Internal so that PendingState, ResumeVisualizationAction and updateToolbarVisibility can
     * read and change its flags; its isOpen flag hides the toolbar while a screenshot is shown.
     */
    internal val mScreenshotManager = ScreenshotManager()
    internal var pendingToolboxChange: (VisualizationMainFragmentView.() -> Unit)? = null
    /**
     * A mutable pair: first says whether initViews still has to run, second holds the saved state
     * bundle to run it with. MarkRestoreStateAction sets both; ResumeVisualizationAction resets
     * them to false and null once the views are laid, and onResume reads first to retry.
     */
    internal val viewInitializationPending = Pair<Boolean, Bundle?>(false, null)

    /**
     * AR state, orientation and marker distance changes all refresh the AR guidance; this one goes
     * through runOnUiThread, while deviceOrientationChanged and distanceFromMarkerChanged call
     * content directly.
     */
    override fun arStateChanged() {
        withViewOnUiThread { ArModeSwitch.showGuidance(this, requireActivity()) }
    }

    /**
     * Returns false when closing has to wait for a dialog: the project creation or saving prompt,
     * or the rating prompt. When the configurator is not loaded yet, closing is always allowed.
     */
    override fun authorizeActivityClosing(): Boolean {
        val configurator = Controllers.configurator() as ConfiguratorController
        if (configurator.isLoaded) {
            // Since && binds tighter than ||, the project checks run for a logged-in user, or for
            // a user who is not logged in only when the 3D mode uses the camera and the user can
            // save projects.
            if (Session.userContext().isLoggedIn() ||
                configurator.state.mode3d.useCamera() && Session.userContext().canSaveProjects()
            ) {
                val projectState = configurator.state.projectState
                // With an unsaved project of 2 basic configurations, the creation prompt shows
                // whatever the single-product flag says; with 1 configuration, it shows only when
                // that flag is on and the user modified the project.
                if (!projectState.isSaved &&
                    (ModelConfiguration.isProjectSavingPromptSingleProductEnabled && projectState.project.isUserModified() ||
                            projectState.project.basicConfigurations().size > 1)
                ) {
                    configurator.dialogs.displayProjectNeedsCreation()
                    return false
                }
                // A saved project with unsaved user changes asks for saving instead of creation;
                // an unmodified saved project passes on to the rating check.
                if (projectState.isSaved && projectState.project.isUserModified()) {
                    configurator.dialogs.displayProjectNeedsSaving()
                    return false
                }
            }
            // The rating check runs for every loaded configurator, including users who never reach
            // the project checks above.
            val dialogs = configurator.dialogs
            val ratingDisplayed: Boolean
            if (ModelConfiguration.isRatingPopUpWhenEngagedEnabled) {
                // skipNextCheck lets exactly one closing skip the rating check: it is reset to
                // false here, so the next closing checks engagement again.
                if (!RatingRules.skipNextCheck) {
                    val isEngaged = RatingRules.isUserEngaged(Session.preferences())
                    if (isEngaged) {
                        // Shown once: the prompt closes itself when answered.
                        dialogs.displayDialog(DialogManager.DialogType.RATING, null)
                        dialogs.shouldClose(DialogManager.DialogType.RATING)
                    }
                    // An engaged user gets the rating dialog and closing is refused, so the dialog
                    // takes the place of the close; a user who is not engaged closes at once.
                    ratingDisplayed = isEngaged
                } else {
                    RatingRules.skipNextCheck = false
                    ratingDisplayed = false
                }
            } else {
                ratingDisplayed = false
            }
            if (ratingDisplayed) {
                return false
            }
        }
        return true
    }

    override fun autostartHelp(): Boolean = false

    /**
     * Gives false both with and without a view, so callers are always told that no submenu was
     * closed.
     */
    override fun closeConfiguratorSubmenus(): Boolean {
        return withViewOrElse({ false }, { false })
    }

    /**
     * The screenshot view is closed first and its close counts as handled; otherwise only the
     * toolbar visibility is refreshed and false tells the caller nothing was closed.
     */
    override fun closeConfiguratorTopView(): Boolean {
        if (mScreenshotManager.close()) {
            return true
        }
        updateToolbarVisibility()
        return false
    }

    /**
     * Fills the help bubble inside parent for step: the bubble's views are looked up by id under
     * parent, then shown or hidden by the step type, with a progress line and a next or close
     * button.
     */
    internal fun createHelpView(parent: View, step: StepByStepHelp.Step) {
        val title = parent.findViewById<TextView>(R.id.fragment_visualization_step_help_title)
        val titleDivider = parent.findViewById<View>(R.id.fragment_visualization_step_help_title_divider)
        val text = parent.findViewById<TextView>(R.id.fragment_visualization_step_help_text)
        val photo = parent.findViewById<TalrerelImageView>(R.id.fragment_visualization_step_help_photo)
        val close = parent.findViewById<View>(R.id.fragment_visualization_step_help_close)
        val progressTitle = parent.findViewById<TextView>(R.id.fragment_visualization_step_help_progress_title)
        val progressBar = parent.findViewById<ProgressBar>(R.id.fragment_visualization_step_help_progress)
        val nextButton = parent.findViewById<TextView>(R.id.fragment_visualization_step_help_next)
        // BUTTON steps show the title, its divider and the text; CENTER_PHOTO and GIF steps hide
        // these and show only the picture; any other type throws, as displayHelpStep does.
        when (step.definition.type) {
            StepByStepHelp.StepType.BUTTON -> {
                title.visibility = View.VISIBLE
                titleDivider.visibility = View.VISIBLE
                text.visibility = View.VISIBLE
                photo.visibility = View.GONE
                title.text = step.title
                text.text = step.text
            }
            StepByStepHelp.StepType.CENTER_PHOTO -> {
                title.visibility = View.GONE
                titleDivider.visibility = View.GONE
                text.visibility = View.GONE
                photo.visibility = View.VISIBLE
                // Glide loads the drawable resource, and the image view's set takes the request to
                // display it.
                photo.set(Glide.with(this).load(R.drawable.tuto_ar))
            }
            StepByStepHelp.StepType.GIF -> {
                title.visibility = View.GONE
                titleDivider.visibility = View.GONE
                text.visibility = View.GONE
                photo.visibility = View.VISIBLE
                photo.set(Glide.with(this).load(R.drawable.tuto_360))
            }
            else -> throw IllegalArgumentException("Unsuported step type : " + step.definition.type)
        }
        // Closing toggles the help: while a bubble shows, currentHelpStep is not null, so the
        // toggle hides the help and clears the step.
        close.setOnClickListener { toggleVisualizationHelp() }
        // step.index counts from 0: the step at index 2 of a 5-step help gives currentStep 3, a
        // progress bar at 3 of max 5, and the step string followed by 3/5 in the progress title.
        val currentStep = step.index + 1
        val progress = StringBuilder(16)
            .append(AppHelpers.getString(this, R.string.step)).append(" ")
            .append(currentStep).append("/").append(step.stepCount).toString()
        progressTitle.text = progress
        progressBar.max = step.stepCount
        progressBar.progress = currentStep
        // Only the last step, where currentStep equals stepCount, shows the close label; its
        // button still calls displayNextHelpStep, which finds no step past the end and hides the
        // help.
        nextButton.text = AppHelpers.getString(this, if (currentStep < step.stepCount) R.string.next else R.string.close)
        nextButton.setOnClickListener { displayNextHelpStep(step) }
    }

    override fun createViewInternal(root: View): VisualizationMainFragmentView {
        return VisualizationMainFragmentView(root)
    }

    /**
     * Refreshes the AR guidance directly on the view content, without posting to the UI thread.
     */
    override fun deviceOrientationChanged() {
        content { ArModeSwitch.showGuidance(this, requireActivity()) }
    }

    /**
     * Automatic help needs both the resource switch and AutomaticHelp's own check for this screen
     * key; when both agree, the screen is asked to display the help for that key.
     */
    override fun displayAutomaticHelp() {
        if (resources.getBoolean(R.bool.enable_configurator_auto_help)) {
            if (AutomaticHelp.shouldDisplay(requireContext(), "CONFIGURATOR_SCREEN_ID")) {
                host().displayHelp("CONFIGURATOR_SCREEN_ID")
            }
        }
    }

    override fun displayButtons(now: Boolean) {
        withViewOnUiThread { }
    }

    /**
     * A null step hides the help bubbles and forgets the current step; otherwise the anchor and
     * the bubble size come from the step type, and nothing happens when there is no view content.
     */
    private fun displayHelpStep(step: StepByStepHelp.Step?) {
        content {
            var button: ButtonsManager.Buttons? = null
            // Only BUTTON steps set button, so CENTER_PHOTO and GIF bubbles are passed a null
            // button together with their CENTER or BOTTOM anchor.
            if (step != null) {
                val anchor: TalrerelButtonContainer.Anchor
                val heightRes: Int
                val widthRes: Int
                when (step.definition.type) {
                    StepByStepHelp.StepType.BUTTON -> {
                        button = step.definition.button
                        anchor = TalrerelButtonContainer.Anchor.BUTTON
                        heightRes = R.dimen.visualization_step_by_step_help_height
                        widthRes = R.dimen.visualization_step_by_step_help_width
                    }
                    StepByStepHelp.StepType.CENTER_PHOTO -> {
                        anchor = TalrerelButtonContainer.Anchor.CENTER
                        heightRes = R.dimen.visualization_step_by_step_help_center_photo_height
                        widthRes = R.dimen.visualization_step_by_step_help_center_photo_width
                    }
                    StepByStepHelp.StepType.GIF -> {
                        anchor = TalrerelButtonContainer.Anchor.BOTTOM
                        heightRes = R.dimen.visualization_step_by_step_help_gif_height
                        widthRes = R.dimen.visualization_step_by_step_help_gif_width
                    }
                    else -> throw IllegalArgumentException("Unsuported step type : " + step.definition.type)
                }
                // The last argument is true only for the first step, index 0; the two dimensions
                // are read from resources as pixel offsets.
                val params = TalrerelButtonContainer.HelpParams(
                    button, anchor, resources.getDimensionPixelOffset(heightRes),
                    resources.getDimensionPixelOffset(widthRes), step.index == 0
                )
                // The callback handed to showHelp is bound to this fragment and to step through
                // ViewCallHolder.
                ButtonsManager.showHelp(helpContainer(), params, ViewCallAction<View>(ViewCallHolder(this@VisualizationMainFragment, step))::call)
            } else {
                ButtonsManager.hideHelp(helpContainer())
                clearHelp()
            }
        }
    }

    /**
     * A null step starts the help at its first step, index 0; otherwise the step after currentStep
     * is shown. With 3 steps and currentStep at index 2, getOrNull(3) gives null and
     * displayHelpStep(null) hides the help.
     */
    private fun displayNextHelpStep(currentStep: StepByStepHelp.Step?) {
        content {
            // After the last step, none: the help closes.
            currentHelpStep = StepByStepHelp.configuratorSteps(requireContext()).getOrNull(currentStep?.index?.plus(1) ?: 0)
            displayHelpStep(currentHelpStep)
        }
    }

    /**
     * Same guidance refresh as deviceOrientationChanged, run on the view content.
     */
    override fun distanceFromMarkerChanged() {
        content { ArModeSwitch.showGuidance(this, requireActivity()) }
    }

    override fun editorStateChanged() {
        withViewOnUiThread { }
    }

    /** The cart button opens or closes the cart's recap; the direct send buttons, the send recap. */
    private fun handleRecapButton(input: Inputs) {
        // With the direct send without recap, a direct send button sends the project at once.
        if (input != Inputs.ADD_TO_CART && ModelConfiguration.isDirectSendWithoutRecapEnabled) {
            // The current project state is sent at once, and the input chooses both the recap
            // controller and the send mode; ADD_TO_CART never reaches here and always goes through
            // the toolbox toggle below.
            return prepareStateForSendWithoutRecap((Controllers.configurator() as ConfiguratorController).state.projectState, input)
        }
        (Controllers.configurator() as ConfiguratorControllerImpl).ui.toggleToolbox(
            if (input == Inputs.ADD_TO_CART) ConfiguratorUI.Toolbox.RECAP_CART
            else ConfiguratorUI.Toolbox.RECAP_DIRECT_SEND
        )
    }

    /**
     * The catalogue, the datasheet and the replacement catalogue all share the
     * MultiCatalogFragmentTag tag, so this removes whichever of the three is shown; when none is,
     * nothing is done.
     */
    override fun hideCatalog() {
        withChildFragmentManager { fm ->
            fm.findFragmentByTag("MultiCatalogFragmentTag")?.let { fragment ->
                createTransaction(fm, false, isForcedFullscreenCatalog).remove(fragment).commitNow()
            }
        }
    }

    /**
     * Removes the part chooser by its tag, whatever isReopen says.
     */
    override fun hideConfiguration(isReopen: Boolean) {
        withChildFragmentManager(RemovePartChooserAction)
    }

    /**
     * Uses the same shared catalogue tag as hideCatalog, so it removes a catalogue or replacement
     * catalogue just as well as a datasheet.
     */
    override fun hideDatasheet() {
        withChildFragmentManager { fm ->
            fm.findFragmentByTag("MultiCatalogFragmentTag")?.let { fragment ->
                createTransaction(fm, false, isForcedFullscreenCatalog).remove(fragment).commitNow()
            }
        }
    }

    /**
     * A null file takes the effect result off the view.
     */
    override fun hideEffectResult() {
        withChildFragmentManager { displayEffectResult(null) }
    }

    override fun hidePoii() {
        withChildFragmentManager { }
    }

    /**
     * Calling the action object runs its invoke with the view and the child fragment manager.
     */
    override fun hideProjectMenu() {
        withChildFragmentManager { RemoveProjectMenuAction(this, it) }
    }

    override fun hideRecap(recapStyle: ConfiguratorUIListener.RecapStyle) {
        // The recap is removed by its single tag, whichever recap style was shown, so recapStyle
        // plays no part in the removal.
        withChildFragmentManager { fm -> RemoveAddToCartAction(this, fm) }
    }

    /**
     * Same shared catalogue tag as hideCatalog and hideDatasheet.
     */
    override fun hideReplacementCatalog() {
        withChildFragmentManager { fm ->
            fm.findFragmentByTag("MultiCatalogFragmentTag")?.let { fragment ->
                createTransaction(fm, false, isForcedFullscreenCatalog).remove(fragment).commitNow()
            }
        }
    }

    /**
     * The screenshot tools live in the activity's overlay container and fragment manager, not in
     * this fragment's child manager, as showRalralixTools added them.
     */
    override fun hideRalralixTools() {
        withActivityFragmentManager { fm ->
            val baseActivity = this@VisualizationMainFragment.activity as BaseActivity
            val fragment = fm.findFragmentByTag("RalralixFragmentTag")
            if (fragment != null) {
                fm.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(fragment)
                    .commitNow()
            }
            // The overlay fades out even when no tools fragment was found.
            ViewAnimator.of(baseActivity.overlayContainer(), AnimationStyle.ALPHA_OUT).start()
        }
    }

    override fun hideSettings() {
        withChildFragmentManager(RemoveSettingsAction)
    }

    override fun hideShadeCategoryChooser() {
        withChildFragmentManager(RemoveShadeChooserAction)
    }

    /** The camera's preview stops; in the white page's edition, its first step shows (retake). */
    override fun hideWhitePageCamera() {
        withChildFragmentManager {
            // Clearing the preview stops the camera's frames from reaching displayEffectResult,
            // the callback that showWhitePageCamera set.
            WhitePageCamera.preview = null
            // Takes away the black background that showWhitePageCamera put behind the camera
            // picture.
            occultationView.background = null
            if (Controllers.configurator().state.mode3d == Mode3d.WHITEPAGE_EDITOR) {
                centerView.display(requireActivity(), VisualizationMainFragmentView.CenterViewContent.WHITEPAGE_EDITION_STEP1)
            }
        }
    }

    /**
     * Lays the views for the configurator's mode (buttons, top bar, guidance) once the fragment is
     * resumed; until then, or without a view, marks their initialisation as pending, with
     * [savedInstanceState], for [onResume].
     */
    private fun initViews(savedInstanceState: Bundle?, animationType: AnimationType) {
        // markPending serves twice: as the fallback when there is no view, and as
        // ResumeVisualizationAction's default when the fragment is not resumed; either way
        // onResume reruns initViews later.
        val markPending = MarkRestoreStateAction(this, savedInstanceState)
        withViewOrElse({ ResumeVisualizationAction(this@VisualizationMainFragment, animationType)(this, markPending) }, markPending)
    }

    /**
     * Posted to the main thread, so the views are relaid on a later loop pass, animated, before
     * the white page camera is checked.
     */
    override fun on3DmodeChanged() {
        runOnMainThread {
            initViews(null, AnimationType.ANIMATE)
            // Entering or leaving the white page camera, its page's end shows or hides the camera.
            if (Controllers.configurator().state.mode3d == Mode3d.WHITEPAGE_CAMERA || WhitePageCamera.preview != null) {
                // Runs only when the camera mode is entered or a camera preview is still set, that
                // is when the white page camera is left; the action is built and run at once with
                // a main-thread handler.
                ShowAfterAction(PendingCapture(this, null, Handler(Looper.getMainLooper())))()
            }
        }
    }

    /**
     * The order matters to the notice: the loading is marked finished and the UI updated, ARCore
     * availability is checked, then showArCoreNotice reads the stored availability.
     */
    override fun on3DmodeDisplayed() {
        onContentDisplayed()
        ArEngine.checkAvailability(requireContext())
        showArCoreNotice()
    }

    /** Tells the user that ARCore is not available on the device, unless the notice was dismissed once. */
    internal fun showArCoreNotice() {
        val context = requireContext()
        // Once the notice is dismissed, this stored flag keeps it from showing again.
        if (!LocalSettings.getBoolean(context, "AR_CORE_COMPATIBILITY_POPUP")) {
            val isArCoreAvailable = LocalSettings.getBoolean(context, "IS_AR_CORE_AVAILABLE")
            // The notice needs ARCore support enabled in resources and the stored availability
            // flag false.
            if (resources.getBoolean(R.bool.enable_arcore_support) && !isArCoreAvailable) {
                // Not cancelable, so only its button closes it; it is shown on the child fragment
                // manager under its own tag.
                InformationDialog.newInstance(
                    AppHelpers.getString(this, R.string.information),
                    AppHelpers.getString(this, R.string.arcore_unsupported),
                    AppHelpers.getString(this, R.string.ok)
                ).notCancelable()
                    .setListener(ArCoreCompatibilityDismissAction(this))
                    .show(childFragmentManager, "ARCORE_UNSUPPORTED_DIALOG")
            }
        }
    }

    /**
     * The listener stays registered from here until onDetach, so configurator callbacks can arrive
     * while the view does not exist; this is why the callbacks run through the view wrappers.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Read once per attach, then used by every catalogue transaction.
        isForcedFullscreenCatalog = resources.getBoolean(R.bool.enable_configurator_fullscreen_catalog)
        (Controllers.configurator() as ConfiguratorController).addListener(this)
    }

    /**
     * A toolbox that closes takes the back press; otherwise false is returned with or without a
     * view, so the back press goes on to the caller.
     */
    override fun onBackPressed(): Boolean {
        if ((Controllers.configurator() as ConfiguratorController).toolbox.close()) {
            return true
        }
        return withViewOrElse({ false }, { false })
    }

    /**
     * Confirms the capture project's creation with a message whose action does nothing.
     */
    override fun onCaptureProjectCreated(captureProject: Project) {
        AppHelpers.showMessage(
            host(), AppHelpers.getString(this, R.string.sentence_success_saved), 0,
            AppHelpers.getString(this, R.string.open_project), { }, false, 18, null
        )
    }

    /**
     * The popup's close deselects the point of information through the toolbox.
     */
    override fun onCloseClicked() {
        (Controllers.configurator() as ConfiguratorController).toolbox.selectPointOfInformation(null)
    }

    /**
     * The configurator is prepared and its opening time stamped before anything reads it; then the
     * banner adapter is built with the recap items' width.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configurator = Controllers.configurator() as ConfiguratorController
        configurator.prepare()
        configurator.openingTime = System.currentTimeMillis()
        val point = Point()
        requireActivity().windowManager.defaultDisplay.getSize(point)
        // The item width is the larger of the resource width and a sixth of the screen width: with
        // a 1080 px wide screen and a 150 px resource width, max(150, 180) gives 180 px.
        val itemWidth = max(
            resources.getDimensionPixelOffset(R.dimen.visualization_top_bar_recap_banner_item_width),
            point.x / 6
        )
        bannerRecapAdapter = BannerRecapAdapter(this, itemWidth)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With the album enabled, the layout with a side view is inflated; updateAlbum later
        // checks for that side view before adding the album.
        val visualizationView = inflater.inflate(
            if (ModelConfiguration.isConfiguratorAlbumEnabled)
                R.layout.fragment_visualization__with_sideview
            else
                R.layout.fragment_visualization, container, false
        )
        // The click listeners below are set inside content, after bindViews has been given the new
        // view.
        bindViews(visualizationView, savedInstanceState)
        content {
            host().attachTopBanner(topBanner().root)
            // Closing asks first when the project is to be saved or the rating is due.
            closeButton.setOnClickListener { if (authorizeActivityClosing()) closeConfigurator() }
            helpButton.setOnClickListener { openHelp("CONFIGURATOR_SCREEN_ID") }
            settingsButton.setOnClickListener {
                (Controllers.configurator() as ConfiguratorControllerImpl).ui.toggleToolbox(ConfiguratorUI.Toolbox.SETTINGS)
            }
            chatButton.setOnClickListener { }
            screenshot.closeButton.setOnClickListener { mScreenshotManager.close() }
            // The banner recap scrolls horizontally; bannerRecapAdapter was built in onCreate,
            // which runs before this.
            topBanner().bannerRecapRecycler.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            topBanner().bannerRecapRecycler.adapter = bannerRecapAdapter!!
            // The 3D view is put in once the screen is laid out.
            ViewHelper.runWhenLaidOut(visualizationView) {
                // isAdded is checked because the fragment may have been removed before the layout
                // pass; showFragment commits the 3D fragment's transaction.
                if (isAdded) showFragment(Replace3dFragmentAction)
            }
        }
        return visualizationView
    }

    override fun onCreationInfoValidated(creationInfo: ProjectHeader) {
        // The project shown, named and tagged by the user, is created among the user's projects.
        val projectState = (Controllers.configurator() as ConfiguratorController).state.projectState
        // initProjectFromCreationInfo gives the project state, and its project is the one created.
        DataLayer.AppContext.projectActions().create(projectState.initProjectFromCreationInfo(creationInfo).project, ConfiguratorProjects)
    }

    /**
     * Asks the screen to detach this fragment's view while the view content still exists, then
     * drops the camera preview before super tears the view down.
     */
    override fun onDestroyView() {
        content {
            host().detachView(this@VisualizationMainFragment)
        }
        // The preview callback holds this fragment through content; clearing it keeps later camera
        // frames from calling into a fragment without a view.
        WhitePageCamera.preview = null
        super.onDestroyView()
    }

    /**
     * Unregisters before super runs, matching the registration in onAttach.
     */
    override fun onDetach() {
        (Controllers.configurator() as ConfiguratorController).removeListener(this)
        super.onDetach()
    }

    /**
     * Routes the inputs that need this screen: menus open in the button containers, send inputs go
     * through the recap, and the other inputs act on the selected or single product of the
     * project.
     */
    override fun onInput(input: Inputs) {
        content {
            when (input) {
                Inputs.CAMERA_MODES ->
                    buttonsManager.openMenu(buttonContainers, ButtonsManager.Buttons.CAMERA_MODES, true, null)
                Inputs.MENU_CONFIGURATOR ->
                    buttonsManager.openMenu(buttonContainers, ButtonsManager.Buttons.MENU_CONFIGURATOR, true, null)
                Inputs.MENU_END_ACTIONS ->
                    buttonsManager.openMenu(buttonContainers, ButtonsManager.Buttons.MENU_END_ACTIONS, true, null)
                Inputs.MENU_GENERAL ->
                    buttonsManager.openMenu(buttonContainers, ButtonsManager.Buttons.MENU_GENERAL, true, null)
                // The cart input and both direct send buttons share handleRecapButton, which picks
                // the recap and the send mode from the input itself.
                Inputs.ADD_TO_CART, Inputs.DIRECT_SEND_BUTTON_MAIN, Inputs.DIRECT_SEND_BUTTON_SECONDARY ->
                    handleRecapButton(input)
                // Cancelling the white page finishes the whole activity, not just this fragment.
                Inputs.WHITEPAGE_CANCEL ->
                    requireActivity().finish()
                // The projects and the project's edition open the project menu, or close it.
                Inputs.PROJECTS, Inputs.PROJECT_EDIT ->
                    (Controllers.configurator() as ConfiguratorControllerImpl).ui.toggleToolbox(ConfiguratorUI.Toolbox.PROJECT_EDITION)
                // Switches AR on or off from the current mode.
                Inputs.SWITCH_AR ->
                    ArModeSwitch.switchAr(this@VisualizationMainFragment)
                // The 3D button of the views' menu leaves AR for the 3D viewer.
                Inputs.SWITCH_MODE -> if (ConfiguratorControllerImpl.instance.session.mode3d == Mode3d.AR)
                    ArModeSwitch.switchAr(this@VisualizationMainFragment)
                // The website button opens the product's web page, as the catalogue's does.
                Inputs.WEB -> (Controllers.configurator() as ConfiguratorController).state.projectState.selectedOrSingle()
                    ?.furniture()?.url()?.let { UrlLauncher.open(requireActivity(), it) }
                // The themes button opens the part chooser on the themes of the product shown.
                Inputs.THEMES -> (Controllers.configurator() as ConfiguratorController).state.projectState.selectedOrSingle()?.let {
                    // The chooser target is built from the product's instance id, so it opens on
                    // that product's themes.
                    showConfiguration(it, ConfigurationToolboxTarget.forThemes(it.instanceId()))
                }
                // The product shown joins the bookmarks, or leaves them, through the screen's bookmarks controller.
                Inputs.BOOKMARKS -> (Controllers.configurator() as ConfiguratorController).state.projectState.selectedOrSingle()?.let {
                    // The bookmarks controller works on lists of ids; here the list has one id,
                    // the product's furniture id, and its bookmark state decides whether it is
                    // removed or added.
                    val ids = listOf(it.furniture().id())
                    // A success needs no handling; a failure shows its message, or the generic
                    // error string when the message is null.
                    val products = host().getController(ControllerInstanceKey.BOOKMARKS_IN_ACTIVITY) as ProductController
                    (if (Bookmarks.instance().isBookmarked(ids[0])) products.removeFromBookmarks(ids) else products.addToBookmarks(ids))
                        .subscribe({}, { error -> host().showError(error.message ?: getString(R.string.error_generic)) })
                }
                else -> Unit
            }
        }
    }

    override fun onItemInfoClicked(item: PopUpBasic.PopUpItem) {}

    override fun onItemVisualizeClicked(item: PopUpBasic.PopUpItem) {}

    /**
     * The activation flag is set on ButtonsManager.Buttons.POIC itself, not on the view, and
     * updateButton redraws the button from it; onPointOfInformationEnabled does the same for POII.
     */
    override fun onPointOfConfigurationEnabled(enabled: Boolean) {
        withViewOnUiThread {
            ButtonsManager.Buttons.POIC.setIsActivated(enabled)
            buttonsManager.updateButton(buttonContainers, ButtonsManager.Buttons.POIC, false, null)
        }
    }

    override fun onPointOfInformationEnabled(enabled: Boolean) {
        withViewOnUiThread {
            ButtonsManager.Buttons.POII.setIsActivated(enabled)
            buttonsManager.updateButton(buttonContainers, ButtonsManager.Buttons.POII, false, null)
        }
    }

    override fun onProjectReadyToFinalize(photo: File?, source: Inputs) {
        // Throws for any source other than the cart input or the two direct send buttons, before
        // any state changes.
        val recap = recapController(source)
        val projectState = (Controllers.configurator() as ConfiguratorController).state.projectState
        recap.initFromState(projectState)
        // The header starts as a copy of the project's own header, and the photo path is added
        // when a photo was given.
        val creationInfo = ProjectHeader().apply { fromProject(projectState.project) }
        creationInfo.photo = photo?.absolutePath
        // A project not saved for the user gets an empty name, so that the name dialog below can
        // ask for one.
        if (!projectState.project.isSavedForUser()) {
            creationInfo.name = ""
        }
        // addToProjects needs a logged-in user and the send mode's consent too.
        val sendMode = sendModeOf(source)
        val addToCart = sendMode.addToCart
        val addToProjects = Session.userContext().isLoggedIn() && sendMode.addToProjects
        val displayProjectName = resources.getBoolean(R.bool.quote_form_project_name_display)
        // Grouping is only needed when the form will not ask for a project name itself and the
        // project goes to the cart or to the projects. Only the configurations selected in the
        // recap contribute to it.
        val hasMultipleItems = !displayProjectName && (addToCart || addToProjects) &&
            recap.recapItemsByProject(recap.selectedViews()).any { it.items().size > 1 }
        // The name dialog appears only for multi-item groups that still have no name; its
        // validation finalizes afterwards.
        if (hasMultipleItems && creationInfo.name.isEmpty()) {
            val dialog = ProjectCreationDialog.create(requireContext(), projectState.project)
            // Sending waits for this listener: the dialog's header is merged into creationInfo,
            // and only then is the project state rebuilt and sent.
            dialog.setCreationListener { header ->
                creationInfo.mergeFrom(header)
                prepareStateForSendWithoutRecap(projectState.initProjectFromCreationInfo(creationInfo), source)
            }
            dialog.show(childFragmentManager, "RecapProjectName")
        } else {
            // Example: a saved, named project, or a recap whose groups hold one item each, goes
            // straight to the send with the header as it stands.
            prepareStateForSendWithoutRecap(projectState.initProjectFromCreationInfo(creationInfo), source)
        }
    }

    /**
     * The view content is touched after super.onResume, then the pending views are laid.
     */
    override fun onResume() {
        super.onResume()
        content { }
        // initViews deferred while the fragment was not resumed runs now, without animation, with
        // the bundle saved when it was deferred.
        if (viewInitializationPending.first) {
            initViews(viewInitializationPending.second, AnimationType.INSTANT)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        content { }
    }

    /**
     * The message's action shares the screenshot through the manager, which shares the shown
     * screenshot or else the last one taken.
     */
    override fun onScreenshotReady() {
        val manager = mScreenshotManager
        AppHelpers.showMessage(
            host(), AppHelpers.getString(this, R.string.screenshot_saved), 0,
            AppHelpers.getString(this, R.string.see_screenshot), { manager.share() }, false, 18, null
        )
    }

    override fun onStop() {
        content { }
        super.onStop()
    }

    /**
     * The screen key toggles this fragment's help bubbles and reports handled; the step-by-step
     * key asks the toolbox to show its help but still returns false; any other key returns false.
     */
    override fun openHelp(key: Any): Boolean {
        if ("CONFIGURATOR_SCREEN_ID" == key) {
            toggleVisualizationHelp()
            return true
        }
        // The comparison is written constant first, so a key of any type, or null, is compared
        // without a cast.
        if ("MainVisualizationFragmentStepByStepHelp" == key) {
            (Controllers.configurator() as ConfiguratorController).toolbox.showHelp()
        }
        return false
    }

    override fun pause3d() {
        // pause3d passes true and resume3d false into the same state change.
        set3dState(true)
    }

    /**
     * Sends the selection of [stateToSend] as [source]'s send mode says, without showing the
     * recap: the sender shows its pages (the web cart) in the right toolbox container.
     */
    override fun prepareStateForSendWithoutRecap(stateToSend: ProjectState, source: Inputs) {
        // recapController throws for an unsupported source before the sender is set up.
        val recap = recapController(source)
        // The sender's pages, the web cart among them, are put in the right toolbox container in
        // normal display mode.
        val sender = host().getController(ControllerInstanceKey.SENDER_IN_ACTIVITY) as SenderControllerImpl
        sender.initController(BaseFragment.DisplayMode.NORMAL, R.id.visualization_toolbox_right_container)
        // The recap is reset from the state being sent, even when onProjectReadyToFinalize already
        // set it from the earlier state.
        recap.initFromState(stateToSend)
        // The send, then the project created among the user's projects when the send mode says so.
        DirectSendRunnable(SendParams(DirectSendPresenter(sender, recap, stateToSend), recap.selectedViews(), sendModeOf(source))).run()
    }

    /**
     * Cart input maps to the cart recap and both direct send buttons map to the send recap. Any
     * other source, including null, throws.
     */
    private fun recapController(source: Inputs?): RecapController {
        val key = when (source) {
            Inputs.ADD_TO_CART -> ControllerInstanceKey.RECAP_CART
            Inputs.DIRECT_SEND_BUTTON_MAIN, Inputs.DIRECT_SEND_BUTTON_SECONDARY -> ControllerInstanceKey.RECAP_SEND
            else -> throw IllegalArgumentException("Unsupported project finalize source : $source")
        }
        // The controller is looked up on the screen by the key chosen above and cast to
        // RecapController.
        return host().getController(key) as RecapController
    }

    /** The send mode of [source]; !! throws when no main or secondary send mode is configured for the pressed button. */
    private fun sendModeOf(source: Inputs): ProjectOutputMode = when (source) {
        // The cart's send mode is fixed; only the two direct send buttons read theirs from the
        // configuration.
        Inputs.ADD_TO_CART -> ProjectOutputMode.CART
        Inputs.DIRECT_SEND_BUTTON_MAIN -> DirectSendHelper.getMainDirectSend(requireContext())!!
        Inputs.DIRECT_SEND_BUTTON_SECONDARY -> DirectSendHelper.getSecondaryDirectSend(requireContext())!!
        else -> throw IllegalArgumentException("Unsupported input : $source")
    }

    override fun resume3d() {
        set3dState(false)
    }

    private fun set3dState(isPaused: Boolean) {
        // In a camera mode with ARCore available, the 3D state is left alone.
        if ((Controllers.configurator() as ConfiguratorController).state.mode3d.useCamera() &&
            LocalSettings.getBoolean(requireContext(), "IS_AR_CORE_AVAILABLE")
        ) {
            return
        }
        // Only acts when the 3D fragment is in the child fragment manager.
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_visualization_3d)
        if (fragment != null) {
            val disposable = Completable.fromRunnable { }
                .subscribeOn(Schedulers.computation())
                .subscribe()
            subscriptions().add("3DState") { disposable }
        }
    }

    override fun setCaptureButtonEnabled(enabled: Boolean) {
        withChildFragmentManager { }
    }

    override fun showCatalog(configWithCollection: Configuration?, category: Category?) {
        withChildFragmentManager { fm ->
            val configurationItem = configWithCollection?.let { CatalogItem.forConfiguration(it) }
            // The favourites entry is passed only when the user has favourites, otherwise null.
            val fragment = MultiCatalogFragment.newInstance(
                ControllerInstanceKey.MULTI_CATALOG_IN_VISUALIZATION,
                CatalogItem.root(context),
                configurationItem,
                if (Session.userContext().hasFavorites()) CatalogItem.favorites() else null
            )
            // Added, not replaced, in the right toolbox container under the shared catalogue tag
            // that the three hide methods remove.
            createTransaction(fm, false, isForcedFullscreenCatalog)
                .add(R.id.visualization_toolbox_right_container, fragment, "MultiCatalogFragmentTag")
                .commitNow()
        }
    }

    /**
     * The part chooser is built from target alone through ShowPartChooserAction.
     */
    override fun showConfiguration(configuration: Configuration, target: ConfigurationToolboxTarget) {
        withChildFragmentManager { fm -> ShowPartChooserAction(target).invoke(this, fm) }
    }

    override fun showDatasheet(configuration: Configuration) {
        withChildFragmentManager { fm ->
            val furniture = configuration.furniture()
            // The datasheet is a catalogue opened on the configuration's furniture, under its own
            // controller key but the shared catalogue tag.
            val fragment = MultiCatalogFragment.newInstance(
                ControllerInstanceKey.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION,
                CatalogItem.forFurniture(furniture)
            )
            createTransaction(fm, false, isForcedFullscreenCatalog)
                .add(R.id.visualization_toolbox_right_container, fragment, "MultiCatalogFragmentTag")
                .commitNow()
        }
    }

    /** Shows [effectResult] over the 3D view; the white page's photo saved, its edition's last step shows (finalize, retake). */
    override fun showEffectResult(effectResult: File) {
        withChildFragmentManager {
            displayEffectResult(effectResult)
            if (Controllers.configurator().state.mode3d == Mode3d.WHITEPAGE_EDITOR) {
                centerView.display(requireActivity(), VisualizationMainFragmentView.CenterViewContent.WHITEPAGE_EDITION_STEP2)
            }
        }
    }

    override fun showPoii(poii: PointOfInformation) {
        withChildFragmentManager {
            // This fragment, as the popup's event listener, is passed to the popup together with
            // the point of information wrapped as a popup item.
            poiPopup.show(this@VisualizationMainFragment, PoiPopUpItem(poii), AnimationType.ANIMATE)
        }
    }

    override fun showProjectCreationDialog() {
        // This fragment is told of the confirmed dialog, so a confirmed dialog leads to
        // onCreationInfoValidated and the project's creation.
        withActivityFragmentManager { fm ->
            val dialog = ProjectCreationDialog.create(requireContext(), ConfiguratorProjects.currentProject())
            dialog.setCreationListener(::onCreationInfoValidated)
            dialog.show(fm, "VisualizationProjectCreation")
        }
    }

    override fun showProjectMenu() {
        // The project menu goes into the left toolbox container.
        withChildFragmentManager { AddProjectMenuAction(this, it) }
    }

    /** Shows the recap panel of [recapStyle], in place of any recap shown. */
    override fun showRecap(recapStyle: ConfiguratorUIListener.RecapStyle) {
        withChildFragmentManager { fm ->
            RemoveAddToCartAction(this, fm)
            // The action is built from recapStyle and invoked at once with the view and the child
            // fragment manager.
            AddRecapAction(recapStyle)(this, fm)
        }
    }

    /**
     * The replacement catalogue opens on the configuration to replace, passed by name as the
     * collection item, under the shared catalogue tag.
     */
    override fun showReplacementCatalog(toReplace: Configuration) {
        withChildFragmentManager { fm ->
            val fragment = MultiCatalogFragment.newInstance(
                ControllerInstanceKey.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION,
                collectionItem = CatalogItem.forReplacement(toReplace)
            )
            createTransaction(fm, false, isForcedFullscreenCatalog)
                .add(R.id.visualization_toolbox_right_container, fragment, "MultiCatalogFragmentTag")
                .commitNow()
        }
    }

    override fun showRalralixTools() {
        withActivityFragmentManager { fm ->
            val baseActivity = this@VisualizationMainFragment.activity as BaseActivity
            // The tools fragment goes into the activity's overlay container, so hideRalralixTools
            // must use the activity's fragment manager to find it.
            val fragment = RalralixFragment.newInstance()
            // The overlay is emptied first, so the screenshot tools are its only content; it comes
            // over the configurator, which was laid in after it.
            baseActivity.overlayContainer().removeAllViews()
            baseActivity.overlayContainer().bringToFront()
            fm.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .add(baseActivity.overlayContainer().id, fragment, "RalralixFragmentTag")
                .commitNow()
            ViewAnimator.of(baseActivity.overlayContainer(), AnimationStyle.ALPHA_IN).start()
        }
    }

    override fun showSettings() {
        withChildFragmentManager(AddSettingsAction)
    }

    override fun showShadeCategoryChooser(categoryChooser: ConfigurationViewCategoryChooser) {
        withChildFragmentManager(AddShadeChooserAction(categoryChooser))
    }

    /** Shows the white page camera in the 3D view's place: its picture, followed while it films, under its sight. */
    override fun showWhitePageCamera() {
        withChildFragmentManager {
            centerView.display(requireActivity(), VisualizationMainFragmentView.CenterViewContent.WHITEPAGE_CAMERA)
            // The black background shows around the camera picture until hideWhitePageCamera
            // clears it.
            occultationView.setBackgroundColor(Color.BLACK)
            // Each frame is posted to the main thread and shown only when it is not null and the
            // view content exists.
            WhitePageCamera.preview = { frame -> runOnMainThread { content { frame?.let { displayEffectResult(it.photo) } } } }
            // The last frame, when there is one, shows at once, so the picture does not wait for
            // the next frame.
            WhitePageCamera.frame?.let { displayEffectResult(it.photo) }
        }
    }

    override fun takeScreenshot(isProjectScreenshot: Boolean) {}

    /**
     * Hides the help while a step shows; otherwise starts it at the first step.
     */
    private fun toggleVisualizationHelp() {
        content { if (currentHelpStep != null) displayHelpStep(null) else displayNextHelpStep(null) }
    }

    /**
     * Shows the album of the project's screenshots beside the 3D view, when the layout has its
     * side view, or has the album shown list them again.
     */
    override fun updateAlbum() {
        withChildFragmentManager { fm ->
            val album = fm.findFragmentByTag(ALBUM_FRAGMENT_TAG) as ToolAlbum?
            if (album != null) {
                album.loadPhotos()
            } else if (root.findViewById<View>(R.id.fragment_visualization_sideview) != null) {
                // The album is added only when the inflated layout has the side view, that is with
                // the album-enabled layout; otherwise nothing is done.
                fm.beginTransaction().add(R.id.fragment_visualization_sideview, ToolAlbum.newInstance(), ALBUM_FRAGMENT_TAG).commitNow()
            }
        }
    }

    /** Shows the screenshot [file] over the configurator, with its share and delete buttons. */
    fun showScreenshot(file: File) {
        // The screenshot file is wrapped with this fragment in a PendingState, whose
        // screenshotShown setter opens the screenshot view on it.
        ShowScreenshotAction(PendingState(this, file))()
    }

    /** Runs [action] on the view content, when the fragment has its view. */
    fun withMainView(action: (VisualizationMainFragmentView) -> Unit) {
        content { action(this) }
    }

    /** Commits [action]'s change of the screen's child fragments (the 3D view's, for one). */
    fun showFragment(action: (FragmentTransaction) -> Unit) {
        // Unlike the toolbox actions, which use commitNow, this uses commit, so the change is
        // applied on a later pass of the main thread.
        childFragmentManager.beginTransaction().also(action).commit()
    }

    /**
     * Shows [result], what a capture page gave, over the 3D view, or takes the last one away when
     * null. The effect view plays its own fade, whatever [animationType].
     */
    fun onNewPageResult(result: ResultDispatcher.Result?, @Suppress("UNUSED_PARAMETER") animationType: AnimationType) {
        // A null result gives a null file, which takes the shown result off the view.
        content { displayEffectResult(result?.file) }
    }

    /** The album beside the 3D view, when it shows. */
    internal val photoScreen: Fragment?
        get() = childFragmentManager.findFragmentByTag(ALBUM_FRAGMENT_TAG)

    /** The screen, [fragment], as the posted steps of its photo tools hold it. */
    class MainViewCallback(val fragment: VisualizationMainFragment)

    companion object {
        /** Shows [result], what a photo tool gave, on [fragment]. */
        fun handleResult(fragment: VisualizationMainFragment, result: ResultDispatcher.Result) {
            fragment.onNewPageResult(result, AnimationType.ANIMATE)
        }
    }

    /** A screenshot to show, [screenshotFile], once the view is there. */
    class PendingState(val fragment: VisualizationMainFragment, val screenshotFile: File?) {
        /** Whether a screenshot is being taken: the buttons wait for it (the screenshot manager's flag). */
        var isPending: Boolean
            get() = fragment.mScreenshotManager.isScreenshotPending
            set(value) {
                fragment.mScreenshotManager.isScreenshotPending = value
            }

        /** Whether a screenshot is being taken. */
        fun hasPending(): Boolean = isPending

        /** Whether the screenshot is shown: the screenshot view is then open on it. */
        var screenshotShown = false
            set(value) {
                field = value
                // When true, a null screenshotFile also leaves shown null.
                fragment.mScreenshotManager.shown = if (value) screenshotFile else null
                fragment.mScreenshotManager.isOpen = value
                fragment.updateToolbarVisibility()
            }
    }

    /**
     * Each update method redraws one button from the configurator's state;
     * updateProjectRelatedButtons touches the view content only.
     */
    override fun updateBookmarkButton() {
        content { updateButtons(ButtonsManager.Buttons.BOOKMARKS) }
    }

    override fun updateConfigRelatedButtons() {
        content { updateButtons(ButtonsManager.Buttons.ADD_FURNITURE) }
    }

    override fun updateMultiselectionStatus() {
        content { updateButtons(ButtonsManager.Buttons.MULTI_SELECTION) }
    }

    override fun updatePriceToggle() {
        content { updateButtons(ButtonsManager.Buttons.PRICE_TOGGLE) }
        // The top banner's recap, and with it the top bar's price, in the new price display.
        (Controllers.configurator() as ConfiguratorControllerImpl).ui.refreshRecap()
    }

    override fun updateProjectRelatedButtons() {
        content { }
    }

    /**
     * The toolbar shows only when no toolbox is open and the screenshot view is closed; both are
     * read fresh on each call.
     */
    internal fun updateToolbarVisibility() {
        content {
            val noToolbox = (Controllers.configurator() as ConfiguratorController).toolbox.currentType ==
                    ConfiguratorUI.Toolbox.NO_TOOLBOX
            // Example: with NO_TOOLBOX and the screenshot view closed, visible is true; opening a
            // screenshot makes it false, whatever the toolbox.
            val visible = if (mScreenshotManager.isOpen) false else noToolbox
            host().setToolbarVisible(visible)
        }
    }

    /**
     * The banner updates itself with the adapter built in onCreate; nothing happens without view
     * content.
     */
    override fun updateTopView(
        bannerState: ConfiguratorUIListener.TopBannerState,
        bannerContentChanged: Boolean,
        bannerData: TopBannerRecap?
    ) {
        content {
            topBanner().updateSelf(bannerRecapAdapter!!, bannerState, bannerContentChanged, bannerData)
        }
    }

    /**
     * The user context and the stored ARCore flag are read on the UI thread, then the update is
     * posted to the root view's queue, to run after what is already queued there.
     */
    override fun userContextChanged() {
        withViewOnUiThread {
            val activity = requireActivity()
            val userContext = (Controllers.configurator() as ConfiguratorController).state.userContext
            val isArCoreAvailable = LocalSettings.getBoolean(context, "IS_AR_CORE_AVAILABLE")
            // onUserContextChanged only redraws the buttons; the three values it is given play no
            // part.
            root.post { onUserContextChanged(userContext, activity, isArCoreAvailable) }
        }
    }

    /**
     * Only FIRST_LOAD_FINISHED blocks touches with the intercept view, marks the automatic help as
     * shown and starts the help at its first step; every other state lets touches through and
     * hides the help.
     */
    override fun userTutorialChanged() {
        withViewOnUiThread {
            val tutorialState = (Controllers.configurator() as ConfiguratorController).state.tutorialState
            when (tutorialState) {
                ConfiguratorContext.TutorialState.FIRST_LOAD_FINISHED -> {
                    // The automatic help is marked displayed here, so AutomaticHelp's check for
                    // this screen key can skip it later.
                    touchInterceptView.visibility = View.VISIBLE
                    AutomaticHelp.markDisplayed(context, "CONFIGURATOR_SCREEN_ID")
                }
                else -> touchInterceptView.visibility = View.GONE
            }
            when (tutorialState) {
                ConfiguratorContext.TutorialState.FIRST_LOAD_FINISHED -> displayNextHelpStep(null)
                else -> displayHelpStep(null)
            }
        }
    }

    /* Helpers. ============================================================================= */

    /** The screen the configurator shows on. */
    private fun host(): BaseActivity = requireActivity() as BaseActivity

    /** The top bar of the view. */
    private fun VisualizationMainFragmentView.topBanner() = getTopBarView()

    /** The container of the step-by-step help's bubbles. */
    private fun VisualizationMainFragmentView.helpContainer(): ViewGroup = findView(R.id.fragment_visualization_help_container) as ViewGroup

    /** Forgets the step of the step-by-step help shown. */
    private fun clearHelp() {
        currentHelpStep = null
    }

    /** The step of the step-by-step help shown, or null. */
    private var currentHelpStep: StepByStepHelp.Step? = null

    /** Runs [action] on the view content, on the main thread, when the fragment has its view. */
    private fun withViewOnUiThread(action: VisualizationMainFragmentView.() -> Unit) {
        activity?.runOnUiThread { content(action) }
    }

    /** What [action] gives on the view content, or what [orElse] gives when there is no view. */
    private fun <R> withViewOrElse(action: VisualizationMainFragmentView.() -> R, orElse: () -> R): R {
        var result: List<R> = emptyList()
        content { result = listOf(action()) }
        // An empty list means content did not run the action, so the fallback gives the result.
        return if (result.isEmpty()) orElse() else result[0]
    }

    /** Runs [action] on the view content with the fragment's own fragment manager. */
    private fun withChildFragmentManager(action: VisualizationMainFragmentView.(FragmentManager) -> Unit) {
        content { action(childFragmentManager) }
    }

    /** Runs [action] with the screen's fragment manager, when the fragment is attached. */
    private fun withActivityFragmentManager(action: (FragmentManager) -> Unit) {
        activity?.supportFragmentManager?.let(action)
    }

    /** Runs [action] on the main thread, after what it runs now. */
    private fun runOnMainThread(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }

    /** The 3D mode is shown: the loading is over. */
    private fun onContentDisplayed() {
        Controllers.configurator().dialogs.setLoadingFinished()
        updateUi()
        updateAlbum()
    }

    /** The user changed: the buttons follow what the user may do. */
    @Suppress("UNUSED_PARAMETER")
    private fun onUserContextChanged(userContext: Session.UserContext, activity: Activity, isArCoreAvailable: Boolean) {
        // Redraws the buttons from the configurator's state when the view content exists.
        content { updateButtons() }
    }

    /** Brings the buttons and the toolbar up to date with the configurator's state. */
    internal fun updateUi() {
        content { updateButtons() }
        updateToolbarVisibility()
    }

    /** Hides the recap panel, then runs [callback] on the view. */
    internal fun hideRecapThen(callback: (VisualizationMainFragmentView) -> Unit) {
        withChildFragmentManager { fragmentManager ->
            RemoveAddToCartAction(this, fragmentManager)
            callback(this)
        }
    }

    /** Closes the configurator, back to the screen beneath. */
    private fun closeConfigurator() {
        ConfiguratorRegistry.holder.get().configurator?.closeConfigurator()
    }

    /**
     * An inner class, so it reaches the fragment's context, activity, view wrappers and
     * updateToolbarVisibility; the fragment owns one instance in mScreenshotManager.
     */
    inner class ScreenshotManager {
        /**
         * True while the screenshot view is open; PendingState sets it, close resets it, and
         * updateToolbarVisibility hides the toolbar while it is true.
         */
        var isOpen = false

        /** Whether a screenshot is being taken, to be shown once ready. */
        var isScreenshotPending = false

        /** The screenshot shown, which delete and share act on; else they act on the last one. */
        var shown: File? = null

        /** The screenshot shown, or else the last one taken. */
        private fun screenshot(): File? =
            shown ?: (Controllers.configurator() as ConfiguratorController).screenshots.lastScreenshot()

        /** Deletes the screenshot, its gallery row and its entry in the project's captures, then closes its view. */
        fun delete() {
            // Without a shown or last screenshot, nothing is deleted but the view still closes.
            val screenshot = screenshot()
            if (screenshot != null) {
                screenshot.delete()
                // The gallery row is matched on its data column equal to the file's path;
                // context!! throws when the fragment is detached.
                context!!.contentResolver
                    .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", arrayOf(screenshot.path))
                // The screenshot is also taken off the project's captures through the analytics
                // holder's project controller.
                AppContextHolder.AnalyticsTracker.projectController().removeScreenshot(screenshot)
            }
            // The view closes after the deletion, or at once when there was no screenshot.
            close()
        }

        /**
         * Returns true only when the view was open, so closeConfiguratorTopView can report the
         * close as handled; closing a closed view does nothing and returns false.
         */
        fun close(): Boolean {
            if (isOpen) {
                // The block runs with the view as receiver, so displayButtons here is the view's
                // own method, taking an AnimationType; without a view, nothing is redrawn.
                withViewOrElse({ displayButtons(AnimationType.ANIMATE) }, { })
                isOpen = false
                // Forgetting the shown screenshot makes later share and delete calls act on the
                // last screenshot taken.
                shown = null
                updateToolbarVisibility()
                return true
            }
            return false
        }

        /**
         * Shares through the system chooser; without a screenshot, it only closes the view.
         */
        fun share() {
            val screenshot = screenshot()
            if (screenshot != null) {
                val intent = Intent()
                intent.action = "android.intent.action.SEND"
                intent.flags = 1
                // The file goes out as a content URI from the app's file provider; activity!!
                // throws when the fragment is detached.
                intent.putExtra("android.intent.extra.STREAM", TalrerelFileProvider.uriFor(activity!!, screenshot))
                val email = AppHelpers.getString(this@VisualizationMainFragment, R.string.screenshot_default_email)
                // A blank default email or subject resource leaves the matching extra off the
                // intent.
                if (!email.isBlank()) {
                    intent.putExtra("android.intent.extra.EMAIL", arrayOf(email))
                }
                val subject = AppHelpers.getString(this@VisualizationMainFragment, R.string.screenshot_mail_subject)
                if (!subject.isBlank()) {
                    intent.putExtra("android.intent.extra.SUBJECT", subject)
                }
                // The wildcard image type lets any app that takes images be offered in the
                // chooser.
                intent.type = "image/*"
                startActivity(
                    Intent.createChooser(intent, AppHelpers.getString(this@VisualizationMainFragment, R.string.share))
                )
            } else {
                // With no screenshot to share, the view closes instead.
                close()
            }
        }
    }

  /**
   * Removes the part chooser with the same forward flag ShowPartChooserAction adds it with; the
   * tag literal must match the one used there.
   */
  object RemovePartChooserAction : (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(
      v: VisualizationMainFragmentView,
      fragmentManager: FragmentManager
    ) {
      fragmentManager
          .findFragmentByTag(
              "PartChooserFragmentTag"
          )
          ?.let {
            // Named arguments forward and isCart go to the view's createTransaction.
            v.createTransaction(fragmentManager, forward = true, isCart = false)
                .remove(it)
                .commitNow()
          }
    }
  }

  /**
   * Removes the settings panel added by AddSettingsAction; both objects keep their own copy of the
   * tag.
   */
  object RemoveSettingsAction : (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(
      objects: VisualizationMainFragmentView,
      fragmentManager: FragmentManager
    ) {
      fragmentManager
          .findFragmentByTag(SETTINGS_FRAGMENT_TAG)
          ?.let {
            objects.createTransaction(fragmentManager, forward = true, isCart = false)
                .remove(it)
                .commitNow()
          }
    }

    /**
     * Must stay equal to AddSettingsAction's tag, or the settings panel is never found to remove.
     */
    private const val SETTINGS_FRAGMENT_TAG = "SettingsFragmentTag"
  }

  object AddSettingsAction : (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(
      objects: VisualizationMainFragmentView,
      fragmentManager: FragmentManager
    ) {
      // The settings fragment gets its own controller key for this screen and a null second
      // argument.
      val settingsFragment = SettingsFragment.newInstance(
          ControllerInstanceKey.SETTINGS_IN_VISUALIZATION,
          null
      )
      objects.createTransaction(fragmentManager, forward = true, isCart = false)
          .add(R.id.visualization_toolbox_right_container, settingsFragment, SETTINGS_FRAGMENT_TAG)
          .commitNow()
    }

    /**
     * Must stay equal to RemoveSettingsAction's tag.
     */
    private const val SETTINGS_FRAGMENT_TAG = "SettingsFragmentTag"
  }

  class AddShadeChooserAction(private val chooser: ConfigurationViewCategoryChooser) :
      (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(
      view: VisualizationMainFragmentView,
      fragmentManager: FragmentManager
    ) {
      // The shade chooser is built from the chooser passed to the action and added to the right
      // toolbox container.
      val fragment: Fragment = ToolShadeCategoryChooser.newInstance(chooser)
      view.createTransaction(fragmentManager, forward = true, isCart = false)
          .add(R.id.visualization_toolbox_right_container, fragment, TOOL_SHADE_CATEGORY_CHOOSER_FRAGMENT_TAG)
          .commitNow()
    }

    companion object {
      /**
       * Must stay equal to the tag kept in RemoveShadeChooserAction.
       */
      private const val TOOL_SHADE_CATEGORY_CHOOSER_FRAGMENT_TAG = "tool_shade_category_chooser_fragment_tag"
    }
  }

  object RemoveShadeChooserAction : (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(
      objects: VisualizationMainFragmentView,
      fragmentManager: FragmentManager
    ) {
      fragmentManager
          .findFragmentByTag(TOOL_SHADE_CATEGORY_CHOOSER_FRAGMENT_TAG)
          ?.let {
            objects.createTransaction(fragmentManager, forward = true, isCart = false)
                .remove(it)
                .commitNow()
          }
    }

    /**
     * Must stay equal to the tag kept in AddShadeChooserAction.
     */
    private const val TOOL_SHADE_CATEGORY_CHOOSER_FRAGMENT_TAG = "tool_shade_category_chooser_fragment_tag"
  }

  /**
   * Adds the project menu to the left toolbox container, with forward false, as
   * RemoveProjectMenuAction removes it.
   */
  object AddProjectMenuAction : (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(
      objects: VisualizationMainFragmentView,
      fragmentManager: FragmentManager
    ) {
      val fragment: Fragment = ToolProjectMenu.newInstance()
      // Both the project menu and the recap use forward false and the left container, where the
      // right-container panels use forward true.
      objects.createTransaction(fragmentManager, forward = false, isCart = false)
          .add(R.id.visualization_toolbox_left_container, fragment, TOOL_PROJECT_MENU_FRAGMENT_TAG)
          .commitNow()
    }

    /**
     * Must stay equal to the tag kept in RemoveProjectMenuAction.
     */
    private const val TOOL_PROJECT_MENU_FRAGMENT_TAG = "tool_project_menu_fragment_tag"
  }

  object RemoveProjectMenuAction : (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(
      objects: VisualizationMainFragmentView,
      fragmentManager: FragmentManager
    ) {
      fragmentManager
          .findFragmentByTag(TOOL_PROJECT_MENU_FRAGMENT_TAG)
          ?.let {
            objects.createTransaction(fragmentManager, forward = false, isCart = false)
                .remove(it)
                .commitNow()
          }
    }

    private const val TOOL_PROJECT_MENU_FRAGMENT_TAG = "tool_project_menu_fragment_tag"
  }

  /**
   * Removes whichever recap AddRecapAction added, whatever its style, since every style uses this
   * tag.
   */
  object RemoveAddToCartAction : (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(
      objects: VisualizationMainFragmentView,
      fragmentManager: FragmentManager
    ) {
      fragmentManager
          .findFragmentByTag(TOOL_ADDTOCART_FRAGMENT_TAG)
          ?.let {
            objects.createTransaction(fragmentManager, forward = false, isCart = false)
                .remove(it)
                .commitNow()
          }
    }

    /**
     * Must stay equal to the tag kept in AddRecapAction.
     */
    private const val TOOL_ADDTOCART_FRAGMENT_TAG = "tooladdtocart_fragment_tag"
  }

  /**
   * Builds the recap panel for recapStyle and adds it to the left toolbox container.
   */
  class AddRecapAction(private val recapStyle: ConfiguratorUIListener.RecapStyle) :
      (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(
      objects: VisualizationMainFragmentView,
      fragmentManager: FragmentManager
    ) {
      val recap: Fragment = ToolRecap.newInstance(
          when (VisualizationMainFragmentView.toRecapStyle(recapStyle)) {
            PageType.RECAP_CART -> BaseController.ControllerInstanceKey.RECAP_CART
            PageType.RECAP_SEND -> BaseController.ControllerInstanceKey.RECAP_SEND
            PageType.RECAP_ONLY -> BaseController.ControllerInstanceKey.RECAP_ONLY
          })
      objects.createTransaction(fragmentManager, forward = false, isCart = false)
          .add(R.id.visualization_toolbox_left_container, recap, TOOL_ADDTOCART_FRAGMENT_TAG)
          .commitNow()
    }

    companion object {
      /**
       * Must stay equal to RemoveAddToCartAction's tag, which showRecap and hideRecapThen rely on
       * to replace or remove the recap.
       */
      private const val TOOL_ADDTOCART_FRAGMENT_TAG = "tooladdtocart_fragment_tag"
    }
  }

  /**
   * Removes the camera fragment by its tag with a plain transaction, without the view's
   * createTransaction.
   */
  object RemoveCameraAction : (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(
      objects: VisualizationMainFragmentView,
      fragmentManager: FragmentManager
    ) {
      // Nothing happens when no fragment has the camera tag.
      fragmentManager
          .findFragmentByTag(CAMERA_FRAGMENT_TAG)
          ?.let { fragmentManager.beginTransaction().remove(it).commitNow() }
    }

    private const val CAMERA_FRAGMENT_TAG = "camera_fragment_tag"
  }

  /**
   * Reuses the part chooser already shown when the target asks to keep the same view; otherwise a
   * new chooser replaces what the right toolbox container holds.
   */
  class ShowPartChooserAction(private val target: ConfigurationToolboxTarget) :
      (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(view: VisualizationMainFragmentView, fragmentManager: FragmentManager) {
      val fromChooserFragment: Fragment? =
          (if (target.keepSameView) {
            // The shown chooser is cast to Chooser_Container, so the fragment under this tag must
            // be one.
            fragmentManager.findFragmentByTag("PartChooserFragmentTag")
          } else {
            null
          })
      // With keepSameView false, fromChooserFragment is always null and a new chooser is built.
      if (null != fromChooserFragment) {
        (fromChooserFragment as Chooser_Container).applyTarget(target)
      } else {
        // replace removes every fragment added to the right toolbox container, so a catalogue,
        // datasheet or settings panel shown there is removed too.
        val chooserFragment: Fragment = Chooser_Container.create(target)
        // The transaction uses forward true, the same as RemovePartChooserAction.
        view.createTransaction(fragmentManager, forward = true, isCart = false)
            .replace(
                R.id.visualization_toolbox_right_container,
                chooserFragment,
                "PartChooserFragmentTag"
            )
            .commitNow()
      }
    }
  }

  /**
   * Shows the given file on the view's effect result, the same way showEffectResult does without
   * the white page step.
   */
  class SetSelectedFileAction(private val file: File) : (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(view: VisualizationMainFragmentView, fragmentManager: FragmentManager) {
      view.displayEffectResult(file)
    }
  }

  /**
   * Takes the effect result off the view.
   */
  object ResetSelectedFileAction : (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(view: VisualizationMainFragmentView, fragmentManager: FragmentManager) {
      view.displayEffectResult(null)
    }
  }

  /**
   * Changes the capture button only when the view has it, so layouts without the button are left
   * alone.
   */
  class UpdateCaptureButtonAction(private val enabled: Boolean) :
      (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(view: VisualizationMainFragmentView, fragmentManager: FragmentManager) {
      // The button view is looked up first; setButtonEnabled runs only when it is found.
      if (view.getButtonView(ButtonsManager.Buttons.PROJECT_CREATE_CAPTURE) != null) {
        view.buttonsManager.setButtonEnabled(ButtonsManager.Buttons.PROJECT_CREATE_CAPTURE, enabled)
      }
    }
  }

  /**
   * Lays the buttons in their containers with animation, calling back to the view through
   * ButtonAnimationCallback.
   */
  object AnimateAction : (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(view: VisualizationMainFragmentView, fragmentManager: FragmentManager) {
      view.buttonsManager.setButtons(view.buttonContainers, AnimationType.ANIMATE, ButtonAnimationCallback(view))
    }
  }

  /**
   * The fallback of initViews: records that the views still need laying, with the bundle to lay
   * them with, for onResume to retry.
   */
  class MarkRestoreStateAction constructor(private val fragment: VisualizationMainFragment, private val bundle: Bundle?) :
      () -> Unit {
    override fun invoke() {
      // Written through the pair's mutable fields, so the fragment's viewInitializationPending
      // changes in place.
      fragment.viewInitializationPending.first = true
      fragment.viewInitializationPending.second = bundle
    }
  }

  /**
   * Animates the button containers out, then lets the top bar recompute its visibility.
   */
  object HideButtonsAndTopBar : (VisualizationMainFragmentView) -> Unit {
    override fun invoke(view: VisualizationMainFragmentView) {
      ButtonsManager.animateContainersOut(view.buttonContainers)
      view.getTopBarView().updateVisibility()
    }
  }

  /**
   * A null token removes every pending callback and message of the view's UI handler.
   */
  object ClearPendingCallbacksAction : (VisualizationMainFragmentView) -> Unit {
    override fun invoke(view: VisualizationMainFragmentView) {
      view.uiHandler.removeCallbacksAndMessages(null)
    }
  }

  /**
   * Lays the views for the current 3D mode when the fragment is resumed; otherwise it only calls
   * defaultBehavior, which initViews sets to mark the work as pending.
   */
  class ResumeVisualizationAction(private val fragment: VisualizationMainFragment, private val animType: AnimationType) :
      (VisualizationMainFragmentView, () -> Unit) -> Unit {
    override fun invoke(
      view: VisualizationMainFragmentView,
      defaultBehavior: () -> Unit
    ) {
      // Without isResumed, the work is left to onResume through defaultBehavior.
      if (fragment.isResumed) {
        // Clearing the pending pair keeps onResume from laying the views a second time.
        fragment.viewInitializationPending
            .apply {
              first = false
              second = null
            }
        // The AR settings value goes back to its default before the mode is read; it is set again
        // below from the mode.
        Controllers.configurator().state.arSettings.value =
            Controllers.configurator().state.arSettings.defaultValue
        val activity = fragment.requireActivity()
        val mode3d: Mode3d = Controllers.configurator().state.mode3d
        view.buttonsManager.setButtons(
            view.buttonContainers,
            animType,
            ButtonAnimationCallback(
                view
            )
        )
        view.getTopBarView().apply {
          // The top bar's colours and visibility are recomputed only when the 3D mode changed
          // since the last call.
          if (current3dMode != mode3d) {
            current3dMode = mode3d
            updateTextColors()
            updateVisibility()
          }
        }
        // The AR settings value ends true only in MASK_EDITOR mode, false in every other mode.
        Controllers.configurator().state.arSettings.value = mode3d === Mode3d.MASK_EDITOR
        // The centre view is emptied for every mode; the white page methods show their own content
        // in it afterwards.
        view.centerView.display(activity, VisualizationMainFragmentView.CenterViewContent.EMPTY)
        // ERASER and WHITEPAGE_CAMERA fade the occultation in; every other mode fades it out.
        val animationType: AnimationStyle =
            when (mode3d) {
              Mode3d.ERASER, Mode3d.WHITEPAGE_CAMERA ->
                AnimationStyle.ALPHA_IN
              else -> AnimationStyle.ALPHA_OUT
            }
        // Posted to the occultation view, so it runs after the work already queued on that view.
        view.occultationView.post(TouchInterceptHideRunnable(view, animationType))
        // The recap is hidden without animation and the screenshot pending flag reset before the
        // buttons and toolbar are brought up to date.
        fragment.mScreenshotManager.apply {
          fragment.hideRecapThen(InstantAnimationCallback)
          isScreenshotPending = false
          fragment.updateUi()
        }
        fragment.updateUi()
      } else {
        // Here defaultBehavior is initViews' MarkRestoreStateAction, so onResume lays the views
        // later without animation.
        defaultBehavior()
      }
    }
  }

  /** @param fragment must be a [Visualization3DFragment]
   */
  class FragmentPauseResumeTask(private val fragment: Fragment?, private val pause: Boolean) : Runnable {
    override fun run() {
      // The 3D fragment's onPause or onResume is called directly, and only once the fragment
      // reports it is ready; otherwise nothing happens.
      if ((fragment as Visualization3DFragment).isReady()) {
        if (pause) {
          fragment.onPause()
        } else {
          fragment.onResume()
        }
      }
    }
  }
}

/** The tag of the album shown beside the 3D view. */
private const val ALBUM_FRAGMENT_TAG = "ToolAlbumFragmentTag"
