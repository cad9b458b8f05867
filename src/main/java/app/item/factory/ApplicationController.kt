package app.item.factory

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * The application's controller of what its screens share beyond a single screen: the changes of
 * the bookmarks.
 */
class ApplicationController {

    /** Tells of the furniture whose bookmark changed. */
    val bookmarkNotifier = BookmarkNotifier()

    /** Tells its observers of the furniture whose bookmark was added or removed, on the main thread. */
    class BookmarkNotifier {
        private val subject = PublishSubject.create<List<Long>>()

        /** The furniture whose bookmark was added or removed, at each change. */
        val changes: Observable<List<Long>>
            get() = subject

        /** Tells the observers that the bookmarks of [furnitureIds] changed. */
        fun addBookmarks(furnitureIds: List<Long>) {
            subject.onNext(furnitureIds)
        }
    }
}
