package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.configuration.chooser.ConfiguratorControllerImpl
import app.visualization.ArModeSwitch
import app.visualization.Engine3d
import app.visualization.VisualizationMainFragmentView.CenterViewContent
import com.google.ar.core.ArCoreApk
import com.google.ar.core.Session
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.config.AppSettings
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import start.AppHost
import java.time.Duration

/**
 * The configurator's AR mode on the ARCore stand-in: the "AR" button of the "Views" menu enters
 * it; the guidance searches, then asks for a tap once the floor is found; a tap on the 3D view
 * places the product on the floor; a lost tracking shows the guidance again. A device without
 * ARCore shows the notice, which is not shown again once dismissed. The marker's mail sends its
 * link. Bergen is opened from the catalogue downloaded from the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
class ArModeTest {

    private val host = AppHost()

    @Before
    fun startHost() = host.setUp()

    @After
    fun stopHost() {
        (host.activity as? FragmentActivity)?.let { screen ->
            if (screen.supportFragmentManager.findFragmentByTag("VisualizationMainFragment") != null) {
                screen.onBackPressed()
                host.await { screen.supportFragmentManager.findFragmentByTag("VisualizationMainFragment") == null }
            }
        }
        Session.setTrackingLost(false)
        ArCoreApk.setDeviceSupported(true)
        host.tearDown()
    }

    private val configurator get() = ConfiguratorControllerImpl.instance.session

    private fun AppHost.fragment() =
        (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("VisualizationMainFragment") as VisualizationMainFragment?

    private fun AppHost.guidance() = fragment()!!.view!!.let { root ->
        val centerView = root.findViewById<ViewGroup>(R.id.fragment_visualization_centerview)
        views(centerView).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }.toList()
    }

    private fun views(view: View): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
    }

    /** Lets the app work, moving the looper's clock so that the animations end, until [done] holds. */
    private fun settle(done: () -> Boolean) {
        host.await {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            done()
        }
    }

    /** Opens Bergen, in Chairs, in the configurator. */
    private fun AppHost.openBergen() {
        launch()
        await { "Showroom" in texts() }
        tap("Showroom")
        await { "Chairs" in texts() }
        tap("Chairs")
        await { "Bergen" in texts() }
        tap("Bergen")
        await { app.getString(R.string.display_in_3d) in texts() }
        tap(app.getString(R.string.display_in_3d))
        await { fragment()?.view != null && Engine3d.view != null && app.getString(R.string.configurator_button_camera_modes) in texts() }
        // The datasheet's help showed over the window the first time: the user closes it.
        activity.window.decorView.findViewById<View>(R.id.showcase_close_button)?.performClick()
    }

    /** Taps "AR" in the "Views" menu. */
    private fun AppHost.tapAr() {
        tap(app.getString(R.string.configurator_button_camera_modes))
        await { app.getString(R.string.configurator_button_switch_ar) in texts() }
        tap(app.getString(R.string.configurator_button_switch_ar))
    }

    /** Taps the middle of the 3D view, through the window, as a finger does. */
    private fun AppHost.tapThe3dView() {
        val view = Engine3d.view!!
        val location = IntArray(2).also(view::getLocationInWindow)
        val x = location[0] + view.width / 2f
        val y = location[1] + view.height / 2f
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time, action, x, y, 0)
            activity.window.decorView.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    @Test
    fun arModeFindsTheFloorThenPlacesTheProductWhereItIsTappedAndFollowsTheTracking(): Unit = with(host) {
        openBergen()
        tapAr()
        assertEquals(Mode3d.AR, configurator.mode3d)
        settle { app.getString(R.string.sentence_ar_searching) in guidance() }
        settle { app.getString(R.string.sentence_ar_needs_click) in guidance() }

        tapThe3dView()
        settle { fragment()!!.view!!.findViewById<ViewGroup>(R.id.fragment_visualization_centerview).childCount == 0 }
        // The stand-in's floor is 2.6 m ahead of the camera, down its view, 1.3 m below it.
        val bergen = Engine3d.objects.values.single().sceneObject as BasicObj
        assertEquals(-2252f, bergen.position.z, 1f)
        assertEquals(0f, bergen.position.y, 1f)
        assertEquals("AR: Bergen placed on the floor at (0, 0, -2252) mm", Engine3d.arSummary)

        Session.setTrackingLost(true)
        settle { app.getString(R.string.sentence_ar_searching) in guidance() }
        Session.setTrackingLost(false)
        settle { ArModeSwitch.engine!!.states.trackingStatus.name == "TRACKING" && guidance().isEmpty() }
        // Found again, the product stays where it was placed.
        assertEquals(-2252f, bergen.position.z, 1f)

        tapAr()
        settle { configurator.mode3d == Mode3d.VIEWER }
        assertNull(ArModeSwitch.engine)
        assertNull(Engine3d.arSummary)
        // Back in the viewer, Bergen stands where it stood before.
        assertEquals(0f, bergen.position.z, 0f)
    }

    @Test
    fun the3dButtonOfTheViewsLeavesArForTheViewer(): Unit = with(host) {
        openBergen()
        tapAr()
        settle { app.getString(R.string.sentence_ar_searching) in guidance() }
        tap(app.getString(R.string.configurator_button_camera_modes))
        await { app.getString(R.string.configurator_button_switch_mode) in texts() }
        tap(app.getString(R.string.configurator_button_switch_mode))
        settle { configurator.mode3d == Mode3d.VIEWER }
        assertNull(ArModeSwitch.engine)
    }

    @Test
    fun aDeviceWithoutArCoreShowsTheNoticeUntilItIsDismissed(): Unit = with(host) {
        ArCoreApk.setDeviceSupported(false)
        openBergen()
        val notice = app.getString(R.string.arcore_unsupported)
        settle { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { notice in dialogTexts(it.window!!.decorView) } == true }
        val dialog = ShadowDialog.getLatestDialog()
        views(dialog.window!!.decorView).first { it is TextView && it.text.toString() == app.getString(R.string.ok) }.performClick()
        settle { !dialog.isShowing }
        assertTrue(LocalSettings.getBoolean(app, "AR_CORE_COMPATIBILITY_POPUP"))
        assertFalse(LocalSettings.getBoolean(app, "IS_AR_CORE_AVAILABLE"))

        tapAr()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog() === dialog && !dialog.isShowing)
        assertEquals(Mode3d.VIEWER, configurator.mode3d)
    }

    private fun dialogTexts(root: View) = views(root).filterIsInstance<TextView>().map { it.text.toString() }.toList()

    @Test
    fun theMarkersMailSendsItsLinkAndBackHidesItsActions(): Unit = with(host) {
        AppSettings.marker().url = "http://127.0.0.1/marker.pdf"
        AppSettings.marker().displayedMarkerUrl = "127.0.0.1/marker"
        openBergen()
        // No screen built yet searches a marker: the configurator's guidance is asked for it.
        val centerView = fragment()!!.contentOrDefault({ null }) { centerView }!!
        centerView.display(activity, CenterViewContent.AR_MARKER_SEARCH)
        settle { app.getString(R.string.marker) in guidance() }
        tapInGuidance(app.getString(R.string.marker))
        settle { app.getString(R.string.mail_marker) in guidance() }
        assertTrue(centerView.backPressedHandle != null)

        tapInGuidance(app.getString(R.string.mail_marker))
        val mail = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("text/html", mail.type)
        assertEquals(app.getString(R.string.print_marker), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT) as Spanned
        assertEquals("127.0.0.1/marker", text.toString())
        assertEquals("http://127.0.0.1/marker.pdf", text.getSpans(0, text.length, URLSpan::class.java).single().url)

        tapInGuidance(app.getString(R.string.back))
        assertNull(centerView.backPressedHandle)
        // The marker's button opens its actions again.
        tapInGuidance(app.getString(R.string.marker))
        assertTrue(centerView.backPressedHandle != null)
    }

    /** Taps the guidance's view showing [text]. */
    private fun AppHost.tapInGuidance(text: String) {
        val root = fragment()!!.view!!.findViewById<ViewGroup>(R.id.fragment_visualization_centerview)
        views(root).first { it is TextView && it.isShown && it.text.toString() == text }.performClick()
    }
}
