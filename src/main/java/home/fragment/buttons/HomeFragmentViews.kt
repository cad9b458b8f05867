package home.fragment.buttons

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.views.FragmentViewContent

/**
 * The views of the home screen: the pager of the slides, the picture shown instead when there is
 * no slide, and the buttons with their panels.
 */
class HomeFragmentViews(root: View) : FragmentViewContent(root) {

    /** The buttons, their panels and the dim behind an open panel. */
    val buttons = HomeFragmentViewButtons(root)

    /** The pager of the slides. */
    val pager: ViewPager by lazy { findView(R.id.fragment_home_pager) as ViewPager }

    /** The picture shown instead of the pager when there is no slide. */
    val defaultBackground: ImageView by lazy { findView(R.id.fragment_home_default_background) as ImageView }

    /** Binds the buttons, which take back the panel that was open. */
    override fun bindViews(savedState: Bundle?) {
        buttons.bindViews(savedState)
    }

    companion object {
        /** The default background fills the screen, cropped. */
        @JvmField
        val GLIDE_OPTIONS: RequestOptions = RequestOptions().centerCrop()
    }
}
