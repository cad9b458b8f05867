package app.settings

/** View actions. */
interface ViewActions {
    /** Show loading. */
    fun showLoading()

    /** Hide loading. */
    fun hideLoading()
}
