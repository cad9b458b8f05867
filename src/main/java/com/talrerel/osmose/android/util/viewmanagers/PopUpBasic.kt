package com.talrerel.osmose.android.util.viewmanagers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.sender.AnimationType
import app.sender.ViewAnimator
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.AnimationStyle
import com.talrerel.osmose.android.util.views.FragmentViewContent

/**
 * A pop-up shown in [container] (over the 3D view): an item's title and text, with a close
 * button, whose tap goes to its [PopupEventListener]. [name] tells pop-ups apart in the saved
 * state.
 */
class PopUpBasic(private val container: View, private val name: String) : FragmentViewContent(container) {

    /** Whether a tap outside the pop-up closes it. */
    var cancelable = true

    private var listener: PopupEventListener? = null
    private var item: PopUpItem? = null

    /** Binds the pop-up; it starts hidden. */
    override fun bindViews(savedState: Bundle?) {
        container.visibility = View.GONE
        container.setOnClickListener { if (cancelable) close() }
    }

    override fun free() {
        listener = null
        item = null
    }

    /** Shows [item] in the pop-up, telling [listener] of its buttons' taps. */
    fun show(listener: PopupEventListener, item: PopUpItem, animationType: AnimationType) {
        this.listener = listener
        this.item = item
        val group = container as ViewGroup
        group.removeAllViews()
        val view = LayoutInflater.from(container.context).inflate(R.layout.item_popup_basic, group, false)
        view.findViewById<TextView>(R.id.item_popup_title).text = item.title
        view.findViewById<TextView>(R.id.item_popup_text).text = item.text
        view.findViewById<View>(R.id.item_popup_close).setOnClickListener { close() }
        group.addView(view)
        ViewAnimator.of(container, AnimationStyle.ALPHA_IN).apply { type = animationType }.start()
    }

    /** Hides the pop-up and tells its listener. */
    fun close() {
        ViewAnimator.of(container, AnimationStyle.ALPHA_OUT).start()
        listener?.onCloseClicked()
    }

    /** Told of the pop-up's buttons. */
    interface PopupEventListener {
        /** The pop-up's close button was tapped. */
        fun onCloseClicked()

        /** The info button of [item] was tapped. */
        fun onItemInfoClicked(item: PopUpItem)

        /** The visualize button of [item] was tapped. */
        fun onItemVisualizeClicked(item: PopUpItem)
    }

    /** What a pop-up shows: a [title] and a [text]. */
    open class PopUpItem(val title: String, val text: String)
}
