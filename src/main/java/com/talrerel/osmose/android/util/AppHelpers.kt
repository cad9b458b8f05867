/*
 * The app's own small helpers, grouped in one object: string look-ups from resources, title
 * capitalizing, file names taken from URLs, a message bar with an action, logging, comparison, the
 * window set-up of the web page activities and the filling of the cache search tables.
 */
package com.talrerel.osmose.android.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import app.core.common.PhotoStyle
import app.settings.BaseController
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import app.cache.table.BaseCache
import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.DBInsertList
import app.database.refresh.QueryBuilder
import java.io.File
import java.util.Locale

object AppHelpers {

    /** Duration of a message that stays until it is tapped or its action is used. */
    const val LENGTH_INDEFINITE = -2

    /** Duration of a short message: 1.5 s. */
    const val LENGTH_SHORT = -1

    /** Duration of a long message: 2.75 s. The default. */
    const val LENGTH_LONG = 0

    private const val SHORT_MILLIS = 1500L
    private const val LONG_MILLIS = 2750L
    private const val LOG_TAG = "Osmose"

    /** Tag of the message bar, so that a new message replaces the one shown. */
    private val MESSAGE_BAR_TAG = Any()

    /** The string [id] from the resources of [context]. */
    @JvmStatic
    fun getString(context: Context, @StringRes id: Int): String = context.getString(id)

    /** The string [id] from the resources of [context], formatted with [args]. */
    @JvmStatic
    fun getString(context: Context, @StringRes id: Int, vararg args: Any?): String = context.getString(id, *args)

    /** The string [id] from the resources of the context [fragment] is attached to. */
    @JvmStatic
    fun getString(fragment: Fragment, @StringRes id: Int): String = fragment.requireContext().getString(id)

    /** The string [id] from the resources of the views of [content]. */
    @JvmStatic
    fun getString(content: FragmentViewContent, @StringRes id: Int): String = content.root.context.getString(id)

    /**
     * The string [id] from the resources of the activity [controller] is bound to (the app's
     * controllers are [BaseControllerImpl]s).
     */
    @JvmStatic
    fun getString(controller: BaseController, @StringRes id: Int): String =
        (controller as BaseControllerImpl).activity().getString(id)

    /**
     * [text] with its first letter upper-cased in the default locale, for titles: "weight" gives
     * "Weight". Empty and null texts come back as they are.
     */
    @JvmStatic
    fun <T : String?> capitalizeTitle(text: T): T {
        if (text.isNullOrEmpty()) {
            return text
        }
        @Suppress("UNCHECKED_CAST")
        return text.replaceFirstChar { it.titlecase(Locale.getDefault()) } as T
    }

    /** The file URI of [path]: "/data/a b.png" gives "file:///data/a%20b.png". */
    @JvmStatic
    fun fileUri(path: String): String = Uri.fromFile(File(path)).toString()

    /** The extension of [fileName], without the dot: "photo.JPG" gives "JPG", "readme" gives "". */
    @JvmStatic
    fun fileExtension(fileName: String): String = fileName.substringAfterLast('.', "")

    /**
     * The file name at the end of [url], without query or fragment:
     * "https://host/docs/plan%201.pdf?v=2" gives "plan 1.pdf". A null URL or one ending with "/"
     * gives "".
     */
    @JvmStatic
    fun fileNameFromUrl(url: String?): String {
        if (url == null) {
            return ""
        }
        val uri = Uri.parse(url)
        if (uri.path?.endsWith('/') == true) {
            return ""
        }
        return uri.lastPathSegment ?: ""
    }

    /**
     * [name] made safe as a file name: path separators, characters that file systems refuse
     * (`: * ? " < > |`) and control characters become '_'.
     */
    @JvmStatic
    fun safeFileName(name: String): String {
        val safe = StringBuilder(name.length)
        for (ch in name) {
            safe.append(if (ch < ' ' || ch == '\u007f' || "/\\:*?\"<>|".indexOf(ch) >= 0) '_' else ch)
        }
        return safe.toString()
    }

