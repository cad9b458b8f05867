/*
 * Fills a vertical RecyclerView row by row, spanCount items at a time, each row advancing by its
 * tallest item.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidX's GridLayoutManager: a vertical grid lays the items out in rows of
 * spanCount cells of equal width, each row as tall as its tallest item; a horizontal one places
 * them as a horizontal list. Only the members this app uses.
 */
public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;

    /** Creates a grid of spanCount items per line, with the given orientation. */
    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // Span counts below 1 become 1 here; AndroidX's GridLayoutManager throws
        // IllegalArgumentException instead.
        this.spanCount = Math.max(1, spanCount);
    }

    @Override
    int[] measureItems(RecyclerView parent, int widthSpec, int heightSpec) {
        // Horizontal grids become a single row here; AndroidX stacks spanCount items per column.
        if (!isVertical()) {
            return super.measureItems(parent, widthSpec, heightSpec);
        }
        int paddingH = parent.getPaddingLeft() + parent.getPaddingRight();
        int paddingV = parent.getPaddingTop() + parent.getPaddingBottom();
        int cellWidth = Math.max(0, View.MeasureSpec.getSize(widthSpec) - paddingH) / spanCount;
        int total = 0;
        int rowHeight = 0;
        int cell = 0;
        for (View child : visibleItems(parent)) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth - lp.leftMargin - lp.rightMargin), View.MeasureSpec.EXACTLY),
                    lp.height >= 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                            : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            if (++cell == spanCount) {
                total += rowHeight;
                rowHeight = 0;
                cell = 0;
            }
        }
        total += rowHeight;
        return new int[] {View.MeasureSpec.getSize(widthSpec), total + paddingV};
    }

    @Override
    int layoutItems(RecyclerView parent) {
        if (!isVertical()) {
            return super.layoutItems(parent);
        }
        int cellWidth = Math.max(0, parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()) / spanCount;
        int top = parent.getPaddingTop();
        int rowHeight = 0;
        int cell = 0;
        // Adapter order is kept even with reverseLayout, which AndroidX's grid honours.
        for (View child : visibleItems(parent)) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = parent.getPaddingLeft() + cell * cellWidth + lp.leftMargin;
            child.layout(left, top + lp.topMargin, left + child.getMeasuredWidth(), top + lp.topMargin + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            if (++cell == spanCount) {
                top += rowHeight;
                rowHeight = 0;
                cell = 0;
            }
        }
        return top + rowHeight + parent.getPaddingBottom();
    }

    /** The items' views that are not gone, in adapter order. */
    private static List<View> visibleItems(RecyclerView parent) {
        List<View> views = new ArrayList<>();
        for (RecyclerView.ViewHolder holder : parent.holders()) {
            if (holder.itemView.getVisibility() != View.GONE) {
                views.add(holder.itemView);
            }
        }
        return views;
    }
}
