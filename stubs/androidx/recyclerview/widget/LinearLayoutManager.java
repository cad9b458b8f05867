/**
 * Stand-in for AndroidX's LinearLayoutManager: lays every item of a RecyclerView out one after
 * the other, vertically or horizontally. Only the members this app uses.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;

import java.util.List;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    /** Items side by side, scrolling horizontally. */
    public static final int HORIZONTAL = 0;
    /** Items one below the other, scrolling vertically. */
    public static final int VERTICAL = 1;

    private final int orientation;
    private final boolean reverseLayout;

    /** Creates a vertical list. */
    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /** Creates a list with the given orientation, last item first when reverseLayout is set. */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }

    /** Returns the adapter position of the first item at least partly visible, or NO_POSITION. */
    public int findFirstVisibleItemPosition() {
        RecyclerView parent = recyclerView;
        if (parent == null) {
            return RecyclerView.NO_POSITION;
        }
        boolean vertical = isVertical();
        int visibleStart = vertical ? parent.getScrollY() + parent.getPaddingTop()
                : parent.getScrollX() + parent.getPaddingLeft();
        int visibleEnd = vertical ? parent.getScrollY() + parent.getHeight() - parent.getPaddingBottom()
                : parent.getScrollX() + parent.getWidth() - parent.getPaddingRight();
        List<RecyclerView.ViewHolder> holders = parent.holders();
        for (int i = 0; i < holders.size(); i++) {
            View child = holders.get(i).itemView;
            if (child.getVisibility() == View.GONE || child.getParent() != parent) {
                continue;
            }
            int start = vertical ? child.getTop() : child.getLeft();
            int end = vertical ? child.getBottom() : child.getRight();
            if (end > visibleStart && start < visibleEnd) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /** Scrolls at once so that the item at the position starts offset pixels after the padding. */
    public void scrollToPositionWithOffset(int position, int offset) {
        if (recyclerView != null) {
            recyclerView.requestScroll(position, RecyclerView.SNAP_START, offset);
        }
    }

    @Override
    boolean isVertical() {
        return orientation == VERTICAL;
    }

    @Override
    int[] measureItems(RecyclerView parent, int widthSpec, int heightSpec) {
        boolean vertical = isVertical();
        int paddingH = parent.getPaddingLeft() + parent.getPaddingRight();
        int paddingV = parent.getPaddingTop() + parent.getPaddingBottom();
        int mainMode = View.MeasureSpec.getMode(vertical ? heightSpec : widthSpec);
        int mainSize = View.MeasureSpec.getSize(vertical ? heightSpec : widthSpec) - (vertical ? paddingV : paddingH);
        int mainTotal = 0;
        int crossMax = 0;
        for (RecyclerView.ViewHolder holder : parent.holders()) {
            View child = holder.itemView;
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int marginsH = lp.leftMargin + lp.rightMargin;
            int marginsV = lp.topMargin + lp.bottomMargin;
            if (vertical) {
                child.measure(ViewGroup.getChildMeasureSpec(widthSpec, paddingH + marginsH, lp.width),
                        mainAxisSpec(mainMode, mainSize - marginsV, lp.height));
                mainTotal += child.getMeasuredHeight() + marginsV;
                crossMax = Math.max(crossMax, child.getMeasuredWidth() + marginsH);
            } else {
                child.measure(mainAxisSpec(mainMode, mainSize - marginsH, lp.width),
                        ViewGroup.getChildMeasureSpec(heightSpec, paddingV + marginsV, lp.height));
                mainTotal += child.getMeasuredWidth() + marginsH;
                crossMax = Math.max(crossMax, child.getMeasuredHeight() + marginsV);
            }
        }
        return vertical ? new int[] {crossMax + paddingH, mainTotal + paddingV}
                : new int[] {mainTotal + paddingH, crossMax + paddingV};
    }

    /** Measure spec along the scrolling axis: fixed sizes exact, match_parent fills, others free. */
    private static int mainAxisSpec(int parentMode, int available, int dimension) {
        if (dimension >= 0) {
            return View.MeasureSpec.makeMeasureSpec(dimension, View.MeasureSpec.EXACTLY);
        }
        // Under an AT_MOST parent, AndroidX gives match_parent children an AT_MOST spec of the
        // available size; this stub always makes it EXACTLY.
        if (dimension == ViewGroup.LayoutParams.MATCH_PARENT && parentMode != View.MeasureSpec.UNSPECIFIED) {
            return View.MeasureSpec.makeMeasureSpec(Math.max(0, available), View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    @Override
    int layoutItems(RecyclerView parent) {
        boolean vertical = isVertical();
        List<RecyclerView.ViewHolder> holders = parent.holders();
        int position = vertical ? parent.getPaddingTop() : parent.getPaddingLeft();
        int count = holders.size();
        for (int n = 0; n < count; n++) {
            // With reverseLayout the last item is placed first, from the top or left padding, so a
            // short list sits at the start; AndroidX's LinearLayoutManager lays reversed items out
            // from the end, with item 0 at the bottom or right.
            View child = holders.get(reverseLayout ? count - 1 - n : n).itemView;
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (vertical) {
                int top = position + lp.topMargin;
                int left = parent.getPaddingLeft() + lp.leftMargin;
                child.layout(left, top, left + width, top + height);
                position = top + height + lp.bottomMargin;
            } else {
                int left = position + lp.leftMargin;
                int top = parent.getPaddingTop() + lp.topMargin;
                child.layout(left, top, left + width, top + height);
                position = left + width + lp.rightMargin;
            }
        }
        return position + (vertical ? parent.getPaddingBottom() : parent.getPaddingRight());
    }
}
