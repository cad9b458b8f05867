package start

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.visualization.Engine3d
import com.talrerel.common.android.settings.LocalSettings
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import server.StandInServer
import java.io.File
import java.time.Duration

/**
 * What `./start` runs (not part of the test suite): the stand-in server on a free port, then the
 * manifest's launcher activity, which runs the app's real start, then the steps listed in
 * target/start-steps.txt. After the launch and after each step it prints the visible texts and saves
 * the screen to target/screens/NN.png.
 *
 * Steps: `tap:<view id or text>` (`tap:<text>#<n>`: the n-th view showing the text;
 * `tap:<list id>#<n>`: the list's n-th item, from 0),
 * `type:<view id or field label>=<text>`, `pick:<list id>=<item>` (an item of a drop-down list),
 * `back`, `wait:<seconds>`, `drag:<x>,<y>:<x2>,<y2>` (one finger from one screen point to the
 * other), `pinch:<x>,<y>:<from>:<to>` (two fingers around a point, their distance going from one
 * value to the other, in pixels), `tracking:lost` and `tracking:found` (the ARCore stand-in loses
 * the camera's tracking, or may find it again), `allow` (the user allows the permissions the app asked for),
 * `film:<text>` (the camera films the text printed as a QR code), `frame:page` and `frame:empty`
 * (the white page camera films a room with or without a white page on its floor), `restart` (the user starts the
 * app again from the launcher);
 * they act on the dialog shown, if any, else on the activity, and a dialog is drawn over the screen.
 * The 3D view's scene (the objects with their parts) is printed with the visible texts.
 * Robolectric starts no activity or bound service by itself and its storage has no free space: as
 * Android would, this run builds each activity that the app starts (pausing and stopping the one
 * beneath, which comes back in front when the new one finishes), hands each service of the
 * manifest to the app's bindService, and gives the storage 4 GB free.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
class StartRun {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity

    /** The activities beneath the one shown, which a back that finishes it shows again. */
    private val beneath = ArrayList<Activity>()

    /** The lifecycle of each activity started. */
    private val controllers = HashMap<Activity, ActivityController<Activity>>()
    private var screen = 0

    @Test
    fun run() {
        ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 20, 1 shl 20)
        Robolectric.buildContentProvider(MediaStoreHost::class.java).create(MediaStore.AUTHORITY)
        StandInServer.start(0)
        LocalSettings.putValue(app, "API_BASE_URL", StandInServer.baseUrl)
        try {
            val services = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services
            for (info in services.orEmpty()) {
                @Suppress("UNCHECKED_CAST")
                val service = Robolectric.buildService(Class.forName(info.name) as Class<Service>).create().get()
                shadowOf(app).setComponentNameAndServiceForBindService(
                    ComponentName(app.packageName, info.name), service.onBind(Intent()))
            }
            activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            show("launch", 3000)
            val steps = File("target/start-steps.txt").takeIf { it.exists() }?.readLines().orEmpty()
            for (step in steps.filter { it.isNotBlank() }) {
                show(step, perform(step))
            }
        } finally {
            StandInServer.stop()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
            .also { controllers[it.get()] = it }.get()

    /** Runs [step]; returns how long to let the app work afterwards, in milliseconds. */
    private fun perform(step: String): Long {
        val argument = step.substringAfter(':', "")
        when (step.substringBefore(':')) {
            "tap" -> find(argument)?.let(::clickable)?.performClick() ?: println("! no view '$argument' to tap")
            "type" -> field(argument.substringBefore('='))?.setText(argument.substringAfter('='))
                ?: println("! no field '${argument.substringBefore('=')}'")
            "pick" -> (find(argument.substringBefore('=')) as? Spinner)?.let { spinner ->
                val position = (0 until spinner.count).firstOrNull { spinner.getItemAtPosition(it).toString() == argument.substringAfter('=') }
                position?.let(spinner::setSelection) ?: println("! no item '${argument.substringAfter('=')}'")
            } ?: println("! no list '${argument.substringBefore('=')}'")
            "back" -> activity.onBackPressed()
            "allow" -> shadowOf(activity).lastRequestedPermission?.let { request ->
                shadowOf(app).grantPermissions(*request.requestedPermissions)
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            } ?: println("! no permission asked")
            "film" -> if (!filmCode(argument)) println("! no camera filming")
            "frame" -> filmRoom(argument == "page")
            "select" -> Engine3d.objects.entries.firstOrNull { it.value.name == argument }?.let { Engine3d.pick(it.key) }
                ?: println("! no product '$argument' in the 3D view")
            "restart" -> {
                controllers[activity]?.pause()?.stop()
                beneath.add(activity)
                activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            }
            "wait" -> return (argument.toDouble() * 1000).toLong()
            "tracking" -> com.google.ar.core.Session.setTrackingLost(argument == "lost")
            "point" -> Engine3d.tapPointOfConfiguration(
                com.talrerel.osmose.visualization.gdxengine.manager.selection.POISelector.ConfigPointMode.valueOf(argument.substringBefore(':')),
                argument.substringAfter(':', "").split(',').filter { it.isNotBlank() })
            "drag" -> {
                val (from, to) = argument.split(':').map { point(it) }
                touch(listOf(from), listOf(to))
            }
            "pinch" -> {
                val parts = argument.split(':')
                val (x, y) = point(parts[0])
                val (from, to) = parts[1].toFloat() / 2 to parts[2].toFloat() / 2
                touch(listOf(x - from to y, x + from to y), listOf(x - to to y, x + to to y))
            }
            else -> println("! unknown step '$step'")
        }
        return 500
    }

    private fun point(text: String): Pair<Float, Float> = text.split(',').let { it[0].trim().toFloat() to it[1].trim().toFloat() }

    /** Puts fingers down at [from] on the window shown, moves them in ten steps to [to], and lifts them. */
    private fun touch(from: List<Pair<Float, Float>>, to: List<Pair<Float, Float>>) {
        val root = top()
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, count: Int, step: Int) {
            val properties = Array(count) { i -> MotionEvent.PointerProperties().apply { id = i } }
            val coords = Array(count) { i ->
                MotionEvent.PointerCoords().apply {
                    x = from[i].first + (to[i].first - from[i].first) * step / 10f
                    y = from[i].second + (to[i].second - from[i].second) * step / 10f
                }
            }
            val event = MotionEvent.obtain(down, down + step * 16L, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, 1, 0)
        for (i in 1 until from.size) send(MotionEvent.ACTION_POINTER_DOWN or (i shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), i + 1, 0)
        for (step in 1..10) send(MotionEvent.ACTION_MOVE, from.size, step)
        for (i in from.size - 1 downTo 1) send(MotionEvent.ACTION_POINTER_UP or (i shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), i + 1, 10)
        send(MotionEvent.ACTION_UP, 1, 10)
    }

    /** The window shown on top: the dialog shown, else the activity's. */
    private fun top(): View =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: activity.window.decorView

    private fun find(key: String): View? {
        // "<text>#<n>": the n-th view showing the text, when several do; "<list id>#<n>": the n-th
        // item (from 0) of the list shown with that id.
        key.substringAfterLast('#', "").toIntOrNull()?.let { n ->
            val listId = app.resources.getIdentifier(key.substringBeforeLast('#'), "id", app.packageName)
            if (listId != 0) {
                return views(top()).filter { it.id == listId && it.isShown && it is ViewGroup }
                    .mapNotNull { (it as ViewGroup).getChildAt(n) }.firstOrNull()
            }
            return views(top()).filter { it is TextView && it.isShown && it.text.toString() == key.substringBeforeLast('#') }
                .drop(n - 1).firstOrNull()
        }
        val root = top()
        val id = app.resources.getIdentifier(key, "id", app.packageName)
        return (if (id != 0) root.findViewById(id) else null)
            ?: views(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == key }
            ?: views(root).firstOrNull { it is TextView && it.isShown && it.text.toString().contains(key) }
    }

    /** The field of id [key], or the one under the label [key]. */
    private fun field(key: String): EditText? =
        find(key) as? EditText ?: (find(key)?.parent as? ViewGroup)?.let { views(it).firstOrNull { v -> v is EditText } as EditText? }

    private fun clickable(view: View): View? =
        if (view.isClickable) view else (view.parent as? View)?.let(::clickable) ?: view

    private fun views(view: View): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
    }

    /** Lets the app work for [millis] (the main looper's clock follows the real one), then prints and saves the screen. */
    private fun show(step: String, millis: Long) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
            val next = shadowOf(app).nextStartedActivity
            if (next != null && next.component != null) {
                controllers[activity]?.pause()?.stop()
                beneath.add(activity)
                activity = launch(next)
            }
            if (activity.isFinishing && beneath.isNotEmpty()) {
                controllers.remove(activity)?.pause()?.stop()?.destroy()
                // Those beneath that finished meanwhile are gone too.
                while (beneath.size > 1 && beneath.last().isFinishing) controllers.remove(beneath.removeAt(beneath.size - 1))?.destroy()
                activity = beneath.removeAt(beneath.size - 1)
                controllers[activity]?.restart()?.resume()
            }
        } while (System.currentTimeMillis() < end)
        screen++
        println("=== %02d after '%s': %s".format(screen, step, activity.javaClass.simpleName))
        val root = activity.window.decorView
        val dialog = top().takeIf { it !== root }
        listOfNotNull(root, dialog).flatMap { views(it).toList() }.filter { it is TextView && it.isShown && it.text.isNotBlank() }
            .forEach { println("    " + (it as TextView).text.toString().replace('\n', ' ')) }
        if (Engine3d.view?.isShown == true) {
            for (entry in Engine3d.objects.values) println("    [3D] ${entry.name}: ${entry.parts.joinToString()}" +
                entry.shades.entries.joinToString("") { " | ${it.key}=${it.value}" + (entry.rotations[it.key]?.let { r -> " ${r.toInt()}°" } ?: "") } +
                entry.accessories.entries.joinToString("") { " + ${it.value} on ${it.key}" } +
                (Engine3d.dimensionsOf(entry)?.let { " | $it" } ?: ""))
            if (Engine3d.pointsOfInformationOf != -1L) println("    [3D] points of information shown")
            Engine3d.roomDrawer?.let { println("    [3D] room: ${it.state}, ${it.corners.size} corners") }
            Engine3d.arSummary?.let { println("    [3D] $it") }
            println("    [3D] camera at ${Engine3d.camera.position}")
        }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        if (dialog != null) {
            // A dialog is drawn over the dimmed screen, in its middle.
            canvas.drawColor(0x99000000.toInt())
            canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        val file = File("target/screens/%02d.png".format(screen))
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
