/*
 * Closes any open button panel with animation and fades out the dim.
 */
package home.fragment.buttons

import app.sender.AnimationType

object AnimateAction : (HomeFragmentViews) -> Unit {

	override fun invoke(views: HomeFragmentViews) {
		views.buttons.hidePrimaryAndSecondaryViews(AnimationType.ANIMATE)
	}

}
