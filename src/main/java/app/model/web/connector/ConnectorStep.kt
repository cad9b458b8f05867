package app.model.web.connector

/** The steps of sending a project through the customer's web connector. */
enum class ConnectorStep {
    CONNECTOR,
    CONNECTOR_RESULT_URL,
    SPI_CONNECTOR,
    SPI_OPENING,
    END,
    PASSWORD_POPUP,
    QUOTE_FORM,
    PRINT_MAIL,
    SEND_MAIL,
    SEND_TO_WEBVIEW,
    SEND_TO_WEBVIEW_CART,
}
