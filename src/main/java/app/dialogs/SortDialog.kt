/*
 * Shows a single-choice list of sort options and reports the confirmed option to a
 * SortingListener. newInstance packs the items, the title, the positive label and the index of the
 * current choice into the arguments. configureDialog reads them back to build the list, and each
 * tap stores the tapped string in selectedItem. onPositiveButtonClicked then hands that string to
 * the listener set with setSortingListener.
 */
package app.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.listeners.dialogs.SortingListener
import java.io.Serializable

class SortDialog : BaseDialog() {

    private var sortingListener: SortingListener? = null
    /**
     * Stays null until a row is tapped, so confirming without tapping a row sends nothing to the
     * listener.
     */
    private var selectedItem: String? = null

    override fun clearListeners() {
        super.clearListeners()
        sortingListener = null
    }

    override fun onPositiveButtonClicked(): Boolean {
        sortingListener?.let {
            selectedItem?.let { selection ->
                it.onSortingSelected(selection)
            }
        }

        return true
    }

    override fun configureDialog(builder: AlertDialog.Builder) {
        @Suppress("UNCHECKED_CAST")
        val items =
                arguments!!.getSerializable(SORT_ITEMS_KEY) as ArrayList<String>
        // If the current choice was not in the list, indexOf stored -1, which leaves no row
        // checked.
        val selectedItemPosition = arguments!!.getInt(SELECTED_ITEM_KEY, 0)

        builder.setSingleChoiceItems(items.toTypedArray(), selectedItemPosition
        ) { _, which ->
            selectedItem = items[which]
        }
    }

    companion object {
        private const val SORT_ITEMS_KEY = "SORT_ITEMS_KEY"
        private const val SELECTED_ITEM_KEY = "SELECTED_ITEM_KEY"

        fun newInstance(dialogKey: Serializable, title: String, positiveString: String,
                        sortingItems: ArrayList<String>, selectedItem: String): SortDialog {
            val dialog = SortDialog()

            val args = Bundle()
            args.putSerializable("DialogKey", dialogKey)
            args.putBoolean("DestructiveModeKey", false)
            args.putString("TitleKey", title)
            args.putString("PositiveTextKey", positiveString)
            args.putSerializable(SORT_ITEMS_KEY, sortingItems)
            args.putInt(SELECTED_ITEM_KEY, sortingItems.indexOf(selectedItem))

            dialog.arguments = args

            return dialog
        }
    }

    fun setSortingListener(onSortingListener: SortingListener) {
        sortingListener = onSortingListener
    }
}
