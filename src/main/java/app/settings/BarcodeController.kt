package app.settings

import app.sender.camera.BarcodeTrackerFactory
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController

/** Barcode callbacks. */
interface BarcodeController :
    BaseController,
    BarcodeTrackerFactory.BarcodeListener {
    /** Sets the scan screen told of what a code read leads to; null for none. */
    fun setView(view: ScanView?)

    /** The scan screen: opens the datasheet of a code's product, and says when no product has a code. */
    interface ScanView : CatalogController.CatalogListener {
        /** No product has the code [code]. */
        fun showUnknownCode(code: String)
    }

    /** Barcode state. */
    class Toggle {
        /** Whether it is enabled. */
        @JvmField
        var enabled = true

        /**
         * @param feedback a [String]
         */
        fun report(feedback: String?) = Unit
    }
}
