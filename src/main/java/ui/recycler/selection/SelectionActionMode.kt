/*
 * Drives item selection for a SelectableAdapter under a fixed SelectionMode, and also acts as the
 * ActionMode.Callback for the contextual bar used by MULTIPLE_SELECTION_ACTION_MODE. Clicks and
 * programmatic requests come in through onItemClicked, setSelectedInternal and selectOnly, which
 * switch the adapter's choice mode and toggle positions. The framework's calls to
 * onCreateActionMode and onDestroyActionMode set and clear actionMode and actionModeState. The
 * action-mode branches act only while that state is OPENED. The bar's title shows the selected
 * count, and the bar is finished once that count drops to zero.
 */
package ui.recycler.selection

import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import ui.recycler.selection.SelectableItem

class SelectionActionMode<I : SelectableItem<*, *>> : ActionMode.Callback {

    /**
     * Lets the host fill the bar's menu, handle its item clicks and react when the bar closes.
     */
    interface ActionModeListener {
        /**
         * Method invoked while a SelectionActionMode menu is showing up.
         * @return true if the menu was successfully shown, false to stop the selection
         */
        fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean

        fun onActionItemSelected(itemId: Int): Boolean

        fun onActionModeDestroyed()
    }

    enum class SelectionMode {
        NONE,
        SINGLE_SELECTION,
        MULTIPLE_SELECTION,
        MULTIPLE_SELECTION_ACTION_MODE
    }

    enum class ActionModeState {
        CLOSED, OPENED
    }

    private val mode: SelectionMode
    private val adapter: SelectableAdapter<I>
    /**
     * OPENED only between a successful onCreateActionMode and onDestroyActionMode; endSelection,
     * onItemClicked and setSelectedInternal check it before touching the bar.
     */
    private var actionModeState: ActionModeState = ActionModeState.CLOSED
    private var actionMode: ActionMode? = null

    private var listener: ActionModeListener? = null

    constructor(adapter: SelectableAdapter<I>, listener: ActionModeListener?, mode: SelectionMode) {
        this.adapter = adapter
        this.mode = mode
        this.listener = listener
    }

    /**
     * Without a listener, onCreateActionMode always succeeds and every action item click is
     * reported as unhandled.
     */
    constructor(adapter: SelectableAdapter<I>, mode: SelectionMode) {
        this.adapter = adapter
        this.mode = mode
    }

    /**
     * Sets the adapter's choice mode before toggling. If nothing is selected yet, the toggle first
     * enables single (1) or multiple (2) choice. If the only selected position is this one, for
     * example {3} when toggling 3, choice mode drops to 0 and then 3 is deselected. Action mode
     * skips this step, and its choice mode is reset only in onDestroyActionMode.
     */
    fun toggleSelectionAt(position: Int) {
        val selectedItemPositions = adapter.selectedPositions()

        if (mode != SelectionMode.MULTIPLE_SELECTION_ACTION_MODE) {
            if (selectedItemPositions.isEmpty()) {
                // Choice modes: 0 none, 1 single, 2 multiple
                when (mode) {
                    SelectionMode.SINGLE_SELECTION -> adapter.setChoiceMode(1)
                    SelectionMode.MULTIPLE_SELECTION, SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> adapter.setChoiceMode(2)
                    // Starting a selection in NONE mode throws instead of selecting.
                    SelectionMode.NONE -> throw IllegalArgumentException("Cannot start selection : no action mode selected")
                    else -> throw IllegalArgumentException("Unsupported action mode : $mode")
                }
            } else if (selectedItemPositions.size == 1 && selectedItemPositions.contains(position)) {
                adapter.setChoiceMode(0)
            }
        }
        adapter.toggleSelection(position)
    }

    fun setItemSelected(item: I, selected: Boolean) {
        val position = adapter.positionOf(item)
        // Toggles only when the state differs, so repeating a request is a no-op; when it does
        // toggle, the row is redrawn.
        if (adapter.isSelected(position) != selected) {
            toggleSelectionAt(position)
            adapter.notifyItemChanged(position)
        }
    }

    fun updateActionTitle() {
        // Shows the count as text, so three selected items show "3"; this does nothing while no
        // bar is held.
        actionMode?.setTitle(adapter.selectedCount().toString())
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = listener?.onActionItemSelected(item.itemId) == true

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        listener?.let {
            // A refusing listener gets any selection cleared, and state stays CLOSED because the
            // return comes before the fields are set.
            if (!it.onCreateActionMode(mode, menu)) {
                clearSelection()
                return false
            }
        }
        actionMode = mode
        actionModeState = ActionModeState.OPENED
        updateActionTitle()
        return true
    }

