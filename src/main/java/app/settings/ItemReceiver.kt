package app.settings

/**
 * Output a selection
 */
interface ItemReceiver<in ITEM : Any?> {

    /**
     * Receive an item.
     *
     * @param item some object
     */
    fun receive(item: ITEM)
}
