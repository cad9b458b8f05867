package ui.button.animation

/**
 * Shared do-nothing callback for when an action is required but none is wanted.
 */
object NoOpAction : () -> Unit {
    override fun invoke() { /** no op */ }
}
