package app.visualization

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.controller.app.Controllers
import app.sender.AnimationType
import com.talrerel.osmose.android.util.AnimationStyle
import app.sender.ViewAnimator
import app.sender.ViewHelper
import com.talrerel.osmose.android.util.views.FragmentViewContent

/**
 * [FragmentViewContent] for the configurator title and the configurator close button. The visibilities are
 * stored in the [closeButtonVisibility], [titleVisibility] and [rootVisibility] fields.
 *
 * @param root        root view, see [FragmentViewContent.root]
 * @param closeAction close action to call on close button
 */
class VisualizationToolTitleView(
        root: View,
        private val closeAction: () -> Unit = DefaultCloseAction.instance) : FragmentViewContent(root) {

    private val closeButtonLazy: TalrerelImageView by lazy {
        findView(R.id.fragment_configurator_close_title_button) as TalrerelImageView
    }

    private val titleLazy: TalrerelTextView by lazy {
        findView(R.id.fragment_configurator_close_title_text) as TalrerelTextView
    }

    private var closeButtonVisibility: Boolean = false
    private var titleVisibility: Boolean = false
    private var rootVisibility: Boolean = false
    private var lastTitleText: String? = null

    override fun bindViews(savedState: Bundle?) {
        val catalogBigTitle = resources.getBoolean(R.bool.configurator_catalog_big_title)
        titleLazy.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelOffset(
                if (catalogBigTitle) R.dimen.text_big else R.dimen.text_medium).toFloat())

        // Snapshot of the text from the layout, so a first setTitleText with the same text does
        // not set it again.
        lastTitleText = if (titleLazy.text == null) null else titleLazy.text.toString()

        closeButtonLazy.setOnClickListener { closeAction() }
    }

    /**
     * If [isAnyVisible] changed since the last update, set [root] [View.VISIBLE], else [View.GONE]. Animate if
     * `animate`.
     *
     * @param animate `true` will animate
     */
    fun updateRootVisibility(animate: Boolean) {
        val visible = isAnyVisible
        // Root only changes when the combined visibility flips; hiding the title while the close
        // button stays visible leaves root as is.
        if (visible != rootVisibility) {
            if (animate) {
                ViewAnimator.of(root,
                        if (visible) AnimationStyle.EXPAND_HEIGHT else AnimationStyle.COLLAPSE_HEIGHT).start()
            } else {
                root.visibility = if (visible) View.VISIBLE else View.GONE
            }
            // Recorded right away, even while animating, so repeated calls with the same state
            // start no new animation.
            rootVisibility = visible
        }// Update when visibility changes
    }

    /**
     * @return [closeButtonVisibility] or [titleVisibility]
     */
    private val isAnyVisible: Boolean get() {
        return closeButtonVisibility || titleVisibility
    }

    /**
     * Animate the close button if `visible` changes.
     *
     * @param visible     `boolean` to set the close button visibility
     * @param animate
     */
    fun setRootVisible(visible: Boolean, animate: Boolean) {
        // Calls with an unchanged visibility do nothing.
        if (closeButtonVisibility != visible) {
            closeButtonVisibility = visible
            val animator = ViewAnimator.of(closeButtonLazy, if (visible)
                AnimationStyle.ALPHA_IN
            else
                AnimationStyle.ALPHA_OUT)

            // Must run before updateRootVisibility, because contentAnimType compares isAnyVisible
            // with the rootVisibility not yet updated.
            animator.type = contentAnimType(animate)
            animator.start()
            updateRootVisibility(animate)
        }// Do nothing
    }

    /**
     * Set the [titleLazy] and show the view if `txtTitle != null`. If the title keeps the same
     * visibility but has a different text, the text is set with [ViewHelper.setText]. Else if it is `null`
     * hide.
     *
     * @param txtTitle
     * @param animate
     */
    fun setTitleText(txtTitle: String?, animate: Boolean) {
        val titleVisible = txtTitle != null
        if (this.titleVisibility != titleVisible) {
            // Text is set before the fade, so a shown title fades in with its new text; hiding
            // keeps the old text while it fades out.
            if (titleVisible) titleLazy.text = txtTitle
            this.titleVisibility = titleVisible

            val animator = ViewAnimator.of(titleLazy, if (titleVisible)
                AnimationStyle.ALPHA_IN
            else
                AnimationStyle.ALPHA_OUT)

            animator.type = contentAnimType(animate)
            animator.start()
            updateRootVisibility(animate)
        }// Update when visibility changes
        else if (titleVisible && lastTitleText != txtTitle) {
            ViewHelper.setText(titleLazy, txtTitle)
        }
        // Set new title if required
        this.lastTitleText = txtTitle
    }

    /**
     * Animate only if the visibility of the content did not change since the last root update, or if nothing
     * is visible anymore.
     */
    private fun contentAnimType(animate: Boolean): AnimationType {
        val someViewChanged = isAnyVisible != rootVisibility
        // Example: close button shown, root shown, title appears; isAnyVisible still equals
        // rootVisibility, so the title fades in. If nothing was shown, root flips and expands
        // while the title appears instantly. Hiding the last visible view still animates.
        return if (animate && (!someViewChanged || !isAnyVisible))
            AnimationType.ANIMATE
        else
            AnimationType.INSTANT
    }

    val closeButton: TalrerelImageView
        get() = closeButtonLazy

    fun getTitle(): TalrerelTextView {
        return titleLazy
    }

    private class DefaultCloseAction private constructor() : () -> Unit {

        /** Closes the configurator's toolbox open. */
        override fun invoke() {
            Controllers.configurator().toolbox.close()
        }

        companion object {
            val instance = DefaultCloseAction()
        }
    }
}
