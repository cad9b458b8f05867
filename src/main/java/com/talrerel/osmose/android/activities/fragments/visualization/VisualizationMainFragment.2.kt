package com.talrerel.osmose.android.activities.fragments.visualization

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
import com.google.android.gms.internal.measurement.zzdh
import com.talrerel.common.android.storage.LocalStorage
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.RalralixFragment
import com.talrerel.osmose.android.activities.fragments.catalog.MultiCatalogFragment
import com.talrerel.osmose.android.activities.fragments.dialogs.InformationDialog
import app.dialogs.ProjectCreationDialog
import app.configurator.menu.ButtonsManager
import com.talrerel.osmose.android.activities.recap.RecapFragment
import com.talrerel.osmose.android.activities.recap.sender.SenderFragment
import com.talrerel.osmose.android.adapters.BannerRecapAdapter
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.help.HelpDisplayTracker
import com.talrerel.osmose.android.interfaces.controllers.FragmentController
import com.talrerel.osmose.android.interfaces.controllers.RecapController
import com.talrerel.osmose.android.interfaces.dialogs.OnProjectCreationValidated
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import app.sender.AnimationType
import com.talrerel.osmose.android.util.TalrerelFileProvider
import com.talrerel.osmose.android.util.LayoutUtils
import com.talrerel.osmose.android.util.SendButtons
import com.talrerel.osmose.android.util.StepByStepHelp
import com.talrerel.osmose.android.util.ViewAnimation
import app.sender.ViewAnimator
import com.talrerel.osmose.android.util.recycler.RecyclerBinding
import com.talrerel.osmose.android.util.viewmanagers.PoiPopUpItem
import com.talrerel.osmose.android.util.viewmanagers.PopUpBasic
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import app.analytics.events.Analytics
import com.talrerel.osmose.core.controller.app.AnalyticsEvent
import com.talrerel.osmose.core.controller.app.Controllers
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorController
import com.talrerel.osmose.core.controller.controllers.configurator.helpers.ConfiguratorContext
import com.talrerel.osmose.core.controller.controllers.configurator.helpers.ConfiguratorDialogs
import com.talrerel.osmose.core.controller.controllers.configurator.ui.ConfigurationToolbox
import app.configurator.toolbox.target.ConfigurationToolboxTarget
import com.talrerel.osmose.core.controller.controllers.recap.RecapViewsController
import com.talrerel.osmose.core.controller.controllers.sender.ProjectSenderController
import com.talrerel.osmose.core.controller.controllers.sender.SendMode
import com.talrerel.osmose.core.controller.helpers.RatingRules
import com.talrerel.osmose.core.controller.listeners.ConfiguratorButtonsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorContextualEventsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorGlobalListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs
import com.talrerel.osmose.core.controller.listeners.ConfiguratorPoiListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorProjectListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorScreenshotListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener
import com.talrerel.osmose.core.controller.states.ProjectCreationInfo
import app.project.state.ProjectState
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.core.session.Session
import text.Pair
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import kotlin.math.max

