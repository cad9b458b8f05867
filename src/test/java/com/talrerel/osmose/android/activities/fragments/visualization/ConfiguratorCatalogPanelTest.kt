package com.talrerel.osmose.android.activities.fragments.visualization

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.configuration.chooser.ConfiguratorControllerImpl
import app.visualization.Engine3d
import com.talrerel.osmose.core.session.Session
import com.talrerel.osmose.android.burov.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppHost

/**
 * The configurator's catalogue panel (MultiCatalogFragment), as its "Add a product" and "Replace"
 * buttons open it beside the configurator: a product pressed long in the catalogue tab joins the
 * one shown, the favourites tab lists the bookmarks; one of the replacement panel (the picked
 * product's collection) takes its place; the datasheet panel shows the product's sheet.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
class ConfiguratorCatalogPanelTest {

    private val host = AppHost()

    @Before
    fun startHost() = host.setUp()

    /** Closes the configurator, so that the next test opens it afresh. */
    @After
    fun stopServer() {
        if (host.configurator() != null) {
            host.activity.onBackPressed()
            host.await { host.configurator() == null }
        }
        host.tearDown()
    }

    private fun AppHost.configurator() = (runCatching { activity }.getOrNull() as? FragmentActivity)
        ?.supportFragmentManager?.findFragmentByTag("VisualizationMainFragment") as VisualizationMainFragment?

    /** The names of the products the configurator shows. */
    private fun shown() = ConfiguratorControllerImpl.instance.session.projectState.project.allConfigurations().map { it.name() }

    /** Presses long the tile of the panel that shows [text]. */
    private fun AppHost.longPress(text: String) {
        var view: View? = activity.findViewById<View>(R.id.fragment_multi_catalog_content)
            .let { panel -> allViews(panel).first { it is TextView && it.text.toString() == text && it.isShown } }
        while (view != null && !view.isLongClickable) view = view.parent as? View
        view!!.performLongClick()
    }

    /** The texts the panel's content shows. */
    private fun AppHost.panelTexts() = allViews(activity.findViewById(R.id.fragment_multi_catalog_content))
        .filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }.toList()

    private fun allViews(view: View): Sequence<View> = sequence {
        yield(view)
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) yieldAll(allViews(view.getChildAt(i)))
    }

    @Test
    fun theCatalogPanelsReplaceAndAddAProductAndShowItsDatasheet(): Unit = with(host) {
        // Lund, an armchair of the Nordic collection, on Oslo's structure.
        displayLundIn3d("collection_id" to 800L)

        // Lund made a favourite; "Add a product" opens the catalogue panel (catalogue and favourites
        // tabs): the favourites tab lists Lund, and Bergen pressed long in the catalogue tab joins Lund.
        tap(app.getString(R.string.configurator_button_bookmarks))
        await { Session.userContext().hasFavorites() }
        tap(app.getString(R.string.configurator_button_add_furniture))
        await { app.getString(R.string.multi_catalog_tab_bookmarks) in texts() && "Bergen" in texts() }
        tap(app.getString(R.string.multi_catalog_tab_bookmarks))
        await { panelTexts().let { "Lund" in it && "Bergen" !in it } }
        tap(app.getString(R.string.multi_catalog_tab_catalog))
        await { "Bergen" in texts() }
        longPress("Bergen")
        await { shown() == listOf("Lund", "Bergen") }

        // Lund picked in the 3D view: "Replace" opens the replacement panel on Lund's collection,
        // Nordic, and Oslo pressed long takes Lund's place.
        Engine3d.pick(Engine3d.objects.entries.first { it.value.name == "Lund" }.key)
        tap(app.getString(R.string.configurator_button_replace_furniture))
        await { app.getString(R.string.multi_catalog_tab_collection) in texts() && "Oslo" in texts() }
        longPress("Oslo")
        await { "Lund" !in shown() }
        assertEquals(setOf("Oslo", "Bergen"), shown().toSet())
        assertEquals(setOf("Oslo", "Bergen"), Engine3d.objects.values.map { it.name }.toSet())
        // The replaced Lund no longer counts as selected: the top bar prices both products.
        await { activity.findViewById<TextView>(R.id.fragment_visualization_top_price).text.toString() == "€1,680.00" }
        activity.onBackPressed()
        await { app.getString(R.string.multi_catalog_tab_collection) !in texts() }

        // The datasheet panel shows Oslo's sheet.
        configurator()!!.showDatasheet(ConfiguratorControllerImpl.instance.session.projectState.project.allConfigurations().first { it.name() == "Oslo" })
        await { "Corner sofa in oak and linen" in texts() }
    }
}
