/**
 * Stand-in for AndroidX's PagerAdapter: gives the pages of a ViewPager. Only the members this app
 * uses, plus the page contract the pager needs.
 */
package androidx.viewpager.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    /** Returns the number of pages. */
    public abstract int getCount();

    /** Creates the page at the position, adds its view to the container and returns its key. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Removes the page at the position, whose key instantiateItem returned, from the container. */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    /** Whether the view is the page with the given key. */
    public abstract boolean isViewFromObject(View view, Object object);

    /** Tells the pager showing this adapter that the pages changed; the current page is rebuilt. */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