class VisualizationMainFragment : BaseFragment<VisualizationMainFragmentView>(), ConfiguratorPoiListener,
    ConfiguratorContextualEventsListener, ConfiguratorScreenshotListener, ConfiguratorInputsListener,
    ConfiguratorButtonsListener, ConfiguratorProjectListener, ConfiguratorGlobalListener,
    PopUpBasic.PopupEventListener, ConfiguratorUIListener, OnProjectCreationValidated {

    private var bannerRecapAdapter: BannerRecapAdapter? = null
    private var isForcedFullscreenCatalog = false
    override val isVisualizationContainer: Boolean
        get() = true
    private val mScreenshotManager = ScreenshotManager()
    private var pendingToolboxChange: (VisualizationMainFragmentView.() -> Unit)? = null
    private val viewInitializationPending = Pair<Boolean, Bundle?>(false, null)

    override fun arStateChanged() {
        withViewOnUiThread { }
    }

    override fun authorizeActivityClosing(): Boolean {
        val configurator = Controllers.configurator() as ConfiguratorController
        if (configurator.isLoaded) {
            // && binds tighter than ||, so this reads: logged in, or (camera mode and the user may
            // save projects). Only those users get the save prompts below.
            if (Session.userContext().isLoggedIn() ||
                configurator.state.mode.useCamera() && Session.userContext().canSaveProjects()
            ) {
                val projectState = configurator.state.projectState
                // A new project prompts for saving when the single-product prompt is enabled and
                // the user changed the project, or when it holds more than one basic
                // configuration. Returning false keeps the activity open while the prompt is
                // shown.
                if (!projectState.isExistingProject() &&
                    (ModelConfiguration.isProjectSavingPromptSingleProductEnabled && projectState.project.isUserModified() ||
                            projectState.project.basicConfigurations().size > 1)
                ) {
                    configurator.dialogs.showSaveProjectPrompt()
                    return false
                }
                // An existing project prompts only when it has user changes. A new project that
                // did not match the rule above falls through to the rating check.
                if (projectState.isExistingProject() && projectState.project.isUserModified()) {
                    configurator.dialogs.showSaveChangesPrompt()
                    return false
                }
            }
            val dialogs = configurator.dialogs
            val ratingDisplayed: Boolean
            if (ModelConfiguration.isRatingPopUpWhenEngagedEnabled) {
                // skipNextCheck suppresses exactly one rating check. It is reset here, so the next
                // closing evaluates engagement again.
                if (!RatingRules.skipNextCheck) {
                    val isEngaged = RatingRules.isUserEngaged(Session.preferences())
                    if (isEngaged) {
                        dialogs.show(ConfiguratorDialogs.Type.RATING, null)
                    }
                    ratingDisplayed = isEngaged
                } else {
                    RatingRules.skipNextCheck = false
                    ratingDisplayed = false
                }
            } else {
                ratingDisplayed = false
            }
            // A displayed rating dialog also blocks closing. When the configurator is not loaded,
            // none of these checks run and closing is always allowed.
            if (ratingDisplayed) {
                return false
            }
        }
        return true
    }

    override fun autostartHelp(): Boolean = false

    override fun closeConfiguratorSubmenus(): Boolean {
        return withViewOrElse({ false }, { false })
    }

    override fun closeConfiguratorTopView(): Boolean {
        // Returns true when an open screenshot view was closed, which consumes the event.
        // Otherwise the toolbar visibility is refreshed and the caller goes on.
        if (mScreenshotManager.close()) {
            return true
        }
        updateToolbarVisibility()
        return false
    }

    private fun createHelpView(parent: View, step: StepByStepHelp.Step) {
        val title = parent.findViewById<TextView>(R.id.fragment_visualization_step_help_title)
        val titleDivider = parent.findViewById<View>(R.id.fragment_visualization_step_help_title_divider)
        val text = parent.findViewById<TextView>(R.id.fragment_visualization_step_help_text)
        val photo = parent.findViewById<TalrerelImageView>(R.id.fragment_visualization_step_help_photo)
        val close = parent.findViewById<View>(R.id.fragment_visualization_step_help_close)
        val progressTitle = parent.findViewById<TextView>(R.id.fragment_visualization_step_help_progress_title)
        val progressBar = parent.findViewById<ProgressBar>(R.id.fragment_visualization_step_help_progress)
        val nextButton = parent.findViewById<TextView>(R.id.fragment_visualization_step_help_next)
        // The step types handled here must match those in displayHelpStep. Adding a type means
        // extending both, or either one throws.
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
        close.setOnClickListener { toggleVisualizationHelp() }
        // step.index is zero-based, so it is shifted for display. With index 0 and stepCount 4 the
        // label reads "1/4" and the bar shows 1 of 4. On index 3 it reads "4/4" and the button
        // switches to the close text.
        val currentStep = step.index + 1
        val progress = StringBuilder(16)
            .append(zzdh.a(this, R.string.step)).append(" ")
            .append(currentStep).append("/").append(step.stepCount).toString()
        progressTitle.text = progress
        progressBar.max = step.stepCount
        progressBar.progress = currentStep
        nextButton.text = zzdh.a(this, if (currentStep < step.stepCount) R.string.next else R.string.close)
        nextButton.setOnClickListener { displayNextHelpStep(step) }
    }

    override fun createViewInternal(root: View): VisualizationMainFragmentView {
        return VisualizationMainFragmentView(root)
    }

    override fun deviceOrientationChanged() {
        withView { }
    }

    override fun displayAutomaticHelp() {
        if (resources.getBoolean(R.bool.enable_configurator_auto_help)) {
            if (HelpDisplayTracker.shouldDisplay(requireContext(), "CONFIGURATOR_SCREEN_ID")) {
                host().startHelp("CONFIGURATOR_SCREEN_ID")
            }
        }
    }

    override fun displayButtons(now: Boolean) {
        withViewOnUiThread { }
    }

    private fun displayHelpStep(step: StepByStepHelp.Step?) {
        withView {
            var button: ButtonsManager.Button? = null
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
                // The last argument is true only for the first step, index 0. Only BUTTON steps
                // carry a button; the others are anchored to the centre or the bottom.
                val params = TalrerelButtonContainer.HelpParams(
                    button, anchor, resources.getDimensionPixelOffset(heightRes),
                    resources.getDimensionPixelOffset(widthRes), step.index == 0
                )
                ButtonsManager.showHelp(helpContainer(), params) { view -> createHelpView(view, step) }
            } else {
                ButtonsManager.hideHelp(helpContainer())
                clearHelp()
            }
        }
    }

    private fun displayNextHelpStep(currentStep: StepByStepHelp.Step?) {
        withView { }
    }

    override fun distanceFromMarkerChanged() {
        withView { }
    }

    override fun editorStateChanged() {
        withViewOnUiThread { }
    }

    private fun handleRecapButton(input: Inputs) {
        val sendMode: SendMode = when (input) {
            Inputs.ADD_TO_CART -> SendMode.CART
            // !! throws when no main or secondary send mode is configured for the pressed button.
            Inputs.DIRECT_SEND_BUTTON_MAIN -> SendButtons.mainSendMode(requireContext())!!
            Inputs.DIRECT_SEND_BUTTON_SECONDARY -> SendButtons.secondarySendMode(requireContext())!!
            else -> throw IllegalArgumentException("Unsupported input : $input")
        }
        (Controllers.sender() as ProjectSenderController).send(sendMode, input)
    }

    override fun hideCatalog() {
        withChildFragmentManager { fm ->
            fm.findFragmentByTag("MultiCatalogFragmentTag")?.let { fragment ->
                catalogTransaction(fm, false, isForcedFullscreenCatalog).remove(fragment).commitNow()
            }
        }
    }

    override fun hideConfiguration(isReopen: Boolean) {
        withChildFragmentManager { }
    }

    override fun hideDatasheet() {
        withChildFragmentManager { fm ->
            fm.findFragmentByTag("MultiCatalogFragmentTag")?.let { fragment ->
                catalogTransaction(fm, false, isForcedFullscreenCatalog).remove(fragment).commitNow()
            }
        }
    }

    override fun hideEffectResult() {
        withChildFragmentManager { }
    }

    override fun hidePoii() {
        withChildFragmentManager { }
    }

    override fun hideProjectMenu() {
        withChildFragmentManager { }
    }

    override fun hideRecap(recapStyle: ConfiguratorUIListener.RecapStyle) {
        withChildFragmentManager { }
    }

    override fun hideReplacementCatalog() {
        withChildFragmentManager { fm ->
            fm.findFragmentByTag("MultiCatalogFragmentTag")?.let { fragment ->
                catalogTransaction(fm, false, isForcedFullscreenCatalog).remove(fragment).commitNow()
            }
        }
    }

    override fun hideRalralixTools() {
        withActivityFragmentManager { fm ->
            val baseActivity = this@VisualizationMainFragment.activity as BaseActivity
            val fragment = fm.findFragmentByTag("RalralixFragmentTag")
            // The fade-out of the overlay below runs even when no screenshot fragment is found.
            if (fragment != null) {
                fm.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(fragment)
                    .commitNow()
            }
            ViewAnimator.animate(baseActivity.overlayContainer(), ViewAnimation.ALPHA_OUT).start()
        }
    }

    override fun hideSettings() {
        withChildFragmentManager { }
    }

    override fun hideShadeCategoryChooser() {
        withChildFragmentManager { }
    }

    override fun hideWhitePageCamera() {
        withChildFragmentManager { }
    }

    private fun initViews(savedInstanceState: Bundle?, animationType: AnimationType) {
        withViewOrElse({ }, { })
    }

    override fun on3DmodeChanged() {
        runOnMainThread { initViews(null, AnimationType.ANIMATE) }
    }

    override fun on3DmodeDisplayed() {
        onContentDisplayed()
        val context = requireContext()
        // The ARCore dialog is considered only while this flag is unset. It then appears when
        // ARCore support is enabled but ARCore is not available. It cannot be cancelled, only
        // confirmed.
        if (!LocalStorage.getBoolean(context, "AR_CORE_COMPATIBILITY_POPUP")) {
            val isArCoreAvailable = LocalStorage.getBoolean(context, "IS_AR_CORE_AVAILABLE")
            if (resources.getBoolean(R.bool.enable_arcore_support) && !isArCoreAvailable) {
                InformationDialog.newInstance(
                    zzdh.a(this, R.string.information),
                    zzdh.a(this, R.string.arcore_unsupported),
                    zzdh.a(this, R.string.ok)
                ).notCancelable()
                    .setListener { }
                    .show(childFragmentManager, "ARCORE_UNSUPPORTED_DIALOG")
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The flag is read once attached. Every catalog transaction passes it, so it must be set
        // before any show or hide call.
        isForcedFullscreenCatalog = resources.getBoolean(R.bool.enable_configurator_fullscreen_catalog)
        (Controllers.configurator() as ConfiguratorController).addListener(this)
    }

    override fun onBackPressed(): Boolean {
        // An open toolbox is closed first and consumes the back press.
        if ((Controllers.configurator() as ConfiguratorController).toolbox.close()) {
            return true
        }
        return withViewOrElse({ false }, { false })
    }

    override fun onCaptureProjectCreated(captureProject: Project) {
        zzdh.a(
            host(), zzdh.a(this, R.string.sentence_success_saved), 0,
            zzdh.a(this, R.string.open_project), { }, false, 18, null
        )
    }

    override fun onCloseClicked() {
        (Controllers.configurator() as ConfiguratorController).toolbox.selectPointOfInformation(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configurator = Controllers.configurator() as ConfiguratorController
        configurator.prepare()
        // Opening time is stamped once, when the fragment is created.
        configurator.openingTime = System.currentTimeMillis()
        val point = Point()
        requireActivity().windowManager.defaultDisplay.getSize(point)
        // Banner items are at least the dimension resource wide, and wider on large screens. With
        // a 1080 px screen and a 150 px dimension the width is max(150, 180) = 180. With 720 px it
        // stays 150.
        val itemWidth = max(
            resources.getDimensionPixelOffset(R.dimen.visualization_top_bar_recap_banner_item_width),
            point.x / 6
        )
        // The adapter is created here, before onCreateView and updateTopView dereference it with
        // !!.
        bannerRecapAdapter = BannerRecapAdapter(this, itemWidth)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The album flag chooses the layout with the side view.
        val visualizationView = inflater.inflate(
            if (ModelConfiguration.isConfiguratorAlbumEnabled)
                R.layout.fragment_visualization__with_sideview
            else
                R.layout.fragment_visualization, container, false
        )
        attachView(visualizationView, savedInstanceState)
        withView {
            host().attachTopBanner(topBanner())
            closeButton.setOnClickListener { }
            helpButton.setOnClickListener { }
            settingsButton.setOnClickListener { }
            chatButton.setOnClickListener { }
            screenshot.close.setOnClickListener { }
            // Relies on onCreate having created the adapter.
            val binding = RecyclerBinding.create(topBanner().recapList, bannerRecapAdapter!!, 0)
            binding.enabled = true
            register(binding)
            LayoutUtils.afterLayout(visualizationView) { }
        }
        return visualizationView
    }

    override fun onCreationInfoValidated(creationInfo: ProjectCreationInfo) {
        val sender = Controllers.sender()
        val projectState = (Controllers.configurator() as ConfiguratorController).state.projectState
        (sender as ProjectSenderController).createProject(projectState, creationInfo)
    }

    override fun onDestroyView() {
        withView {
            // The view is detached from the host before super.onDestroyView, while the view is
            // still available.
            host().detachView(this)
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        (Controllers.configurator() as ConfiguratorController).removeListener(this)
        super.onDetach()
    }

    override fun onInput(input: Inputs) {
        withView {
            when (input) {
                Inputs.CAMERA_MODES ->
                    buttonsManager.openMenu(buttonContainers, ButtonsManager.Button.CAMERA_MODES, true, null)
                Inputs.MENU_CONFIGURATOR ->
                    buttonsManager.openMenu(buttonContainers, ButtonsManager.Button.MENU_CONFIGURATOR, true, null)
                Inputs.MENU_END_ACTIONS ->
                    buttonsManager.openMenu(buttonContainers, ButtonsManager.Button.MENU_END_ACTIONS, true, null)
                Inputs.MENU_GENERAL ->
                    buttonsManager.openMenu(buttonContainers, ButtonsManager.Button.MENU_GENERAL, true, null)
                Inputs.ADD_TO_CART, Inputs.DIRECT_SEND_BUTTON_MAIN, Inputs.DIRECT_SEND_BUTTON_SECONDARY ->
                    handleRecapButton(input)
                Inputs.WHITEPAGE_CANCEL ->
                    requireActivity().finish()
                else -> Unit
            }
        }
    }

    override fun onItemInfoClicked(item: PopUpBasic.PopUpItem) {}

    override fun onItemVisualizeClicked(item: PopUpBasic.PopUpItem) {}

    override fun onPointOfConfigurationEnabled(enabled: Boolean) {
        withViewOnUiThread { }
    }

    override fun onPointOfInformationEnabled(enabled: Boolean) {
        withViewOnUiThread { }
    }

    /**
     * Builds the recap state from the source input, then either asks for a project name or
     * finalizes at once. recapController throws for sources other than cart or direct send.
     */
    override fun onProjectReadyToFinalize(photo: File?, source: Inputs) {
        val recap = recapController(source) as RecapFragment
        recap.source = source
        recap.creationInfo.update(recap.projectState!!.project)
        recap.creationInfo.photoPath = photo?.absolutePath
        if (!recap.projectState!!.project.isSavedForUser()) {
            // Projects not yet saved for the user start with an empty name. This is what lets the
            // naming dialog below trigger.
            recap.creationInfo.name = ""
        }
        // addToProjects needs a logged-in user and, when a send mode exists, that mode's consent
        // too. Without a send mode it keeps the login state, while addToCart and
        // displayProjectName are false.
        var addToProjects = Session.userContext().isLoggedIn()
        val sendMode = recap.sendMode()
        val addToCart: Boolean
        val displayProjectName: Boolean
        if (sendMode != null) {
            addToCart = sendMode.addToCart
            addToProjects = addToProjects && sendMode.addToProjects
            displayProjectName = recap.getBoolean(R.bool.quote_form_project_name_display)
        } else {
            displayProjectName = false
            addToCart = false
        }
        var hasMultipleItems = false
        // Grouping is only needed when the form will not ask for a project name itself and the
        // project goes to the cart or to the projects.
        if (!displayProjectName && (addToCart || addToProjects)) {
            val recapViews = ArrayList<ProjectRecapView>()
            for ((key, value) in recap.configurations) {
                // Only configurations flagged true in the recap contribute to the grouping.
                if (value) {
                    recapViews.add(ProjectRecapView.classicUsage(key, recap.projectState!!.project))
                }
            }
            hasMultipleItems = (Controllers.recap() as RecapViewsController).groupByProject(recapViews)
                .any { it.hasMultipleItems() }
        }
        // The name dialog appears only for multi-item groups that still have no name. Its
        // validation and cancel listeners belong to the recap, which finalizes afterwards.
        if (hasMultipleItems && recap.creationInfo.name.isEmpty()) {
            val dialog = ProjectCreationDialog.newInstance(recap.baseActivity(), recap.projectState!!.project)
            dialog.setValidationListener(recap.creationListener)
            dialog.setCancelListener(recap.cancelListener)
            dialog.show(recap.baseActivity().supportFragmentManager, RecapFragment.Dialog.PROJECT_NAME.tag(recap))
        } else {
            recap.finalizeProject()
        }
    }

    override fun onResume() {
        super.onResume()
        withView { }
        // When initialisation is pending, it runs here with the stored state and without
        // animation.
        if (viewInitializationPending.first) {
            initViews(viewInitializationPending.second, AnimationType.INSTANT)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        withView { }
    }

    override fun onScreenshotReady() {
        val manager = mScreenshotManager
        zzdh.a(
            host(), zzdh.a(this, R.string.screenshot_saved), 0,
            zzdh.a(this, R.string.see_screenshot), { manager.share() }, false, 18, null
        )
    }

    override fun onStop() {
        withView { }
        super.onStop()
    }

    override fun openHelp(key: Any): Boolean {
        // The configurator help key is handled and reported as consumed. The step-by-step key
        // starts the toolbox help but still returns false.
        if ("CONFIGURATOR_SCREEN_ID" == key) {
            toggleVisualizationHelp()
            return true
        }
        if ("MainVisualizationFragmentStepByStepHelp" == key) {
            (Controllers.configurator() as ConfiguratorController).toolbox.showHelp()
        }
        return false
    }

    override fun pause3d() {
        // pause3d and resume3d differ only in the flag passed: true pauses, false resumes.
        set3dState(true)
    }

    override fun prepareStateForSendWithoutRecap(stateToSend: ProjectState, source: Inputs) {
        val recap = recapController(source)
        val sender = (recapController(source) as RecapFragment).senderController()
        // The sender is shown in the right toolbox container only when not already attached. This
        // avoids adding it twice.
        if (!sender.isAttached()) {
            (sender as SenderFragment).show(fragmentContainer(), R.id.visualization_toolbox_right_container)
        }
        (recap as RecapFragment).send(stateToSend)
    }

    /**
     * Cart input maps to the cart recap and both direct send buttons map to the send recap. Any
     * other source, including null, throws. The recap is attached on demand, so callers can always
     * cast and use it.
     */
    private fun recapController(source: Inputs?): RecapController {
        val type = when (source) {
            Inputs.ADD_TO_CART -> FragmentController.Type.RECAP_CART
            Inputs.DIRECT_SEND_BUTTON_MAIN, Inputs.DIRECT_SEND_BUTTON_SECONDARY -> FragmentController.Type.RECAP_SEND
            else -> throw IllegalArgumentException("Unsupported project finalize source : $source")
        }
        val recap = host().controller(type) as RecapController
        if (!recap.isAttached()) {
            (recap as RecapFragment).attach(null)
        }
        return recap
    }

    override fun resume3d() {
        set3dState(false)
    }

    private fun set3dState(isPaused: Boolean) {
        // The 3D state is left untouched in camera mode when ARCore is reported available.
        if ((Controllers.configurator() as ConfiguratorController).state.mode.useCamera() &&
            LocalStorage.getBoolean(requireContext(), "IS_AR_CORE_AVAILABLE")
        ) {
            return
        }
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_visualization_3d)
        if (fragment != null) {
            // The work runs on the computation scheduler, and its disposable is kept under the
            // "3DState" key with the fragment's other disposables.
            val disposable = Completable.fromRunnable { }
                .subscribeOn(Schedulers.computation())
                .subscribe()
            disposables().add("3DState", disposable)
        }
    }

    override fun setCaptureButtonEnabled(enabled: Boolean) {
        withChildFragmentManager { }
    }

    override fun showCatalog(configWithCollection: Configuration?, category: Category?) {
        withChildFragmentManager { fm ->
            val configurationItem = configWithCollection?.let { CatalogItem.forConfiguration(it) }
            val fragment = MultiCatalogFragment.newInstance(
                FragmentController.Type.MULTI_CATALOG_IN_VISUALIZATION,
                CatalogItem.root(context),
                configurationItem,
                if (Session.userContext().hasFavorites()) CatalogItem.favorites() else null
            )
            // The fragment is added synchronously under the shared tag. A hide call is expected
            // before the next show, so that the tag finds a single fragment.
            catalogTransaction(fm, false, isForcedFullscreenCatalog)
                .add(R.id.visualization_toolbox_right_container, fragment, "MultiCatalogFragmentTag")
                .commitNow()
        }
    }

    override fun showConfiguration(configuration: Configuration, target: ConfigurationToolboxTarget) {
        withChildFragmentManager { }
    }

    override fun showDatasheet(configuration: Configuration) {
        withChildFragmentManager { fm ->
            val furniture = configuration.furniture()
            val fragment = MultiCatalogFragment.newInstance(
                FragmentController.Type.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION,
                CatalogItem.forFurniture(furniture, null)
            )
            catalogTransaction(fm, false, isForcedFullscreenCatalog)
                .add(R.id.visualization_toolbox_right_container, fragment, "MultiCatalogFragmentTag")
                .commitNow()
        }
    }

    override fun showEffectResult(effectResult: File) {
        withChildFragmentManager { }
    }

    override fun showPoii(poii: PointOfInformation) {
        withChildFragmentManager {
            popUpManager().show(this@VisualizationMainFragment, PoiPopUpItem(poii), AnimationType.ANIMATE)
        }
    }

    override fun showProjectCreationDialog() {
        // This fragment is the validation listener, so a confirmed dialog leads to
        // onCreationInfoValidated and project creation.
        withActivityFragmentManager(true) { fm ->
            val dialog = ProjectCreationDialog.newInstance(
                requireContext(),
                (Controllers.configurator() as ConfiguratorController).state.projectState.project
            )
            dialog.setValidationListener(this@VisualizationMainFragment)
            dialog.show(fm, "VisualizationProjectCreation")
        }
    }

    override fun showProjectMenu() {
        withChildFragmentManager { }
    }

    override fun showRecap(recapStyle: ConfiguratorUIListener.RecapStyle) {
        withChildFragmentManager { }
    }

    override fun showReplacementCatalog(toReplace: Configuration) {
        withChildFragmentManager { fm ->
            val fragment = MultiCatalogFragment.newInstance(
                FragmentController.Type.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION,
                selectedItem = CatalogItem.forReplacement(toReplace)
            )
            catalogTransaction(fm, false, isForcedFullscreenCatalog)
                .add(R.id.visualization_toolbox_right_container, fragment, "MultiCatalogFragmentTag")
                .commitNow()
        }
    }

    override fun showRalralixTools() {
        withActivityFragmentManager { fm ->
            val baseActivity = this@VisualizationMainFragment.activity as BaseActivity
            val fragment = RalralixFragment.newInstance()
            // The overlay is emptied first, so the screenshot tools are its only content.
            baseActivity.overlayContainer().removeAllViews()
            fm.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .add(baseActivity.overlayContainer().id, fragment, "RalralixFragmentTag")
                .commitNow()
            ViewAnimator.animate(baseActivity.overlayContainer(), ViewAnimation.ALPHA_IN).start()
        }
    }

    override fun showSettings() {
        withChildFragmentManager { }
    }

    override fun showShadeCategoryChooser(categoryChooser: ConfigurationViewCategoryChooser) {
        withChildFragmentManager { }
    }

    override fun showWhitePageCamera() {
        withChildFragmentManager { }
    }

    override fun takeScreenshot(isProjectScreenshot: Boolean) {}

    private fun toggleVisualizationHelp() {
        withView { }
    }

    override fun updateAlbum() {
        withChildFragmentManager { }
    }

    override fun updateBookmarkButton() {
        withView { }
    }

    override fun updateConfigRelatedButtons() {
        withView { }
    }

    override fun updateMultiselectionStatus() {
        withView { }
    }

    override fun updatePriceToggle() {
        withView { }
    }

    override fun updateProjectRelatedButtons() {
        withView { }
    }

    internal fun updateToolbarVisibility() {
        withView {
            val noToolbox = (Controllers.configurator() as ConfiguratorController).toolbox.currentType ==
                    ConfigurationToolbox.Type.NO_TOOLBOX
            // The toolbar stays hidden while the screenshot view is open. Otherwise it is visible
            // only when no toolbox is shown.
            val visible = if (mScreenshotManager.isOpen) false else noToolbox
            host().setToolbarVisible(visible)
        }
    }

    override fun updateTopView(
        bannerState: ConfiguratorUIListener.TopBannerState,
        bannerContentChanged: Boolean,
        bannerData: TopBannerRecap?
    ) {
        withView {
            topBanner().update(bannerRecapAdapter!!, bannerState, bannerContentChanged, bannerData)
        }
    }

    override fun userContextChanged() {
        withViewOnUiThread {
            val activity = requireActivity()
            val userContext = (Controllers.configurator() as ConfiguratorController).state.userContext
            // The activity, user context and ARCore flag are read now. The posted call runs on a
            // later pass of the main loop and receives the values captured here.
            val isArCoreAvailable = LocalStorage.getBoolean(context, "IS_AR_CORE_AVAILABLE")
            root.post { onUserContextChanged(userContext, activity, isArCoreAvailable) }
        }
    }

    override fun userTutorialChanged() {
        withViewOnUiThread {
            val tutorialState = (Controllers.configurator() as ConfiguratorController).state.tutorialState
            when (tutorialState) {
                // After the first load, the touch interceptor is shown and the configurator help
                // is marked as displayed. Every other state hides the interceptor.
                ConfiguratorContext.TutorialState.FIRST_LOAD_FINISHED -> {
                    touchInterceptView.visibility = View.VISIBLE
                    HelpDisplayTracker.markDisplayed(context, "CONFIGURATOR_SCREEN_ID")
                }
                else -> touchInterceptView.visibility = View.GONE
            }
            when (tutorialState) {
                // A null current step starts the step-by-step help from its beginning. Any other
                // state removes the help.
                ConfiguratorContext.TutorialState.FIRST_LOAD_FINISHED -> displayNextHelpStep(null)
                else -> displayHelpStep(null)
            }
        }
    }

    /**
     * isOpen drives toolbar visibility and decides whether close consumes the event.
     */
    inner class ScreenshotManager {
        var isOpen = false

        fun delete() {
            val screenshot = (Controllers.configurator() as ConfiguratorController).screenshots.lastScreenshot()
            // With no last screenshot, nothing is deleted but the view update still runs.
            if (screenshot != null) {
                screenshot.delete()
                // The file is removed first, then the media store row whose _data path matches.
                // This keeps the gallery from listing a deleted image.
                context!!.contentResolver
                    .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", arrayOf(screenshot.path))
            }
            withViewOrElse({ }, { })
        }

        /**
         * Returns true only when the screenshot view was open. This lets callers consume back and
         * close events.
         */
        fun close(): Boolean {
            if (isOpen) {
                withViewOrElse({ }, { })
                return true
            }
            return false
        }

        /**
         * Shares the last screenshot through a chooser. With no screenshot, the screenshot view is
         * closed instead.
         */
        fun share() {
            val screenshot = (Controllers.configurator() as ConfiguratorController).screenshots.lastScreenshot()
            if (screenshot != null) {
                Analytics.track(AnalyticsEvent.Type.SHARE_SCREENSHOT)
                val intent = Intent()
                intent.action = "android.intent.action.SEND"
                intent.flags = 1
                intent.putExtra("android.intent.extra.STREAM", TalrerelFileProvider.uriFor(activity!!, screenshot))
                val email = zzdh.a(this@VisualizationMainFragment, R.string.screenshot_default_email)
                // The email and subject extras are added only when their strings are not blank, so
                // blank resources add no empty fields.
                if (!email.isBlank()) {
                    intent.putExtra("android.intent.extra.EMAIL", arrayOf(email))
                }
                val subject = zzdh.a(this@VisualizationMainFragment, R.string.screenshot_mail_subject)
                if (!subject.isBlank()) {
                    intent.putExtra("android.intent.extra.SUBJECT", subject)
                }
                // A generic image type lets any image-capable app appear in the chooser.
                intent.type = "image/*"
                startActivity(
                    Intent.createChooser(intent, zzdh.a(this@VisualizationMainFragment, R.string.share))
                )
            } else {
                close()
            }
        }
    }
}
