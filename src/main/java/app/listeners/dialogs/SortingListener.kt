package app.listeners.dialogs

/**
 * Told which sorting the user picked in a [app.dialogs.SortDialog].
 */
interface SortingListener {
    /** The user confirmed [sorting], one of the dialog's choices. */
    fun onSortingSelected(sorting: String)
}
