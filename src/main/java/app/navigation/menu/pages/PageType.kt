package app.navigation.menu.pages

/** The pages of the recap panel: for the cart, for a send, or the recap alone. */
enum class PageType { RECAP_CART, RECAP_SEND, RECAP_ONLY }
