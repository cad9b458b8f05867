package app.settings

import app.sender.camera.BarcodeTrackerFactory

/** Barcode callbacks. */
interface BarcodeController :
    BaseController,
    BarcodeTrackerFactory.BarcodeListener {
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
