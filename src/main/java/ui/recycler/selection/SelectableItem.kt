package ui.recycler.selection

/**
 * An item of a [SelectableAdapter] that a [SelectionActionMode] can select: it shows a model of
 * type [M] in a view holder of type [H].
 */
interface SelectableItem<M, H>
