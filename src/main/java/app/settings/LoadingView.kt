package app.settings

/**
 * A loading overlay/screen.
 */
interface LoadingView {

    /**
     * Show content.
     */
    fun showContent()

    /**
     * Enable and disable view
     */
    fun setEnabled(value: Boolean)

    /**
     * Show error.
     */
    fun showError()

    /**
     * Dismiss.
     */
    fun dismiss()
}
