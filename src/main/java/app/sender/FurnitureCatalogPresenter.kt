package app.sender

import androidx.fragment.app.Fragment

/** Presents a product's place in the catalogue from the screen [host] (see [FurnitureCatalogOpener]). */
class FurnitureCatalogPresenter(
    /** The screen the catalogue opens from. */
    val host: Fragment,
)
