/**
 * Stand-in for AndroidX's ConstraintLayout: places each child from its side constraints (to the
 * parent, a sibling or a Guideline), margins and bias; a 0 size fills the space between the two
 * constraints. No chains, ratios or barriers. Only the members this app uses.
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ConstraintLayout extends ViewGroup {
    private static final int NONE = Integer.MIN_VALUE;
    private static final int PENDING = 0;
    private static final int BUSY = 1;
    private static final int DONE = 2;

    /** Creates a layout in code. */
    public ConstraintLayout(Context context) {
        super(context);
    }

    /** Creates a layout from a layout file. */
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Creates a layout from a layout file with a default style. */
    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        // First pass: every child at its own size, which also gives a wrapping layout its size.
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Guideline || child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int marginsH = lp.leftMargin + lp.rightMargin;
            int marginsV = lp.topMargin + lp.bottomMargin;
            child.measure(childSpec(lp.width, availableWidth - marginsH, widthMode),
                    childSpec(lp.height, availableHeight - marginsV, heightMode));
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + marginsH);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + marginsV);
        }
        int width = resolveSize(Math.max(maxWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()),
                widthMeasureSpec);
        int height = resolveSize(Math.max(maxHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()),
                heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Second pass: resolve the constraints, horizontally then vertically (which measures).
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            lp.horizontalState = PENDING;
            lp.verticalState = PENDING;
            lp.resolvedLeft = getPaddingLeft();
            lp.resolvedTop = getPaddingTop();
            lp.resolvedWidth = 0;
            lp.resolvedHeight = 0;
        }
        for (int i = 0; i < getChildCount(); i++) {
            resolveHorizontal(getChildAt(i));
        }
        for (int i = 0; i < getChildCount(); i++) {
            resolveVertical(getChildAt(i), heightMode);
        }
    }

    /** Measure spec of the first pass: fixed sizes exact, match_parent fills, others wrap. */
    private static int childSpec(int dimension, int available, int parentMode) {
        if (dimension > 0) {
            return MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.EXACTLY);
        }
        if (parentMode == MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        int mode = dimension == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
        return MeasureSpec.makeMeasureSpec(Math.max(0, available), mode);
    }

    private static int guidePosition(LayoutParams lp, int start, int size) {
        if (lp.guidePercent >= 0) {
            return start + Math.round(size * lp.guidePercent);
        }
        if (lp.guideBegin >= 0) {
            return start + lp.guideBegin;
        }
        if (lp.guideEnd >= 0) {
            return start + size - lp.guideEnd;
        }
        return start;
    }

    private View childWithId(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == id) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** X of the left (or right) side of the parent's content or of the sibling with the id. */
    private int anchorX(int id, boolean leftSide) {
        if (id == LayoutParams.PARENT_ID) {
            return leftSide ? getPaddingLeft() : getMeasuredWidth() - getPaddingRight();
        }
        View target = childWithId(id);
        if (target == null) {
            return NONE;
        }
        resolveHorizontal(target);
        LayoutParams lp = (LayoutParams) target.getLayoutParams();
        return leftSide ? lp.resolvedLeft : lp.resolvedLeft + lp.resolvedWidth;
    }

    /** Y of the top (or bottom) side of the parent's content or of the sibling with the id. */
    private int anchorY(int id, boolean topSide, int heightMode) {
        if (id == LayoutParams.PARENT_ID) {
            return topSide ? getPaddingTop() : getMeasuredHeight() - getPaddingBottom();
        }
        View target = childWithId(id);
        if (target == null) {
            return NONE;
        }
        resolveVertical(target, heightMode);
        LayoutParams lp = (LayoutParams) target.getLayoutParams();
        return topSide ? lp.resolvedTop : lp.resolvedTop + lp.resolvedHeight;
    }

    private static int firstSet(int first, int second) {
        return first != LayoutParams.UNSET ? first : second;
    }

    private void resolveHorizontal(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp.horizontalState != PENDING) {
            return;
        }
        lp.horizontalState = BUSY;
        int contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (child instanceof Guideline) {
            lp.resolvedWidth = 0;
            if (lp.orientation == LinearLayout.VERTICAL) {
                lp.resolvedLeft = guidePosition(lp, getPaddingLeft(), contentWidth);
            }
            lp.horizontalState = DONE;
            return;
        }
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int leftToLeft = firstSet(rtl ? lp.endToEnd : lp.startToStart, lp.leftToLeft);
        int leftToRight = firstSet(rtl ? lp.endToStart : lp.startToEnd, lp.leftToRight);
        int rightToRight = firstSet(rtl ? lp.startToStart : lp.endToEnd, lp.rightToRight);
        int rightToLeft = firstSet(rtl ? lp.startToEnd : lp.endToStart, lp.rightToLeft);
        int leftAnchor = leftToLeft != LayoutParams.UNSET ? anchorX(leftToLeft, true)
                : leftToRight != LayoutParams.UNSET ? anchorX(leftToRight, false) : NONE;
        int rightAnchor = rightToRight != LayoutParams.UNSET ? anchorX(rightToRight, false)
                : rightToLeft != LayoutParams.UNSET ? anchorX(rightToLeft, true) : NONE;

        boolean gone = child.getVisibility() == GONE;
        int leftMargin = gone ? 0 : lp.leftMargin;
        int rightMargin = gone ? 0 : lp.rightMargin;
        int width;
        if (gone) {
            width = 0;
        } else if (lp.width == LayoutParams.MATCH_PARENT) {
            leftAnchor = getPaddingLeft();
            rightAnchor = getMeasuredWidth() - getPaddingRight();
            width = Math.max(0, contentWidth - leftMargin - rightMargin);
        } else if (lp.width == 0 && leftAnchor != NONE && rightAnchor != NONE) {
            width = Math.max(0, rightAnchor - rightMargin - leftAnchor - leftMargin);
        } else {
            width = child.getMeasuredWidth();
        }
        int left;
        if (leftAnchor != NONE && rightAnchor != NONE) {
            int space = rightAnchor - rightMargin - leftAnchor - leftMargin - width;
            left = leftAnchor + leftMargin + Math.round(space * lp.horizontalBias);
        } else if (leftAnchor != NONE) {
            left = leftAnchor + leftMargin;
        } else if (rightAnchor != NONE) {
            left = rightAnchor - rightMargin - width;
        } else {
            left = getPaddingLeft() + leftMargin;
        }
        lp.resolvedLeft = left;
        lp.resolvedWidth = width;
        lp.horizontalState = DONE;
    }

    private void resolveVertical(View child, int heightMode) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp.verticalState != PENDING) {
            return;
        }
        lp.verticalState = BUSY;
        int contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (child instanceof Guideline) {
            lp.resolvedHeight = 0;
            if (lp.orientation == LinearLayout.HORIZONTAL) {
                lp.resolvedTop = guidePosition(lp, getPaddingTop(), contentHeight);
            }
            lp.verticalState = DONE;
            return;
        }
        int topAnchor = lp.topToTop != LayoutParams.UNSET ? anchorY(lp.topToTop, true, heightMode)
                : lp.topToBottom != LayoutParams.UNSET ? anchorY(lp.topToBottom, false, heightMode) : NONE;
        int bottomAnchor = lp.bottomToBottom != LayoutParams.UNSET ? anchorY(lp.bottomToBottom, false, heightMode)
                : lp.bottomToTop != LayoutParams.UNSET ? anchorY(lp.bottomToTop, true, heightMode) : NONE;

        boolean gone = child.getVisibility() == GONE;
        int topMargin = gone ? 0 : lp.topMargin;
        int bottomMargin = gone ? 0 : lp.bottomMargin;
        int height;
        if (gone) {
            height = 0;
        } else if (lp.height == LayoutParams.MATCH_PARENT) {
            topAnchor = getPaddingTop();
            bottomAnchor = getMeasuredHeight() - getPaddingBottom();
            height = Math.max(0, contentHeight - topMargin - bottomMargin);
        } else if (lp.height == 0 && topAnchor != NONE && bottomAnchor != NONE) {
            height = Math.max(0, bottomAnchor - bottomMargin - topAnchor - topMargin);
        } else if (lp.height > 0) {
            height = lp.height;
        } else {
            // Wrapped height, measured again at the resolved width (text may wrap differently).
            child.measure(MeasureSpec.makeMeasureSpec(lp.resolvedWidth, MeasureSpec.EXACTLY),
                    childSpec(LayoutParams.WRAP_CONTENT, contentHeight - topMargin - bottomMargin, heightMode));
            height = child.getMeasuredHeight();
        }
        int top;
        if (topAnchor != NONE && bottomAnchor != NONE) {
            int space = bottomAnchor - bottomMargin - topAnchor - topMargin - height;
            top = topAnchor + topMargin + Math.round(space * lp.verticalBias);
        } else if (topAnchor != NONE) {
            top = topAnchor + topMargin;
        } else if (bottomAnchor != NONE) {
            top = bottomAnchor - bottomMargin - height;
        } else {
            top = getPaddingTop() + topMargin;
        }
        lp.resolvedTop = top;
        lp.resolvedHeight = height;
        lp.verticalState = DONE;
        if (!gone) {
            child.measure(MeasureSpec.makeMeasureSpec(lp.resolvedWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.layout(lp.resolvedLeft, lp.resolvedTop,
                    lp.resolvedLeft + lp.resolvedWidth, lp.resolvedTop + lp.resolvedHeight);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * Constraints of a child: each side constraint holds the id of a sibling or PARENT_ID, or
     * UNSET; a guideline's place is guidePercent, guideBegin or guideEnd along its orientation.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /** Constraint target meaning the parent layout. */
        public static final int PARENT_ID = 0;
        /** Value of a constraint or guide that is not set. */
        public static final int UNSET = -1;

        /** Left side to the target's left side. */
        public int leftToLeft = UNSET;
        /** Left side to the target's right side. */
        public int leftToRight = UNSET;
        /** Right side to the target's left side. */
        public int rightToLeft = UNSET;
        /** Right side to the target's right side. */
        public int rightToRight = UNSET;
        /** Top side to the target's top side. */
        public int topToTop = UNSET;
        /** Top side to the target's bottom side. */
        public int topToBottom = UNSET;
        /** Bottom side to the target's top side. */
        public int bottomToTop = UNSET;
        /** Bottom side to the target's bottom side. */
        public int bottomToBottom = UNSET;
        /** Start side to the target's start side. */
        public int startToStart = UNSET;
        /** Start side to the target's end side. */
        public int startToEnd = UNSET;
        /** End side to the target's start side. */
        public int endToStart = UNSET;
        /** End side to the target's end side. */
        public int endToEnd = UNSET;
        /** Place between two horizontal constraints, 0 (left) to 1 (right). */
        public float horizontalBias = 0.5f;
        /** Place between two vertical constraints, 0 (top) to 1 (bottom). */
        public float verticalBias = 0.5f;
        /** Guideline: distance from the start of the parent's content. */
        public int guideBegin = UNSET;
        /** Guideline: distance from the end of the parent's content. */
        public int guideEnd = UNSET;
        /** Guideline: place as a fraction of the parent's content. */
        public float guidePercent = UNSET;
        /** Guideline: LinearLayout.HORIZONTAL (a y position) or VERTICAL (an x position). */
        public int orientation = UNSET;

        int horizontalState;
        int verticalState;
        int resolvedLeft;
        int resolvedTop;
        int resolvedWidth;
        int resolvedHeight;

        /** Creates params with the given size (0 fills the space between two constraints). */
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /** Creates params with the size and margins of other params. */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof MarginLayoutParams) {
                MarginLayoutParams margins = (MarginLayoutParams) source;
                setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
                setMarginStart(margins.getMarginStart());
                setMarginEnd(margins.getMarginEnd());
            }
        }

        /** Reads the params of a layout file's child, constraints included. */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                int attrId = attrs.getAttributeNameResource(i);
                boolean isOrientation = attrId == android.R.attr.orientation;
                if (attrId == 0 || !(isOrientation || name.startsWith("layout_constraint"))) {
                    continue;
                }
                TypedArray array = context.obtainStyledAttributes(attrs, new int[] {attrId});
                try {
                    if (isOrientation) {
                        orientation = array.getInt(0, UNSET);
                    } else {
                        readConstraint(name, array);
                    }
                } finally {
                    array.recycle();
                }
            }
        }

        private void readConstraint(String name, TypedArray array) {
            switch (name) {
                case "layout_constraintLeft_toLeftOf": leftToLeft = target(array); break;
                case "layout_constraintLeft_toRightOf": leftToRight = target(array); break;
                case "layout_constraintRight_toLeftOf": rightToLeft = target(array); break;
                case "layout_constraintRight_toRightOf": rightToRight = target(array); break;
                case "layout_constraintTop_toTopOf": topToTop = target(array); break;
                case "layout_constraintTop_toBottomOf": topToBottom = target(array); break;
                case "layout_constraintBottom_toTopOf": bottomToTop = target(array); break;
                case "layout_constraintBottom_toBottomOf": bottomToBottom = target(array); break;
                case "layout_constraintStart_toStartOf": startToStart = target(array); break;
                case "layout_constraintStart_toEndOf": startToEnd = target(array); break;
                case "layout_constraintEnd_toStartOf": endToStart = target(array); break;
                case "layout_constraintEnd_toEndOf": endToEnd = target(array); break;
                case "layout_constraintHorizontal_bias": horizontalBias = array.getFloat(0, 0.5f); break;
                case "layout_constraintVertical_bias": verticalBias = array.getFloat(0, 0.5f); break;
                case "layout_constraintGuide_begin": guideBegin = array.getDimensionPixelOffset(0, UNSET); break;
                case "layout_constraintGuide_end": guideEnd = array.getDimensionPixelOffset(0, UNSET); break;
                case "layout_constraintGuide_percent": guidePercent = array.getFloat(0, UNSET); break;
                default: break;
            }
        }

        /** A sibling's id (an @id reference), or PARENT_ID for "parent". */
        private static int target(TypedArray array) {
            int id = array.getResourceId(0, 0);
            return id != 0 ? id : array.getInt(0, UNSET);
        }
    }
}
