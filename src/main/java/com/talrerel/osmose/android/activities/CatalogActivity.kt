package com.talrerel.osmose.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import app.chooser.controller.VisualizationControllerImpl
import app.settings.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.android.activities.fragments.datasheet.DatasheetFragment
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.server.Furniture
import home.fragment.buttons.HomeFragment

/**
 * The main screen of the catalogue, opened once the catalogue is downloaded: it shows the home
 * screen, whose controller it keeps, and over it the catalogue item it was opened for, if any
 * (a product's datasheet, a category's products). The configurator opens over it, and back
 * returns from the configurator to the catalogue.
 */
class CatalogActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A home fragment restored with the screen is kept rather than added again.
        if (supportFragmentManager.findFragmentByTag(HOME_FRAGMENT_TAG) == null) {
            addFragment(HomeFragment(), HOME_FRAGMENT_TAG)
        }
        val item = intent.getSerializableExtra(CATALOG_ITEM_KEY) as CatalogItem?
        if (item != null && supportFragmentManager.findFragmentByTag(CATALOG_ITEM_FRAGMENT_TAG) == null) {
            val fragment = if (item.type == CatalogItem.Type.DATASHEET) {
                DatasheetFragment.newInstance(item, ControllerInstanceKey.CATALOG_IN_ACTIVITY)
            } else {
                CatalogFragment.create(0, ControllerInstanceKey.CATALOG_IN_ACTIVITY, true, item)
            }
            addFragment(fragment, CATALOG_ITEM_FRAGMENT_TAG)
        }
        setMenu(R.menu.catalog)
    }

    /** The menu's QR code item starts the barcode scan, its website item the website screen. */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_qrcode) {
            BarcodeActivity.startBarcodeDetection(this)
            return true
        }
        if (item.itemId == R.id.menu_website) {
            WebViewClassicActivity.launch(this)
            return true
        }
        return super.onMenuItemClick(item)
    }

    override fun getStartedControllers(): MutableList<ControllerInstanceKey> {
        val result = super.getStartedControllers()
        result.add(ControllerInstanceKey.HOME)
        result.add(ControllerInstanceKey.VISUALIZATION)
        return result
    }

    /** Back closes the configurator when it shows (after its own back handling), else leaves. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val configurator = getController(ControllerInstanceKey.VISUALIZATION) as VisualizationControllerImpl
        if (!configurator.onBackPressed()) {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    /** Opens the catalogue screen. */
    class Launcher {
        /** Starts the catalogue screen on its home page, from [context]. */
        fun start(context: Context) {
            context.startActivity(Intent(context, CatalogActivity::class.java))
        }

        /** Starts the catalogue screen on its home page, showing [item] over it, from [context]. */
        fun start(context: Context, item: CatalogItem) {
            context.startActivity(Intent(context, CatalogActivity::class.java).putExtra(CATALOG_ITEM_KEY, item))
        }

        /**
         * Starts the catalogue screen on the datasheet of [furniture], from [context], with
         * [backLabel] naming the way back, when given.
         */
        fun startForFurniture(context: Context, furniture: Furniture, backLabel: String?) {
            start(context, CatalogItem.fromFurniture(furniture, backLabel))
        }
    }

    companion object {
        private const val HOME_FRAGMENT_TAG = "home_fragment_tag"
        private const val CATALOG_ITEM_FRAGMENT_TAG = "catalog_item_fragment_tag"
        private const val CATALOG_ITEM_KEY = "CatalogActivity.CATALOG_ITEM"

        /** The launcher of the screen. */
        @JvmField
        val launcher = Launcher()
    }
}
