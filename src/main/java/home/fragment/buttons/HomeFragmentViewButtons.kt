/*
 * Holds the home screen views for two button-opened panels and a dim overlay, looked up lazily,
 * and tracks which panel is open. The show and hide methods slide a panel in or out through
 * ViewAnimator and flip its button's arrow icon. The show methods leave currentNavigationState
 * untouched, so callers must set it themselves. hidePrimaryAndSecondaryViews reads that state to
 * close the open panel, fade out the dim and reset to DEFAULT_STATE.
 */
package home.fragment.buttons

import android.os.Bundle
import android.view.View
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.AnimationStyle
import app.sender.AnimationType
import app.sender.ViewAnimator
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelButton
import kotlin.math.max

class HomeFragmentViewButtons(root: View) : FragmentViewContent(root) {

	val dim: View by lazy { findView(R.id.fragment_home_dim) }
	/**
	 * Parent of the primary button, so resolving it first triggers the primaryButton lookup.
	 */
	val container: View by lazy { primaryButton.parent as View }

	val primaryView: View by lazy { findView(R.id.fragment_home_primary_container) }
	val primaryButton: TalrerelButton by lazy { findView(R.id.fragment_home_primary_button) as TalrerelButton }
	val secondaryView: View by lazy { findView(R.id.fragment_home_secondary_container) }
	val secondaryButton: TalrerelButton by lazy { findView(R.id.fragment_home_secondary_button) as TalrerelButton }

	/**
	 * Which panel is open; in this class only bindViews and hidePrimaryAndSecondaryViews write it.
	 */
	var currentNavigationState: HomeFragmentState = HomeFragmentState.DEFAULT_STATE

	override fun bindViews(savedState: Bundle?) {
		// Restores the state stored in the saved Bundle; with no Bundle it starts at
		// DEFAULT_STATE.
		currentNavigationState = savedState?.let { it.getSerializable("HOME_FRAGMENT_NAVIGATION_STATE_TAG") as HomeFragmentState } ?: HomeFragmentState.DEFAULT_STATE
	}

	fun hidePrimaryView(animType: AnimationType) {
		ViewAnimator.of(primaryView, AnimationStyle.TO_THE_BOTTOM).apply { type = animType }.start()
		primaryButton.setDrawableLeft(0, 0, R.drawable.ic_action_arrow_top, 0)
	}

	fun hideSecondaryView(animType: AnimationType) {
		ViewAnimator.of(secondaryView, AnimationStyle.TO_THE_BOTTOM).apply { type = animType }.start()
		secondaryButton.setDrawableLeft(R.drawable.ic_action_arrow_top, 0, 0, 0)
	}

	fun showPrimaryView(animType: AnimationType) {
		ViewAnimator.of(primaryView, AnimationStyle.FROM_SIDE_VERTICAL).apply { type = animType }.start()
		primaryButton.setDrawableLeft(0, 0, R.drawable.ic_action_arrow_bottom, 0)
	}

	fun showSecondaryView(animType: AnimationType) {
		ViewAnimator.of(secondaryView, AnimationStyle.FROM_SIDE_VERTICAL).apply { type = animType }.start()
		secondaryButton.setDrawableLeft(R.drawable.ic_action_arrow_bottom, 0, 0, 0)
	}

	fun height(): Int {
		// Taller of the two buttons: heights of 48 and 56 give 56.
		return max(primaryButton.height, secondaryButton.height)
	}

	/**
	 * Returns true if a panel was open and has been closed, and false when already in
	 * DEFAULT_STATE, so callers can tell whether anything was dismissed.
	 */
	fun hidePrimaryAndSecondaryViews(animType: AnimationType): Boolean {
		when (currentNavigationState) {
			HomeFragmentState.DISPLAY_SECONDARY -> {
				hideSecondaryView(animType)
				// The dim always fades out with animation, whatever animType the panel uses.
				setDimVisibility(false, AnimationType.ANIMATE)
				currentNavigationState = HomeFragmentState.DEFAULT_STATE
				return true
			}

			HomeFragmentState.DISPLAY_PRIMARY -> {
				hidePrimaryView(animType)
				setDimVisibility(false, AnimationType.ANIMATE)
				currentNavigationState = HomeFragmentState.DEFAULT_STATE
				return true
			}

			else -> {
				return false
			}
		}
	}

	fun setDimVisibility(visible: Boolean, animType: AnimationType) {
		if (visible) {
			ViewAnimator.of(dim, AnimationStyle.ALPHA_IN).apply { type = animType }.start()
		} else {
			ViewAnimator.of(dim, AnimationStyle.ALPHA_OUT).apply { type = animType }.start()
		}

	}

	enum class HomeFragmentState {
		/** Neither the primary nor the secondary view is displayed. Also used when there is no saved state. */
		DEFAULT_STATE,

		DISPLAY_PRIMARY,

		DISPLAY_SECONDARY
	}

}
