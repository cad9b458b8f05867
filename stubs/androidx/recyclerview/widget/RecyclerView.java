/**
 * Stand-in for AndroidX's RecyclerView: a scrollable ViewGroup that creates and binds one holder
 * per adapter item (no recycling) and places them as its LayoutManager says. Only the members
 * this app uses.
 */
package androidx.recyclerview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    /** Position value meaning "no position". */
    public static final int NO_POSITION = -1;

    /** Snap values used when scrolling to a position (same meaning as LinearSmoothScroller's). */
    static final int SNAP_START = -1;
    static final int SNAP_END = 1;
    static final int SNAP_ANY = 0;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private boolean hasFixedSize;

    /** Set when the holders must be brought in line with the adapter at the next measure. */
    private boolean needsSync;
    /** Set while holders are created and bound, so their views' layout requests are ignored. */
    private boolean blockRequestLayout;
    /** Main-axis length of the laid out content, paddings included. */
    private int contentLength;

    private int pendingScrollPosition = NO_POSITION;
    private int pendingScrollSnap;
    private int pendingScrollOffset;
    private SmoothScroller pendingSmoothScroller;
    private ValueAnimator scrollAnimator;

    private final int touchSlop;
    private float lastTouchX;
    private float lastTouchY;
    private boolean dragging;

    /** Creates a RecyclerView in code. */
    public RecyclerView(Context context) {
        this(context, null);
    }

    /** Creates a RecyclerView from a layout. */
    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** Creates a RecyclerView from a layout with a default style. */
    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setVerticalScrollBarEnabled(true);
    }

    /** Sets the adapter whose items are shown; the previous one's views are removed. */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.attached.remove(this);
        }
        removeAllViews();
        holders.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.attached.add(this);
        }
        scrollTo(0, 0);
        needsSync = true;
        requestLayout();
    }

    /** Returns the adapter, or null. */
    public Adapter getAdapter() {
        return adapter;
    }

    /** Sets the layout manager that places the item views. */
    public void setLayoutManager(LayoutManager layout) {
        if (layout != null && layout.recyclerView != null && layout.recyclerView != this) {
            throw new IllegalArgumentException("LayoutManager is already attached to a RecyclerView");
        }
        if (layoutManager != null) {
            layoutManager.recyclerView = null;
        }
        layoutManager = layout;
        if (layout != null) {
            layout.recyclerView = this;
        }
        needsSync = true;
        requestLayout();
    }

    /** Returns the layout manager, or null. */
    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /** Records that the size of this view does not depend on the adapter's content. */
    public void setHasFixedSize(boolean hasFixedSize) {
        this.hasFixedSize = hasFixedSize;
    }

    /** Adds a listener told of every scroll of the content. */
    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /** Scrolls at once so that the item at the position is visible, moving as little as needed. */
    public void scrollToPosition(int position) {
        requestScroll(position, SNAP_ANY, 0);
    }

    /** Scroll request of LinearLayoutManager and scrollToPosition, applied once laid out. */
    void requestScroll(int position, int snap, int offset) {
        stopScrollAnimation();
        pendingScrollPosition = position;
        pendingScrollSnap = snap;
        pendingScrollOffset = offset;
        if (isUpToDate()) {
            applyPendingScrolls();
        } else {
            requestLayout();
        }
    }

    /** Smooth scroll request of LayoutManager.startSmoothScroll, started once laid out. */
    void requestSmoothScroll(SmoothScroller smoothScroller) {
        stopScrollAnimation();
        pendingSmoothScroller = smoothScroller;
        if (isUpToDate()) {
            applyPendingScrolls();
        } else {
            requestLayout();
        }
    }

    private boolean isUpToDate() {
        return !needsSync && !isLayoutRequested() && isLaidOut();
    }

    private boolean isVertical() {
        return layoutManager == null || layoutManager.isVertical();
    }

    /** Brings the holders in line with the adapter: creates, replaces, drops and binds them. */
    private void syncHolders() {
        if (!needsSync) {
            return;
        }
        needsSync = false;
        blockRequestLayout = true;
        try {
            int count = adapter == null ? 0 : adapter.getItemCount();
            while (holders.size() > count) {
                ViewHolder dropped = holders.remove(holders.size() - 1);
                removeViewInLayout(dropped.itemView);
            }
            for (int i = 0; i < count; i++) {
                int viewType = adapter.getItemViewType(i);
                ViewHolder holder = i < holders.size() ? holders.get(i) : null;
                if (holder == null || holder.viewType != viewType) {
                    if (holder != null) {
                        removeViewInLayout(holder.itemView);
                    }
                    holder = createHolder(viewType);
                    if (i < holders.size()) {
                        holders.set(i, holder);
                    } else {
                        holders.add(holder);
                    }
                    addViewInLayout(holder.itemView, i, holder.itemView.getLayoutParams() != null
                            ? holder.itemView.getLayoutParams() : generateDefaultLayoutParams(), true);
                }
                holder.position = i;
                if (holder.needsBind) {
                    holder.needsBind = false;
                    bindHolder(holder, i);
                }
            }
        } finally {
            blockRequestLayout = false;
        }
    }

    @SuppressWarnings("unchecked")
    private ViewHolder createHolder(int viewType) {
        ViewHolder holder = adapter.onCreateViewHolder(this, viewType);
        if (holder.itemView.getParent() != null) {
            throw new IllegalStateException("ViewHolder views must not be attached when created");
        }
        holder.viewType = viewType;
        return holder;
    }

    @SuppressWarnings("unchecked")
    private void bindHolder(ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
    }

    /** Adapter notification: every item may have changed. */
    void onDataSetChanged() {
        for (ViewHolder holder : holders) {
            holder.needsBind = true;
        }
        needsSync = true;
        requestLayout();
    }

    /** Adapter notification: the items in the range must be bound again. */
    void onItemRangeChanged(int start, int count) {
        for (int i = Math.max(0, start); i < Math.min(holders.size(), start + count); i++) {
            holders.get(i).needsBind = true;
        }
        needsSync = true;
        requestLayout();
    }

    /** Adapter notification: the items in the range are gone. */
    void onItemRangeRemoved(int start, int count) {
        int from = Math.max(0, start);
        int to = Math.min(holders.size(), start + count);
        for (int i = to - 1; i >= from; i--) {
            ViewHolder removed = holders.remove(i);
            removeView(removed.itemView);
            removed.position = NO_POSITION;
        }
        needsSync = true;
        requestLayout();
    }

    /** Holders in adapter order, for the layout manager. */
    List<ViewHolder> holders() {
        return holders;
    }

    @Override
    public void requestLayout() {
        if (!blockRequestLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (layoutManager == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
            return;
        }
        syncHolders();
        int[] size = layoutManager.measureItems(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolveSize(Math.max(size[0], getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(size[1], getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutManager == null) {
            return;
        }
        contentLength = layoutManager.layoutItems(this);
        scrollToClamped(getScrollX(), getScrollY());
        applyPendingScrolls();
    }

    private int viewportLength() {
        return isVertical() ? getHeight() : getWidth();
    }

    private int maxScroll() {
        return Math.max(0, contentLength - viewportLength());
    }

    private int currentScroll() {
        return isVertical() ? getScrollY() : getScrollX();
    }

    private void scrollToClamped(int x, int y) {
        int max = maxScroll();
        if (isVertical()) {
            scrollTo(0, Math.max(0, Math.min(y, max)));
        } else {
            scrollTo(Math.max(0, Math.min(x, max)), 0);
        }
    }

    private void scrollMainTo(int value) {
        if (isVertical()) {
            scrollToClamped(0, value);
        } else {
            scrollToClamped(value, 0);
        }
    }

    private void applyPendingScrolls() {
        if (pendingScrollPosition != NO_POSITION) {
            int target = scrollFor(pendingScrollPosition, pendingScrollSnap, pendingScrollOffset);
            pendingScrollPosition = NO_POSITION;
            if (target >= 0) {
                scrollMainTo(target);
            }
        }
        if (pendingSmoothScroller != null) {
            SmoothScroller smoothScroller = pendingSmoothScroller;
            pendingSmoothScroller = null;
            int snap = smoothScroller.snapPreference(isVertical());
            int target = scrollFor(smoothScroller.getTargetPosition(), snap, 0);
            if (target >= 0) {
                animateScrollTo(Math.max(0, Math.min(target, maxScroll())));
            }
        }
    }

    /**
     * Returns the main-axis scroll that shows the item at the position as the snap asks, or -1
     * when there is no such item.
     */
    private int scrollFor(int position, int snap, int offset) {
        if (position < 0 || position >= holders.size()) {
            return -1;
        }
        View child = holders.get(position).itemView;
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        boolean vertical = isVertical();
        int start = vertical ? child.getTop() - lp.topMargin : child.getLeft() - lp.leftMargin;
        int end = vertical ? child.getBottom() + lp.bottomMargin : child.getRight() + lp.rightMargin;
        int paddingStart = vertical ? getPaddingTop() : getPaddingLeft();
        int paddingEnd = vertical ? getPaddingBottom() : getPaddingRight();
        int alignStart = start - paddingStart - offset;
        int alignEnd = end - (viewportLength() - paddingEnd);
        if (snap == SNAP_START) {
            return alignStart;
        }
        if (snap == SNAP_END) {
            return alignEnd;
        }
        int current = currentScroll();
        if (start - paddingStart < current) {
            return alignStart;
        }
        if (alignEnd > current) {
            return Math.min(alignEnd, alignStart);
        }
        return current;
    }

    private void animateScrollTo(int target) {
        int from = currentScroll();
        if (from == target) {
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(from, target);
        scrollAnimator.setDuration(300);
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.addUpdateListener(animation -> scrollMainTo((Integer) animation.getAnimatedValue()));
        scrollAnimator.start();
    }

    private void stopScrollAnimation() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, l - oldl, t - oldt);
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        return isVertical() && layoutManager != null ? contentLength : super.computeVerticalScrollRange();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return !isVertical() && layoutManager != null ? contentLength : super.computeHorizontalScrollRange();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layoutManager == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScrollAnimation();
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(event);
                if (dragging) {
                    float delta = isVertical() ? lastTouchY - event.getY() : lastTouchX - event.getX();
                    scrollMainTo(currentScroll() + Math.round(delta));
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void startDragIfMoved(MotionEvent event) {
        if (dragging || maxScroll() == 0) {
            return;
        }
        float delta = isVertical() ? event.getY() - lastTouchY : event.getX() - lastTouchX;
        if (Math.abs(delta) > touchSlop) {
            dragging = true;
            lastTouchX = event.getX();
            lastTouchY = event.getY();
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * Gives the views of the list: creates a holder per view type and binds it to an item.
     *
     * @param <VH> the holder type
     */
    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> attached = new ArrayList<>();

        /** Creates a holder with a new, unattached view for the given view type. */
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        /** Shows the item at the position in the holder's views. */
        public abstract void onBindViewHolder(VH holder, int position);

        /** Returns the number of items. */
        public abstract int getItemCount();

        /** Returns the view type of the item at the position; 0 unless overridden. */
        public int getItemViewType(int position) {
            return 0;
        }

        /** Tells the attached lists that any item may have changed: every item is bound again. */
        public final void notifyDataSetChanged() {
            for (RecyclerView recyclerView : new ArrayList<>(attached)) {
                recyclerView.onDataSetChanged();
            }
        }

        /** Tells the attached lists that the item at the position changed. */
        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1);
        }

        /** Tells the attached lists that the items in the range changed. */
        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            for (RecyclerView recyclerView : new ArrayList<>(attached)) {
                recyclerView.onItemRangeChanged(positionStart, itemCount);
            }
        }

        /** Tells the attached lists that the items in the range were removed. */
        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (RecyclerView recyclerView : new ArrayList<>(attached)) {
                recyclerView.onItemRangeRemoved(positionStart, itemCount);
            }
        }
    }

    /** Holds the view of one item. */
    public abstract static class ViewHolder {
        /** The item's view. */
        public final View itemView;
        int position = NO_POSITION;
        int viewType;
        boolean needsBind = true;

        /** Creates a holder for the given item view. */
        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    /** Places the item views of a RecyclerView. */
    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        /** Starts scrolling the attached RecyclerView smoothly to the scroller's target position. */
        public void startSmoothScroll(SmoothScroller smoothScroller) {
            if (recyclerView != null) {
                recyclerView.requestSmoothScroll(smoothScroller);
            }
        }

        /** Whether the items follow each other vertically. */
        abstract boolean isVertical();

        /** Measures the item views; returns the content width and height, paddings included. */
        abstract int[] measureItems(RecyclerView parent, int widthSpec, int heightSpec);

        /** Lays the item views out; returns the main-axis content length, paddings included. */
        abstract int layoutItems(RecyclerView parent);
    }

    /** Scrolls the list smoothly to a target position. */
    public abstract static class SmoothScroller {
        private int targetPosition = NO_POSITION;

        /** Sets the adapter position to scroll to. */
        public void setTargetPosition(int targetPosition) {
            this.targetPosition = targetPosition;
        }

        /** Returns the adapter position to scroll to. */
        public int getTargetPosition() {
            return targetPosition;
        }

        /** Where the target ends up: SNAP_START, SNAP_END or SNAP_ANY. */
        abstract int snapPreference(boolean vertical);
    }

    /** Told when the content of a RecyclerView scrolls. */
    public abstract static class OnScrollListener {
        /** Called after a scroll by dx, dy pixels. */
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
