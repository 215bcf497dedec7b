/*
 * A text view that scrolls its own content vertically by touch and can fling, and that can load a
 * font from the app assets named by a layout attribute. onTouchEvent turns drags into clamped
 * scrollTo calls and starts a Scroller fling on release. computeScroll then advances that fling
 * frame by frame. scrollOffset holds the last vertical scroll position and is shared by both
 * paths, so each touch event ends by syncing it with getScrollY.
 */
package callenia.core.widget;

import attrs.TextViewAttrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

public class TextView extends android.widget.TextView {

    /**
     * Scaled for screen density by ViewConfiguration; a release only starts a fling above the
     * minimum, and measured speed is capped at the maximum.
     */
    public final int minFlingVelocity;
    public final int maxFlingVelocity;
    public final Scroller scroller;

    /**
     * Obtained on the first touch event and recycled only when a release does not start a fling.
     */
    public VelocityTracker velocityTracker;
    public int scrollOffset;
    public float lastTouchY;

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        scroller = new Scroller(context);
        scrollOffset = 0;

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // Index 0 of TextViewAttrs.attrs is read as an asset path for a font; without that
        // attribute the default typeface is kept.
        final TypedArray attributes = context.obtainStyledAttributes(
                attrs, TextViewAttrs.attrs);
        final String font = attributes.getString(0);
        attributes.recycle();

        if (font != null) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), font);
            setTypeface(typeface);
        }
    }

    @Override
    public final void computeScroll() {
        // computeScrollOffset returns false once the fling ends, so invalidation stops and the
        // view settles at its last position.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scrollOffset = scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        final int action = event.getAction();
        final float eventY = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchY = eventY;
                break;

            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up, which scrolls the content further down; e.g.
                // lastTouchY 500 and eventY 420 give deltaY 80.
                final int deltaY = (int) (lastTouchY - eventY);
                lastTouchY = eventY;

                int scrollY = scrollOffset + deltaY;

                // The upper bound is the text height minus the view height. E.g. with text 1200
                // px, view 800 px, offset 350 and deltaY 100, scrollY 450 is clamped to 400.
                if ((deltaY > 0) && (scrollY > (getLayout().getLineTop(getLineCount()) - getHeight()))) {
                    scrollY = getLayout().getLineTop(getLineCount()) - getHeight();
                }

                // Applied after the upper clamp, so text shorter than the view ends at 0 rather
                // than at a negative bound.
                if (scrollY < 0) {
                    scrollY = 0;
                }

                if (scrollOffset != scrollY) {
                    scrollTo(0, scrollY);
                    computeScroll();
                }
                break;

            case MotionEvent.ACTION_UP:
                // 1000 makes the velocity pixels per second, the same unit as the fling limits.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int velocity = (int) velocityTracker.getYVelocity();

                if (Math.abs(velocity) > minFlingVelocity) {
                    final int startY = scrollOffset;
                    final int height = getLayout().getLineTop(getLineCount()) - getHeight();
                    // The velocity is negated because a downward finger motion must scroll toward
                    // smaller Y. The fling is limited to the range 0 to the same text-minus-view
                    // height used while dragging.
                    scroller.fling(0, startY, 0, -velocity, 0, 0, 0, height);
                    postInvalidate();
                } else if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }

        scrollOffset = getScrollY();
        return true;
    }
}
