package app.visualization

import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.util.AnimationStyle
import app.sender.ViewAnimator

/**
 * Runnable that fades out [root] with [ViewAnimator] and then clears [imageView].
 */
class ViewHideRunnable(
        /**
         * [ViewGroup] to hide.
         */
        private val root: ViewGroup,
        /**
         * [View] to clear.
         */
        private val imageView: View
) : Runnable {
    override fun run() {
        // The fade on root is started first; imageView is then cleared through its own context.
        ViewAnimator.of(root, AnimationStyle.ALPHA_OUT).start()
        Glide.with(imageView.context).clear(imageView)
    }
}