    /**
     * Checks that [capture], read for [categories] (by id), is listed under one of them: a capture
     * whose category is not among them is read without a parent, and a warning says so.
     */
    @JvmStatic
    fun warnIfCaptureUnlisted(
        capture: com.talrerel.osmose.core.model.objects.server.ServerCapture,
        categories: Map<Long, com.talrerel.osmose.core.model.objects.server.Category>,
    ) {
        val parent = capture.parent()
        if (parent == null || categories[parent.id()] !== parent) {
            Log.w(LOG_TAG, "$capture is not listed under any of the categories ${categories.keys}")
        }
    }

    /** The name of what a list of [catalog] shows: [category]'s name, or the catalog's without one. */
    @JvmStatic
    fun listTitle(
        catalog: com.talrerel.osmose.core.model.objects.server.Catalog,
        category: com.talrerel.osmose.core.model.objects.server.Category?,
    ): String = category?.name() ?: catalog.name()

    /**
     * Tells [listener] (an AppContext.StateListener) that [changed] configurations of the 3D view
     * ([viewFinderState]) changed, [removed] left it: their 3D ([recompute3DNeeded]) or their
     * views ([recomputeViewsNeeded]) are computed again. [animate] has no effect here.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun notifyStateChanged(
        listener: Any?,
        viewFinderState: app.configuration.chooser.AppContext.ViewFinderState,
        animate: Boolean,
        removed: List<com.talrerel.osmose.core.model.objects.runtime.Configuration>,
        changed: List<com.talrerel.osmose.core.model.objects.runtime.Configuration>,
        recompute3DNeeded: Boolean,
        recomputeViewsNeeded: Boolean,
    ) {
        (listener as? app.configuration.chooser.AppContext.StateListener)?.onStateChanged(changed, recompute3DNeeded, recomputeViewsNeeded)
    }

    /** Image options that fit a photo into its view as [style] says: cropped to fill it, or whole. */
    @JvmStatic
    fun photoOptions(style: PhotoStyle): RequestOptions =
        if (style == PhotoStyle.CENTER_CROP) RequestOptions().centerCrop() else RequestOptions().fitCenter()

    /** Writes [th] and its stack trace to the error log. */
    @JvmStatic
    fun logError(th: Throwable) {
        Log.e(LOG_TAG, th.message ?: th.toString(), th)
    }

    /** Compares two values that may be null, a null one coming first. */
    @JvmStatic
    fun <T : Comparable<T>> compareNullable(first: T?, second: T?): Int = compareValues(first, second)

    /**
     * Fills [searchTable] of [cache] from [column] of [table]: one row (_id, [column]) for each
     * '|' separated part of the column, so that a row whose value is "a|b" is found by "a" and
     * by "b". The rows already in [searchTable] are replaced, in one transaction.
     */
    @JvmStatic
    fun fillSearchTable(cache: BaseCache, table: String, searchTable: String, column: String) {
        val database = cache.database
        val query = QueryBuilder.create(100)
        query.select(table, false, "_id", column)
        query.from(table)
        val rows = ArrayList<ContentValues2>()
        database.query(query.toString(), ColumnType.LONG, ColumnType.STRING).use { cursor ->
            while (cursor.moveToNext()) {
                val value = cursor.getNullableString(1) ?: continue
                for (part in value.split('|')) {
                    val row = ContentValues2()
                    row.put("_id", cursor.getLong(0))
                    row.put(column, part)
                    rows.add(row)
                }
            }
        }
        cache.executeInTransaction {
            database.delete2(searchTable, null)
            database.insertAll(listOf(DBInsertList(searchTable, rows)))
        }
    }

