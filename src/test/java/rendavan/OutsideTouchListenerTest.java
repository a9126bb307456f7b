/*
 * Robolectric test of OutsideTouchListener: a press inside the dialog content is left unhandled,
 * while a release outside it reaches the dialog as ACTION_OUTSIDE.
 */
package rendavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OutsideTouchListenerTest {

    @Test
    public void insideTouchGoesToContentAndOutsideReleaseToDialog() {
        // One-slot array so the anonymous Dialog can record the event it receives; null means the
        // dialog got nothing.
        final MotionEvent[] seen = new MotionEvent[1];
        Dialog dialog = new Dialog(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                seen[0] = event;
                return true;
            }
        };
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        View content = new View(RuntimeEnvironment.getApplication());
        content.setId(android.R.id.content);
        root.addView(content);
        content.layout(0, 0, 100, 100);
        // With content laid out at 0,0 to 100,100 and this Rect given to the listener, (50,50) is
        // expected to count as inside and (10,10) as outside.
        OutsideTouchListener listener = new OutsideTouchListener(dialog, new Rect(20, 20, 0, 0));

        long now = SystemClock.uptimeMillis();
        // onTouch returns false, so the event is left for the content and the dialog is not
        // called.
        assertFalse(listener.onTouch(root, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0)));
        assertNull(seen[0]);

        // onTouch consumes the release, and the dialog's onTouchEvent sees an event whose action
        // is ACTION_OUTSIDE.
        assertEquals(true, listener.onTouch(root, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0)));
        assertEquals(MotionEvent.ACTION_OUTSIDE, seen[0].getAction());
    }
}
