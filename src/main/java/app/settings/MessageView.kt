/*
 * Screen contract to show a message string and dismiss it.
 */
package app.settings

interface MessageView {
    fun showMessage(message: String)
    fun dismiss()
}
