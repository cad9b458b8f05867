package com.talrerel.osmose.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ralralix.actions.BarCodeStopAction
import app.sender.camera.BarcodeTrackerFactory
import app.settings.BarcodeController
import app.settings.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.util.AppHelpers
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * The barcode scan: the camera's preview, whose frames the barcode detector reads while the
 * fragment is resumed. Each code read goes to the BARCODES controller, which has the fragment open
 * the code's product on the catalogue screen, or say that no product has the code.
 */
class BarCodeFragment : BaseFragment<BarCodeFragment.BarCodeView>(), BarcodeController.ScanView {

    private var controller: BarcodeController? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        controller = (controllerProvider().getController(ControllerInstanceKey.BARCODES) as BarcodeController).also {
            it.setView(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_barcode, container, false)
        bindViews(view, savedInstanceState)
        return view
    }

    override fun createViewInternal(containerView: View): BarCodeView = BarCodeView(containerView, controller!!)

    /** The camera films while the fragment is in front. */
    override fun onResume() {
        super.onResume()
        content { scanner.start(preview.holder) }
    }

    override fun onPause() {
        content(BarCodeStopAction)
        super.onPause()
    }

    override fun onDetach() {
        controller?.setView(null)
        controller = null
        super.onDetach()
    }

    /** Opens the catalogue screen on the datasheet of [furniture]; back returns to the scan. */
    override fun showDatasheet(furniture: Furniture) {
        CatalogActivity.launcher.startForFurniture(requireActivity(), furniture, AppHelpers.getString(requireContext(), R.string.back))
    }

    override fun showUnknownCode(code: String) = content {
        message.text = AppHelpers.getString(requireContext(), R.string.barcode_unknown, code)
    }

    /**
     * The views of the scan: the camera's [preview], the [message] below it, and the [scanner]
     * that films into the preview and hands its frames to a barcode detector, whose codes go to
     * [listener].
     */
    class BarCodeView(root: View, listener: BarcodeTrackerFactory.BarcodeListener) : FragmentViewContent(root) {
        /** The camera's preview. */
        val preview: SurfaceView by lazy { findView(R.id.barcode_preview) as SurfaceView }

        /** What the scan says: how to scan, or that a code matches no product. */
        val message: TextView by lazy { findView(R.id.barcode_message) as TextView }

        /** The camera, reading the codes of its frames. */
        val scanner: CameraSource = CameraSource.Builder(
            root.context,
            BarcodeDetector.Builder(root.context).build().apply {
                setProcessor(MultiProcessor.Builder(BarcodeTrackerFactory(listener)).build())
            },
        ).setAutoFocusEnabled(true).build()

        /** Closes the camera with the view. */
        override fun free() {
            scanner.release()
        }
    }

    companion object {
        /** A new scan. */
        fun newInstance(): BarCodeFragment = BarCodeFragment()
    }
}
