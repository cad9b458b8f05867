/*
 * Switches the home screen between the pager and a default background image, acting only when the
 * requested state differs from the current one.
 */
package home.fragment.buttons

import android.view.View
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.activities.fragments.home.PhotoRequestListener
import com.talrerel.osmose.android.burov.R

class BackgroundVisibilityAction(private val visible: Boolean) : (HomeFragmentViews) -> Unit {

	override fun invoke(views: HomeFragmentViews) {
		val visibility = views.defaultBackground.visibility
		// Runs only on a change: visible=true while the background is GONE, or visible=false while
		// it is not GONE; otherwise nothing is reset or reloaded.
		if (visible == (visibility == View.GONE)) {
			views.pager.visibility = if (visible) View.GONE else View.VISIBLE
			views.defaultBackground.visibility = if (visible) View.VISIBLE else View.GONE

			if (visible) {
				views.defaultBackground.setBackgroundResource(R.color.background)

				Glide.with(views.defaultBackground.context).load(R.drawable.default_background_home).listener(PhotoRequestListener(views.defaultBackground)).apply(HomeFragmentViews.GLIDE_OPTIONS).into(views.defaultBackground)
			}
		}
	}

}
