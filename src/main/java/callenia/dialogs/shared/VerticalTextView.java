/*
 * A text view drawn rotated a quarter turn, reading top to bottom by default or bottom to top when
 * its gravity is BOTTOM. onMeasure swaps width and height so the parent lays it out in its rotated
 * size. onDraw rotates the canvas and draws the text layout directly.
 */
package callenia.dialogs.shared;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class VerticalTextView extends TextView {

    public final boolean topDown;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final int gravity = getGravity();
        // BOTTOM is turned into TOP while keeping the horizontal part, because the layout is drawn
        // in rotated space, where the bottom-up direction is chosen by topDown instead.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = false;
        } else {
            topDown = true;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        final TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        canvas.save();

        // Top-down moves the origin to the right edge and turns 90 degrees clockwise. Bottom-up
        // moves it to the bottom edge and turns 90 degrees counter-clockwise.
        if (topDown) {
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }

        // Padding is applied in rotated space so the text starts inside the compound and extended
        // padding.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

        getLayout().draw(canvas);
        canvas.restore();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are passed swapped, so the text is measured as if unrotated. The swap back
        // then gives, e.g., a 300 by 40 text a measured size of 40 by 300.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);

        final int width = getMeasuredHeight();
        final int height = getMeasuredWidth();

        setMeasuredDimension(width, height);
    }
}
