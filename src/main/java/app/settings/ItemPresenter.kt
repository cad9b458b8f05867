package app.settings

import app.sender.AnimationType

/**
 * Show, hide or amend a simple Item.
 */
interface ItemPresenter<ITEM : Any> {

    /**
     * Empty case.
     *
     * @return true if not displaying an item
     */
    fun isEmpty(): Boolean
    /**
     * Dismiss item.
     */
    fun clear()

    /**
     * @param item the item to bind
     * @param animationSpec animation to use while binding
     */
    fun bind(item: ITEM?, animationSpec: AnimationType)
}
