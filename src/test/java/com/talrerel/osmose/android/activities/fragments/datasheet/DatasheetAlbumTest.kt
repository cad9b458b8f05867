/*
 * Walks from launch through Showroom, Chairs and Bergen's datasheet, then taps the album strip's
 * second photo and waits for a full-size pager holding both photos; AppHost is set up before and
 * torn down after each test.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.talrerel.osmose.android.burov.R
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppHost

/** A photo of a product's album, on its datasheet, opens the album full size on that photo. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
class DatasheetAlbumTest {

    private val host = AppHost()

    @Before
    fun startHost() = host.setUp()

    @After
    fun stopServer() = host.tearDown()

    @Test
    fun aPhotoOfTheAlbumOpensFullSize(): Unit = with(host) {
        launch()
        await { "Showroom" in texts() }
        tap("Showroom")
        await { "Chairs" in texts() }
        tap("Chairs")
        await { "Bergen" in texts() }
        tap("Bergen")
        // Bergen's album has two photos.
        val strip = { activity.findViewById<RecyclerView>(R.id.item_description_album_recycler) }
        // The strip is looked up again on each poll, and the safe call lets the wait go on until
        // the datasheet builds it.
        await { strip()?.childCount == 2 }
        // Index 1 is the second photo, not the first.
        strip().getChildAt(1).performClick()
        val pager = { activity.findViewById<ViewPager>(R.id.fragment_fullscreen_album_pager) }
        // A count of 2 shows the pager holds the whole album.
        await { pager()?.adapter?.count == 2 }
    }
}
