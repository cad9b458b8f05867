/*
 * Each output mode fixes the screenshot type to take (null for none), whether it adds to the cart,
 * whether it adds to the user's projects, and whether a secondary mail send is enabled, which
 * enableMail reads.
 */
package app.project.actions

import app.configurator.launch.ScreenshotType

enum class ProjectOutputMode(
    val screenshotType: ScreenshotType?,
    val addToCart: Boolean,
    val addToProjects: Boolean,
    private val enableSecondaryMailSend: Boolean
) {
    /**
     * CART is the only mode that adds to the cart, and CONNECTOR and WEBVIEW_FORM are the only
     * ones enabling the secondary mail.
     */
    CART(ScreenshotType.PROJECT, true, true, false),
    CONNECTOR(null, false, true, true),
    FURNITURE_LINK(null, false, false, false),
    MAIL(ScreenshotType.PROJECT, false, true, false),
    MAIL_WITH_PDF(ScreenshotType.PROJECT, false, false, false),
    PRINT(ScreenshotType.PROJECT, false, false, false),
    QUOTE_FORM(ScreenshotType.PROJECT, false, true, false),
    QUOTE_FORM_WITH_PDF(ScreenshotType.PROJECT, false, true, false),
    SPI_FORM(ScreenshotType.PROJECT, false, true, false),
    WEBVIEW_CART(null, false, false, false),
    WEBVIEW_FORM(null, false, true, true);

    fun enableMail(): Boolean {
        return enableSecondaryMailSend
    }
}
