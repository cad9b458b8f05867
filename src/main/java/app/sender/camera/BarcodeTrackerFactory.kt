package app.sender.camera

import android.os.Handler
import android.os.Looper
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode

/**
 * Makes the tracker of each code that the camera's barcode detector finds: a code coming into
 * view is told to [listener], on the main thread; a code staying in view is not told again.
 */
class BarcodeTrackerFactory(private val listener: BarcodeListener) : MultiProcessor.Factory<Barcode> {

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun create(item: Barcode): Tracker<Barcode> = object : Tracker<Barcode>() {
        override fun onNewItem(id: Int, item: Barcode) {
            mainHandler.post { listener.onBarcodeDetected(item) }
        }
    }

    /** Told of each code read by the camera. */
    interface BarcodeListener {
        /** [barcode] came into the camera's view. */
        fun onBarcodeDetected(barcode: Barcode)
    }
}
