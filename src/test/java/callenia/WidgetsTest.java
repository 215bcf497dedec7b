/*
 * Robolectric tests of custom widgets: the log TextView's font and touch scrolling,
 * VerticalTextView's swapped measuring and rotation, the circular indicator's text colors, and
 * IntListPreference's entries read from attributes. Each test builds its widget on the real
 * application context. It then checks the widget through measured sizes, scroll position, recorded
 * canvas calls or text color.
 */
package callenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import callenia.core.IntListPreference;
import callenia.core.widget.TextView;
import callenia.dialogs.date.TextViewWithCircularIndicator;
import callenia.dialogs.shared.VerticalTextView;

import pro.jalreria.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * An UNSPECIFIED spec lets a view take its natural size.
     */
    private final int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    /**
     * The event clock, advanced 10 ms per touch so each MotionEvent comes later than the one
     * before.
     */
    private long time;

    private void touch(TextView view, int action, int y) {
        // x is always 0; only y matters for the vertical scroll checks.
        view.onTouchEvent(MotionEvent.obtain(0, time += 10, action, 0, y, 0));
    }

    @Test
    public void logViewLoadsItsFontAndKeepsDragsAndFlingsWithinItsText() {
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.view_log, null);
        // The view_log layout must load its typeface from the fonts/mono.ttf asset, which the
        // shadow reports as the family name.
        assertEquals("fonts/mono.ttf", shadowOf(view.getTypeface()).getFontDescription().getFamilyName());
        view.setText("line\n".repeat(60));
        int exactly = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        view.measure(exactly, exactly);
        view.layout(0, 0, 300, 300);
        // The largest allowed scroll is the bottom of the last line minus the 300-pixel height,
        // which puts the last line's end at the view's bottom.
        int last = view.getLayout().getLineTop(view.getLineCount()) - 300;

        touch(view, MotionEvent.ACTION_DOWN, 0);
        // A drag far past either end must clamp, first to last and then to 0, and never overshoot.
        touch(view, MotionEvent.ACTION_MOVE, -100000);
        assertEquals(last, view.getScrollY());
        touch(view, MotionEvent.ACTION_MOVE, 100000);
        assertEquals(0, view.getScrollY());

        // A new gesture drags from y 300 to 100 and is released, which flings; after ten seconds
        // of looper time and a computeScroll the fling must have stopped exactly at last.
        touch(view, MotionEvent.ACTION_DOWN, 300);
        touch(view, MotionEvent.ACTION_MOVE, 100);
        touch(view, MotionEvent.ACTION_UP, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        view.computeScroll();
        assertEquals(last, view.getScrollY());
    }

    private static float turn(VerticalTextView view) {
        float[] turn = new float[1];
        // The Canvas subclass records the angle passed to rotate, so the test reads the view's
        // turn without drawing any pixels.
        view.onDraw(new Canvas() {
            @Override
            public void rotate(float degrees) {
                turn[0] = degrees;
            }
        });
        return turn[0];
    }

    @Test
    public void verticalTextMeasuresSwappedAndReadsBottomUpOnlyWithBottomGravity() {
        android.widget.TextView plain = new android.widget.TextView(context);
        VerticalTextView up = new VerticalTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.gravity, "bottom").build());
        VerticalTextView down = new VerticalTextView(context, Robolectric.buildAttributeSet().build());
        for (android.widget.TextView view : new android.widget.TextView[] {plain, up, down}) {
            view.setText("Vertical text");
            view.measure(any, any);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        assertEquals(plain.getMeasuredWidth(), up.getMeasuredHeight());
        assertEquals(plain.getMeasuredHeight(), up.getMeasuredWidth());
        // Bottom gravity turns the text -90 degrees so it reads bottom up, while the default
        // gravity turns it 90.
        assertEquals(-90, turn(up), 0);
        assertEquals(90, turn(down), 0);
    }

    @Test
    public void circularIndicatorTextIsAccentPressedWhiteSelectedBlackOtherwise() {
        TextViewWithCircularIndicator view = new TextViewWithCircularIndicator(
                new ContextThemeWrapper(context, R.style.AppTheme), Robolectric.buildAttributeSet().build());
        view.setPressed(true);
        view.setSelected(true);
        assertEquals(context.getColor(R.color.colorAccent), view.getCurrentTextColor());
        view.setPressed(false);
        assertEquals(0xffffffff, view.getCurrentTextColor());
        view.setSelected(false);
        assertEquals(0xff000000, view.getCurrentTextColor());
    }

    @Test
    public void intListPreferenceInflatesAsAListPreference() {
        IntListPreference preference = new IntListPreference(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.entries, "@android:array/emailAddressTypes")
                .addAttribute(android.R.attr.entryValues, "@android:array/emailAddressTypes").build());
        // The same resource array backs both attributes, so the entries and the entry values must
        // each equal it.
        CharSequence[] types = context.getResources().getTextArray(android.R.array.emailAddressTypes);
        assertArrayEquals(types, preference.getEntries());
        assertArrayEquals(types, preference.getEntryValues());
    }
}
