/*
 * Enabled and Disabled both display the button; only Hidden doesn't.
 */
package app.project.state

enum class ButtonVisibility(
    val isButtonDisplayed: Boolean,
) {
    Hidden(false),
    Enabled(true),
    Disabled(true),
    ;
}
