package com.talrerel.osmose.android.activities

import android.Manifest
import com.talrerel.osmose.android.burov.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AppHost
import start.filmCode

/**
 * The home screen's QR code item asks for the camera, then opens the scan; a code that is no
 * product's reference says so, and a product's reference opens the product's datasheet.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
class BarcodeActivityTest {

    private val host = AppHost()

    @Before
    fun startHost() = host.setUp()

    @After
    fun stopServer() = host.tearDown()

    @Test
    fun aScannedCodeOpensItsProductAndAnUnknownCodeSaysSo(): Unit = with(host) {
        launch()
        await { "Showroom" in texts() }
        tap("Showroom")
        await { activity is CatalogActivity && "Corner sofas" in texts() }

        // The scan waits for the user to allow the camera.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_qrcode))
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in request.requestedPermissions)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        await { activity is BarcodeActivity && app.getString(R.string.barcode_hint) in texts() }

        assertTrue(filmCode("XX-9"))
        await { app.getString(R.string.barcode_unknown, "XX-9") in texts() }
        // Bergen's reference.
        filmCode("BE-2")
        await { "Armchair with a moulded shell" in texts() }
    }
}
