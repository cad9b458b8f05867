package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.visualization.ButtonAnimationCallback
import app.visualization.InstantAnimationCallback
import app.visualization.TouchInterceptHideRunnable
import app.shared.configurator.android.activities.fragments.visualization.Visualization3DFragment
import app.visualization.VisualizationMainFragmentView
import app.configurator.menu.ButtonsManager
import app.sender.AnimationType
import app.shared.configurator.android.animation.FadeAnimation
import app.shared.configurator.android.settings.screen.SettingsScreen
import app.shared.configurator.core.runtime.model.state.AppState
import app.configurator.toolbox.target.ConfigurationToolboxTarget
import app.shared.configurator.core.runtime.recap.RecapStyle
import app.shared.configurator.core.runtime.store.StateStore
import com.talrerel.osmose.android.activities.fragments.SettingsFragment
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import java.io.File

class VisualizationMainFragment : Fragment() {
  /**
   * Does nothing when no fragment holds the tag. The tag must match the one ShowPartChooserAction
   * uses.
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
            // commitNow applies the removal before returning, so a later findFragmentByTag in the
            // same pass no longer finds it.
            v.createTransaction(fragmentManager, allowStateLoss = false, submit = false)
                .remove(it)
                .commitNow()
          }
    }
  }

  object RemoveSettingsAction : (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(
      objects: VisualizationMainFragmentView,
      fragmentManager: FragmentManager
    ) {
      fragmentManager
          .findFragmentByTag(SETTINGS_FRAGMENT_TAG)
          ?.let {
            objects.createTransaction(fragmentManager, allowStateLoss = false, submit = false)
                .remove(it)
                .commitNow()
          }
    }

    /**
     * Must equal the tag in AddSettingsAction, or this removal will not find the settings
     * fragment.
     */
    private const val SETTINGS_FRAGMENT_TAG = "SettingsFragmentTag"
  }

  object AddSettingsAction : (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(
      objects: VisualizationMainFragmentView,
      fragmentManager: FragmentManager
    ) {
      val settingsFragment = SettingsFragment.newInstance(
          SettingsScreen.Origin.SETTINGS_IN_VISUALIZATION,
          null
      )
      // add, not replace, so running this twice stacks two settings fragments under the same tag.
      objects.createTransaction(fragmentManager, allowStateLoss = false, submit = false)
          .add(R.id.visualization_toolbox_right_container, settingsFragment, SETTINGS_FRAGMENT_TAG)
          .commitNow()
    }

    private const val SETTINGS_FRAGMENT_TAG = "SettingsFragmentTag"
  }

  class AddShadeChooserAction(private val chooser: ConfigurationViewCategoryChooser) :
      (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(
      view: VisualizationMainFragmentView,
      fragmentManager: FragmentManager
    ) {
      val fragment: Fragment = ToolShadeCategoryChooser.newInstance(chooser)
      view.createTransaction(fragmentManager, allowStateLoss = false, submit = false)
          .add(R.id.visualization_toolbox_right_container, fragment, TOOL_SHADE_CATEGORY_CHOOSER_FRAGMENT_TAG)
          .commitNow()
    }

    companion object {
      /**
       * Must equal the tag in RemoveShadeChooserAction.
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
            objects.createTransaction(fragmentManager, allowStateLoss = false, submit = false)
                .remove(it)
                .commitNow()
          }
    }

    private const val TOOL_SHADE_CATEGORY_CHOOSER_FRAGMENT_TAG = "tool_shade_category_chooser_fragment_tag"
  }

  object AddProjectMenuAction : (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(
      objects: VisualizationMainFragmentView,
      fragmentManager: FragmentManager
    ) {
      val fragment: Fragment = ToolProjectMenu.newInstance()
      // Unlike the chooser and settings actions, this passes allowStateLoss = true.
      objects.createTransaction(fragmentManager, allowStateLoss = true, submit = false)
          .add(R.id.visualization_toolbox_left_container, fragment, TOOL_PROJECT_MENU_FRAGMENT_TAG)
          .commitNow()
    }

    /**
     * Must equal the tag in RemoveProjectMenuAction.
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
            objects.createTransaction(fragmentManager, allowStateLoss = true, submit = false)
                .remove(it)
                .commitNow()
          }
    }

    private const val TOOL_PROJECT_MENU_FRAGMENT_TAG = "tool_project_menu_fragment_tag"
  }

  object RemoveAddToCartAction : (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(
      objects: VisualizationMainFragmentView,
      fragmentManager: FragmentManager
    ) {
      fragmentManager
          .findFragmentByTag(TOOL_ADDTOCART_FRAGMENT_TAG)
          ?.let {
            objects.createTransaction(fragmentManager, allowStateLoss = true, submit = false)
                .remove(it)
                .commitNow()
          }
    }

    /**
     * Shared with AddRecapAction, so this removes the recap that action adds.
     */
    private const val TOOL_ADDTOCART_FRAGMENT_TAG = "tooladdtocart_fragment_tag"
  }

  class AddRecapAction(private val recapStyle: RecapStyle.Style) :
      (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(
      objects: VisualizationMainFragmentView,
      fragmentManager: FragmentManager
    ) {
      val recap: ToolRecap = ToolRecap.newInstance(VisualizationMainFragmentView.recapArgumentFor(recapStyle))
      objects.createTransaction(fragmentManager, allowStateLoss = true, submit = false)
          .add(R.id.visualization_toolbox_left_container, recap, TOOL_ADDTOCART_FRAGMENT_TAG)
          .commitNow()
    }

    companion object {
      /**
       * Must stay equal to the tag in RemoveAddToCartAction.
       */
      private const val TOOL_ADDTOCART_FRAGMENT_TAG = "tooladdtocart_fragment_tag"
    }
  }

  object RemoveCameraAction : (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(
      objects: VisualizationMainFragmentView,
      fragmentManager: FragmentManager
    ) {
      fragmentManager
          .findFragmentByTag(CAMERA_FRAGMENT_TAG)
          ?.let { fragmentManager.beginTransaction().remove(it).commitNow() }
    }

    private const val CAMERA_FRAGMENT_TAG = "camera_fragment_tag"
  }

  class ShowPartChooserAction(private val target: ConfigurationToolboxTarget) :
      (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(view: VisualizationMainFragmentView, fragmentManager: FragmentManager) {
      // With keepSameView, an existing chooser is reused instead of being recreated. The cast
      // throws if the tag holds a fragment of another type.
      val fromChooserFragment: Chooser_Container? =
          (if (target.keepSameView) {
            fragmentManager.findFragmentByTag("PartChooserFragmentTag")
          } else {
            null
          }) as Chooser_Container?
      if (null != fromChooserFragment) {
        fromChooserFragment.applyTarget(target)
      } else {
        val chooserFragment: Chooser_Container = Chooser_Container.newInstance(target)
        // replace clears everything in the right container, including settings or a shade chooser,
        // before adding the chooser.
        view.createTransaction(fragmentManager, allowStateLoss = false, submit = false)
            .replace(
                R.id.visualization_toolbox_right_container,
                chooserFragment,
                "PartChooserFragmentTag"
            )
            .commitNow()
      }
    }
  }

  class SetSelectedFileAction(private val file: File) : (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(view: VisualizationMainFragmentView, fragmentManager: FragmentManager) {
      view.displayEffectResult(file)
    }
  }

  object ResetSelectedFileAction : (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(view: VisualizationMainFragmentView, fragmentManager: FragmentManager) {
      view.displayEffectResult(null)
    }
  }

  class UpdateCaptureButtonAction(private val enabled: Boolean) :
      (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(view: VisualizationMainFragmentView, fragmentManager: FragmentManager) {
      // Does nothing while the capture button is not present in the view.
      if (view.findButton(ButtonsManager.ButtonType.PROJECT_CREATE_CAPTURE) != null) {
        view.setButtonEnabled(ButtonsManager.ButtonType.PROJECT_CREATE_CAPTURE, enabled)
      }
    }
  }

  object AnimateAction : (VisualizationMainFragmentView, FragmentManager) -> Unit {
    override fun invoke(view: VisualizationMainFragmentView, fragmentManager: FragmentManager) {
      view.animator().animate(AnimationType.ANIMATE)
    }
  }

  /**
   * Marks view initialization as pending with the saved bundle. ResumeVisualizationAction clears
   * both fields once the fragment is resumed.
   */
  class MarkRestoreStateAction constructor(private val fragment: VisualizationMainFragment, private val bundle: Bundle?) :
      () -> Unit {
    override fun invoke() {
      fragment.viewInitializationPending.state = true
      fragment.viewInitializationPending.value = bundle
    }
  }

  object HideButtonsAndTopBar : (VisualizationMainFragmentView) -> Unit {
    override fun invoke(view: VisualizationMainFragmentView) {
      ButtonsManager.animateContainersOut(view.buttonContainers)
      view.topBar.showWithAnimation()
    }
  }

  object ClearPendingCallbacksAction : (VisualizationMainFragmentView) -> Unit {
    override fun invoke(view: VisualizationMainFragmentView) {
      // A null token drops every pending callback and message on this handler.
      view.handler.removeCallbacksAndMessages(null)
    }
  }

  /**
   * Runs the resume setup only while the fragment is resumed. Otherwise it falls back to
   * defaultBehavior.
   */
  class ResumeVisualizationAction(private val fragment: VisualizationMainFragment, private val animType: AnimationType) :
      (VisualizationMainFragmentView, () -> Unit) -> Unit {
    override fun invoke(
      view: VisualizationMainFragmentView,
      defaultBehavior: () -> Unit
    ) {
      if (fragment.isResumed) {
        fragment.viewInitializationPending
            .apply {
              state = false
              value = null
            }
        (StateStore.instance.get() as AppState).arSettings.value =
            (StateStore.instance.get() as AppState).arSettings.defaultValue
        val activity = fragment.requireActivity()
        val mode3d: Mode3d = (StateStore.instance.get() as AppState).mode3dState.mode3d
        view.buttonsManager.setButtons(
            view.buttonContainers,
            animType,
            ButtonAnimationCallback(
                view
            )
        )
        view.topBar.apply {
          // The top bar is refreshed and animated only when the 3D mode actually changed, so
          // resuming in the same mode replays no animation.
          if (current3dMode != mode3d) {
            current3dMode = mode3d
            updateTextColors()
            showWithAnimation()
          }
        }
        (StateStore.instance.get() as AppState).arSettings.value = mode3d === Mode3d.MASK_EDITOR
        view.centerview.display(activity, VisualizationMainFragmentView.CenterViewContent.EMPTY)
        // ERASER and WHITEPAGE_CAMERA fade the occultation view in. Every other mode fades it out.
        val animationType: FadeAnimation =
            when (mode3d) {
              Mode3d.ERASER, Mode3d.WHITEPAGE_CAMERA ->
                FadeAnimation.ALPHA_IN
              else -> FadeAnimation.ALPHA_OUT
            }
        // Posted, so it runs on the view's message queue after the current pass rather than
        // immediately.
        view.occultationView.post(TouchInterceptHideRunnable(view, animationType))
        // The recap is hidden without animation, and the pending screenshot flag is cleared before
        // the UI refresh.
        fragment.mScreenshotManager.apply {
          fragment.hideRecap2(InstantAnimationCallback)
          isScreenshotPending = false
          fragment.updateUi()
        }
        fragment.updateUi()
      } else {
        defaultBehavior()
      }
    }
  }

  /** @param fragment must be a [Visualization3DFragment]
   */
  class FragmentPauseResumeTask(private val fragment: Fragment?, private val pause: Boolean) : Runnable {
    override fun run() {
      // The cast throws when fragment is null or not a Visualization3DFragment. Nothing happens
      // until the fragment reports ready.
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
