package app.settings

import app.datalayer.cache.DataLayers
import app.settings.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.util.AppHelpers
import com.google.android.gms.vision.barcode.Barcode
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The controller of the barcode scan: a code read is a product's reference, looked up in the
 * catalogue cache; the scan screen then opens the product's datasheet, or says that no product has
 * the code. While a code is looked up, and until the scan is in front again after opening a product,
 * the codes read after it are ignored.
 */
class BarcodeControllerImpl : BaseControllerImpl(ControllerInstanceKey.BARCODES), BarcodeController {

    private val toggle = BarcodeController.Toggle()
    private var view: BarcodeController.ScanView? = null
    private var lookup: Disposable? = null

    /** Sets the scan screen; a new screen takes codes again. */
    override fun setView(view: BarcodeController.ScanView?) {
        this.view = view
        if (view != null) {
            toggle.enabled = true
        }
    }

    /**
     * Looks up the product whose reference is the code of [barcode]: the scan screen opens it, or
     * shows the code's message when no product has it (and takes the next code).
     */
    override fun onBarcodeDetected(barcode: Barcode) {
        if (!toggle.enabled) {
            return
        }
        toggle.enabled = false
        val code = barcode.rawValue.trim()
        lookup = Maybe.fromCallable { DataLayers.furnitures().findFurnitureByReference(code) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { furniture -> view?.showDatasheet(furniture) },
                { error ->
                    toggle.enabled = true
                    AppHelpers.logError(error)
                },
                {
                    toggle.enabled = true
                    view?.showUnknownCode(code)
                },
            )
    }

    /** The scan is in front again (back from a product): it takes codes again. */
    override fun onResume() {
        toggle.enabled = true
    }

    /** Stops the lookup under way and lets go of the screen. */
    override fun unbind() {
        lookup?.dispose()
        view = null
        super.unbind()
    }
}