    /**
     * Returning false tells the framework that nothing in the menu was changed here.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

    /**
     * Called when the bar closes, including after finish() from endSelection or when the count
     * reaches zero; the listener is told first, and then selection and choice mode are reset.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        listener?.onActionModeDestroyed()
        clearSelection()
        adapter.setChoiceMode(0)
        actionModeState = ActionModeState.CLOSED
        actionMode = null
    }

    /**
     * When the client has to exit the activity/fragment in which this selectionActionMode is running,
     * it can use this method to exit/finish the selection, so it removes the selection action bar and echo the close to the listener.
     */
    fun endSelection() {
        when (mode) {
            SelectionMode.MULTIPLE_SELECTION -> {
                clearSelection()
            }
            SelectionMode.SINGLE_SELECTION -> {
                clearSelection()
            }
            SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> {
                // Clears only while the bar is open; finishing it lets onDestroyActionMode do the
                // remaining reset.
                if (actionModeState == ActionModeState.OPENED) {
                    clearSelection()
                    actionMode?.finish()
                }
            }
            SelectionMode.NONE -> clearSelection()
            else -> throw IllegalArgumentException("Unsupported action mode : $mode")
        }
    }

    fun clearSelection(): Boolean {
        // Returns true only if something was selected, so callers can tell whether anything
        // changed.
        if (adapter.selectedCount() > 0) {
            adapter.clearSelection()
            return true
        }
        return false
    }

    /**
     * Selects the given items and deselects all others.
     * If an item given isn't registered in the adapter, its position will be -1 and it won't be selected.
     *
     * @param items items to selectOnly
     * @return whether the selection changed
     */
    fun selectOnly(items: List<I>): Boolean {
         // Toggles the adapter directly, so choice mode and the bar title are not updated here.
         // For example, with previous {1,4} and items at {4,6}, position 1 is deselected and 6
         // selected, rows 1 and 6 are notified once each, and the method returns true.
         val notifier = ArrayList<Int>()
         val previousPositions = adapter.selectedPositions()
         // Positions below zero belong to items the adapter does not hold, and they are dropped.
         val targetPositions = items.map { adapter.positionOf(it) }.filter { it >= 0 }
         previousPositions.toMutableList().apply { removeAll(targetPositions) }.forEach {
             if (adapter.isSelected(it)) {
                 adapter.toggleSelection(it)
                 notifier.add(it)
             }
         }
         targetPositions.forEach {
             if (!adapter.isSelected(it)) {
                 adapter.toggleSelection(it)
                 notifier.add(it)
             }
         }
         for (i in notifier) {
             adapter.notifyItemChanged(i)
         }
        return notifier.isNotEmpty()
    }

    // Return true if the item click has been consumed
    fun onItemClicked(item: I): Boolean {
        // Only an open action mode consumes the click; the other modes update selection and still
        // let normal click handling run.
        return when (mode) {
            SelectionMode.SINGLE_SELECTION -> {
                // Sets the item to selected rather than toggling it, so clicking the selected item
                // again leaves it selected.
                setItemSelected(item, true)
                false
            }
            SelectionMode.MULTIPLE_SELECTION -> {
                toggleSelectionAt(adapter.positionOf(item))
                false
            }
            SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> {
                if (actionModeState == ActionModeState.OPENED) {
                    toggleSelectionAt(adapter.positionOf(item))
                    if (adapter.selectedCount() > 0) {
                        updateActionTitle()
                    } else {
                        // Deselecting the last item closes the bar, and onDestroyActionMode then
                        // resets the choice mode.
                        actionMode?.finish()
                    }
                    true
                } else {
                    false // Let item clicked be interpreted (normal click mode)
                }
            }
            SelectionMode.NONE -> false
            else -> throw IllegalArgumentException("Unsupported action mode : $mode")
        }
    }

    /**
     * Sets an explicit state instead of toggling; in action mode it only logs while the bar is
     * closed, and in NONE mode it always only logs.
     */
    fun setSelectedInternal(item: I, select: Boolean) {
        when (mode) {
            SelectionMode.SINGLE_SELECTION -> setItemSelected(item, select)
            SelectionMode.MULTIPLE_SELECTION -> setItemSelected(item, select)
            SelectionMode.MULTIPLE_SELECTION_ACTION_MODE ->
                when (actionModeState) {
                    ActionModeState.OPENED -> {
                        setItemSelected(item, select)
                        if (adapter.selectedCount() > 0) {
                            updateActionTitle()
                        } else {
                            actionMode?.finish()
                        }
                    }
                    ActionModeState.CLOSED -> {
                        Log.e("RecyclerActionMode", "Cannot select item : MultipleSelection not opened.")
                        // Don't set any selected displayed
                    }
                }
            SelectionMode.NONE -> {
                Log.e("RecyclerActionMode", "Cannot select item : no action mode selected.")
                // Don't set any selected
            }
            else -> throw IllegalArgumentException("Unsupported action mode : $mode")
        }
    }
}
