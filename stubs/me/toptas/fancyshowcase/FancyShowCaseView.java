/** Stand-in for FancyShowCaseView: a dimmed full-screen overlay added to the activity's decor view, leaving the focused view uncovered. */
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;
import me.toptas.fancyshowcase.internal.AndroidProperties;
import me.toptas.fancyshowcase.internal.FocusedView;
import me.toptas.fancyshowcase.internal.Properties;
import me.toptas.fancyshowcase.listener.DismissListener;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

/**
 * Puts a dimmed overlay over the whole activity window. show() adds either the inflated custom
 * layout (then tells the inflate listener) or a centred white title, attaches itself to the decor
 * view and plays the enter animation. onDraw dims everything with an even-odd path, so a circle
 * around the focused view, half its diagonal in radius, stays clear, with an optional border. A
 * tap hides the overlay when closeOnTouch is set. hide() detaches it and calls the dismiss
 * listener, and does nothing once it is already detached.
 */
public class FancyShowCaseView extends FrameLayout {
    private final Activity activity;
    private final Properties props;
    private final AndroidProperties androidProps;
    private final Animation enterAnimation;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final int[] ownLocation = new int[2];
    private final int[] targetLocation = new int[2];

    /**
     * Builds the overlay for the activity; it is shown by {@link #show()}.
     * enterAnimation, when not null, is played as the overlay appears.
     */
    public FancyShowCaseView(Activity activity, Properties props, AndroidProperties androidProps,
            Animation enterAnimation) {
        super(activity);
        this.activity = activity;
        this.props = props;
        this.androidProps = androidProps;
        this.enterAnimation = enterAnimation;
        dimPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
        setWillNotDraw(false);
        // Clickable, so touches do not reach the views under the overlay.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FancyShowCaseView.this.props.getCloseOnTouch()) {
                    hide();
                }
            }
        });
    }

    /** Shows the overlay over the activity's window. */
    public void show() {
        Context context = activity;
        if (props.getCustomViewRes() != 0) {
            View custom = LayoutInflater.from(context).inflate(props.getCustomViewRes(), this, false);
            addView(custom);
            OnViewInflateListener listener = props.getViewInflateListener();
            if (listener != null) {
                listener.onViewInflated(custom);
            }
        } else {
            TextView title = new TextView(context);
            CharSequence spanned = androidProps == null ? null : androidProps.getSpannedTitle();
            title.setText(spanned != null ? spanned : props.getTitle());
            title.setTextColor(Color.WHITE);
            title.setGravity(Gravity.CENTER);
            addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (enterAnimation != null) {
            startAnimation(enterAnimation);
        }
    }

    /** Removes the overlay and tells the dismiss listener. */
    public void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(this);
        DismissListener listener = props.getDismissListener();
        if (listener != null) {
            listener.onDismiss(this);
        }
    }

    /** Draws the dim over the whole overlay, with a circular hole and border around the focused view. */
    @Override
    protected void onDraw(Canvas canvas) {
        dimPaint.setColor(props.getBackgroundColor());
        dimPath.reset();
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        FocusedView focused = props.getFocusedView();
        View target = focused == null ? null : focused.getView();
        if (target == null) {
            canvas.drawPath(dimPath, dimPaint);
            return;
        }
        getLocationInWindow(ownLocation);
        target.getLocationInWindow(targetLocation);
        float centerX = targetLocation[0] - ownLocation[0] + target.getWidth() / 2f;
        float centerY = targetLocation[1] - ownLocation[1] + target.getHeight() / 2f;
        float radius = (float) Math.hypot(target.getWidth(), target.getHeight()) / 2f;
        dimPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        canvas.drawPath(dimPath, dimPaint);
        if (props.getFocusBorderSize() > 0) {
            borderPaint.setColor(props.getFocusBorderColor());
            borderPaint.setStrokeWidth(props.getFocusBorderSize());
            canvas.drawCircle(centerX, centerY, radius, borderPaint);
        }
    }
}
