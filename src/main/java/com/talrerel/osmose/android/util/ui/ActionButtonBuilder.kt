package com.talrerel.osmose.android.util.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.talrerel.osmose.android.burov.R

/** Makes the action buttons of a datasheet: an icon over a label, one column of a row. */
object ActionButtonBuilder {

    /**
     * A button labelled [label] with the icon [iconRes], made in [parent] (which the caller adds
     * it to), that runs [onClick] when tapped; when [bookmark], its icon shows a bookmark state.
     */
    @JvmStatic
    @JvmOverloads
    fun build(
        inflater: LayoutInflater,
        parent: ViewGroup,
        label: String,
        iconRes: Int,
        onClick: () -> Unit,
        bookmark: Boolean = false,
    ): ActionButton {
        val root = inflater.inflate(R.layout.item_action_button, parent, false)
        val button = ActionButton(root, bookmark)
        button.icon!!.setImageResource(iconRes)
        root.findViewById<TextView>(R.id.item_action_button_label).text = label
        root.setOnClickListener { onClick() }
        return button
    }

    /** An action button: its [root] view, its [icon], and its [bookmarkButton] when it has one. */
    class ActionButton(
        /** The button's view. */
        val root: View,
        bookmark: Boolean,
    ) {
        /** The button's icon. */
        val icon: ImageView? = root.findViewById(R.id.item_action_button_icon)

        /** The bookmark state of a bookmark button, null for the others. */
        val bookmarkButton: BookmarkButton? = if (bookmark) BookmarkButton(icon!!) else null
    }

    /** The icon of a bookmark button, selected while the product is bookmarked. */
    class BookmarkButton(private val icon: ImageView) {
        /** Shows whether the product is bookmarked. */
        fun setBookmarked(bookmarked: Boolean) {
            icon.isSelected = bookmarked
        }
    }
}
