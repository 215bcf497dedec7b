/*
 * A text view whose text colour follows its state: the theme accent colour when pressed, white
 * when selected, and black otherwise. The accent colour is read from the theme's colorAccent
 * attribute. Drawing is left to the plain TextView.
 */
package callenia.dialogs.date;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class TextViewWithCircularIndicator extends TextView {


    public TextViewWithCircularIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        Paint paint = new Paint();

        int accentColorInt;
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, a reference is followed, so data holds the resolved colour value.
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true);
        accentColorInt = typedValue.data;

        int[] colors = {
                accentColorInt,
                0xffffffff,
                0xff000000,
        };

        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
        paint.setColor(accentColorInt);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);

        // ColorStateList uses the first matching state set, so pressed wins over selected, and the
        // empty set, which matches any state, must come last as the default.
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{
                        android.R.attr.state_pressed,
                },
                new int[]{
                        android.R.attr.state_selected,
                },
                new int[]{
                }
        }, colors);

        setTextColor(colorStateList);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