    /**
     * Prepares the window of an activity that shows a web page; call it before the content is
     * set. The window is hardware accelerated, which the web view needs for videos and animations.
     * When the page holds a form ([hasForm]), the window also shrinks above the soft keyboard, so
     * that the fields being typed in stay in view.
     */
    @JvmStatic
    @JvmOverloads
    fun prepareWebWindow(activity: Activity, hasForm: Boolean = false) {
        val window = activity.window
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        if (hasForm) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    /**
     * Shows [message] in a bar at the bottom of [host], replacing the bar already shown there.
     *
     * @param duration [LENGTH_INDEFINITE], [LENGTH_SHORT], [LENGTH_LONG], or a time in ms
     * @param actionLabel label of a button that runs [action] then hides the bar; none when null
     * @param isError true to show the bar in the error colour
     *
     * Tapping the bar hides it. Can be called from any thread: the bar is shown on the main one.
     */
    @JvmStatic
    fun showMessage(
        host: Activity,
        message: String,
        duration: Int = LENGTH_LONG,
        actionLabel: String? = null,
        action: () -> Unit = {},
        isError: Boolean = false,
    ) {
        host.runOnUiThread { showMessageBar(host, message, duration, actionLabel, action, isError) }
    }

    /**
     * The same message bar, in the shape of a call to Kotlin's default-arguments method: bit i of
     * [mask] set means that the parameter i after [host] (0 [message], 1 [duration],
     * 2 [actionLabel], 3 [action], 4 [isError]) takes its default value, and the value passed
     * for it is a placeholder. [marker] is the unused last argument of that shape (always null).
     * For example mask 18 (bits 1 and 4) shows a long message in the normal colour.
     */
    @JvmStatic
    fun showMessage(
        host: Activity,
        message: String,
        duration: Int,
        actionLabel: String?,
        action: () -> Unit,
        isError: Boolean,
        mask: Int,
        @Suppress("UNUSED_PARAMETER") marker: Any?,
    ) {
        showMessage(
            host,
            message,
            if ((mask and 2) != 0) LENGTH_LONG else duration,
            if ((mask and 4) != 0) null else actionLabel,
            if ((mask and 8) != 0) ({}) else action,
            if ((mask and 16) != 0) false else isError,
        )
    }

    private fun showMessageBar(
        host: Activity,
        message: String,
        duration: Int,
        actionLabel: String?,
        action: () -> Unit,
        isError: Boolean,
    ) {
        val content = host.findViewById<ViewGroup>(android.R.id.content) ?: return
        content.findViewWithTag<View>(MESSAGE_BAR_TAG)?.let { content.removeView(it) }

        val density = host.resources.displayMetrics.density
        val padding = (16 * density).toInt()
        val bar = LinearLayout(host)
        bar.tag = MESSAGE_BAR_TAG
        bar.orientation = LinearLayout.HORIZONTAL
        bar.gravity = Gravity.CENTER_VERTICAL
        bar.setPadding(padding, padding / 2, padding / 2, padding / 2)
        bar.setBackgroundColor(if (isError) 0xFFB00020.toInt() else 0xFF323232.toInt())
        val hide = Runnable { content.removeView(bar) }
        bar.setOnClickListener { hide.run() }

        val text = TextView(host)
        text.text = message
        text.setTextColor(Color.WHITE)
        bar.addView(text, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        if (actionLabel != null) {
            val button = TextView(host)
            button.text = actionLabel.uppercase(Locale.getDefault())
            button.setTextColor(0xFF80CBC4.toInt())
            button.setTypeface(button.typeface, Typeface.BOLD)
            button.setPadding(padding, padding / 2, padding, padding / 2)
            button.setOnClickListener {
                hide.run()
                action()
            }
            bar.addView(button, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        content.addView(
            bar,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        )
        when (duration) {
            LENGTH_INDEFINITE -> Unit
            LENGTH_SHORT -> bar.postDelayed(hide, SHORT_MILLIS)
            LENGTH_LONG -> bar.postDelayed(hide, LONG_MILLIS)
            else -> bar.postDelayed(hide, duration.toLong())
        }
    }
}
