package app.database.cart

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * What a [CartRecapSync] stores: the recaps to turn into projects with their cart rows, and the
 * storage whose database holds the cart table.
 */
internal interface SyncParent {
    /** The recaps to store, each as a project and its cart items. */
    val projects: List<Recap>

    /** The storage whose database the cart rows are inserted in. */
    val storage: BaseStorage

    /**
     * A recap: a project and the items of the cart that belong to it.
     */
    interface Recap {
        /** The project the items are linked to. */
        fun project(): Project

        /** The items of the cart, in the order their rows are inserted. */
        fun items(): List<Item>
    }

    /**
     * An item of the cart: a quantity of one configuration.
     *
     * @property configuration the configuration put in the cart.
     * @property quantity how many of it are in the cart.
     */
    class Item(val configuration: Configuration, val quantity: Int) {
        /** Id of the stored cart row, -1 while it is not stored. */
        var id: Long = -1L
    }
}
