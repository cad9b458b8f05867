/**
 * Stand-in for AndroidX's ViewPager: shows the current page of its PagerAdapter, filling the
 * pager, and switches pages with setCurrentItem. Only the members this app uses.
 */
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {
    private PagerAdapter adapter;
    private int currentItem;
    private Object currentObject;
    private int currentObjectPosition = -1;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            destroyCurrentPage();
            populate();
        }
    };

    /** Creates a pager in code. */
    public ViewPager(Context context) {
        super(context);
    }

    /** Creates a pager from a layout. */
    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the adapter giving the pages and shows its first page. */
    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterObserver(observer);
            destroyCurrentPage();
        }
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null) {
            adapter.registerObserver(observer);
            populate();
        }
    }

    /** Returns the adapter, or null. */
    public PagerAdapter getAdapter() {
        return adapter;
    }

    /** Shows the page at the position (kept within the adapter's pages). */
    public void setCurrentItem(int item) {
        currentItem = item;
        populate();
    }

    private void destroyCurrentPage() {
        if (currentObjectPosition >= 0) {
            adapter.destroyItem(this, currentObjectPosition, currentObject);
            currentObject = null;
            currentObjectPosition = -1;
        }
    }

    /** Makes the shown page the current item's, building it through the adapter when needed. */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        currentItem = count == 0 ? 0 : Math.max(0, Math.min(currentItem, count - 1));
        if (currentObjectPosition == currentItem && count > 0) {
            return;
        }
        destroyCurrentPage();
        if (count > 0) {
            currentObject = adapter.instantiateItem(this, currentItem);
            currentObjectPosition = currentItem;
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(getPaddingLeft(), getPaddingTop(),
                        getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
