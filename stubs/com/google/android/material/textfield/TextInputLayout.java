/** Stand-in for Material's TextInputLayout: a vertical layout with a hint label, a frame holding the EditText, and an error text. */
package com.google.android.material.textfield;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputLayout extends LinearLayout {
    private final TextView hintView;
    private final FrameLayout inputFrame;
    private final TextView errorView;

    /** Creates an empty layout. */
    public TextInputLayout(Context context) {
        this(context, null);
    }

    /** Creates the layout when inflated from XML; an EditText child goes into the inner frame. */
    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        hintView = new TextView(context);
        hintView.setVisibility(GONE);
        inputFrame = new FrameLayout(context);
        errorView = new TextView(context);
        errorView.setTextColor(Color.RED);
        errorView.setVisibility(GONE);
        super.addView(hintView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(inputFrame, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(errorView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Puts EditText children into the inner frame, so the EditText's parent's parent is this layout. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof EditText) {
            inputFrame.addView(child, -1, params);
        } else {
            super.addView(child, index, params);
        }
    }

    /** Shows the given hint as a label above the field; null or empty hides the label. */
    public void setHint(CharSequence hint) {
        hintView.setText(hint);
        hintView.setVisibility(hint == null || hint.length() == 0 ? GONE : VISIBLE);
    }

    /** Returns the hint shown above the field, or null if none. */
    public CharSequence getHint() {
        return hintView.getVisibility() == VISIBLE ? hintView.getText() : null;
    }

    /** Shows the given error below the field; null or empty clears it. */
    public void setError(CharSequence error) {
        errorView.setText(error);
        errorView.setVisibility(error == null || error.length() == 0 ? GONE : VISIBLE);
    }

    /** Returns the error shown below the field, or null if none. */
    public CharSequence getError() {
        return errorView.getVisibility() == VISIBLE ? errorView.getText() : null;
    }
}
