package com.talrerel.osmose.core.storage

import com.talrerel.osmose.core.data.DataManager

/** The user's bookmarked furniture, as the local database stores it. */
class Bookmarks private constructor() {

    /** Whether the furniture [furnitureId] is bookmarked. */
    fun isBookmarked(furnitureId: Long): Boolean = DataManager.bookmarks().isInBookmarks(furnitureId)

    companion object {
        private val INSTANCE = Bookmarks()

        /** The bookmarks. */
        @JvmStatic
        fun instance(): Bookmarks = INSTANCE
    }
}
