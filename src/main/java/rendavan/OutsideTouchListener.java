/*
 * Passes touches that land outside a dialog's content view to the dialog as outside touches. On
 * each touch the content bounds are rebuilt from the content view's position plus the root
 * rectangle's left and top offset; touches inside return false so normal dispatch continues.
 * Outside touches are copied, changed and handed to Dialog.onTouchEvent, whose result is returned.
 */
package rendavan;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener {
    private final Dialog dialog;
    private final int left;
    private final int top;
    private final int touchSlop;

    public OutsideTouchListener(Dialog dialog, Rect rootViewRect) {
        this.dialog = dialog;
        // this gives us the offset
        this.left = rootViewRect.left;
        this.top = rootViewRect.top;
        this.touchSlop = ViewConfiguration
                .get(dialog.getContext())
                .getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final View content = v.findViewById(android.R.id.content);
        final int l = left + content.getLeft();
        final int r = l + content.getWidth();
        final int t = top + content.getTop();
        final int b = t + content.getHeight();
        // With left 0, top 50 and content at top 0 with height 400, a touch counts as inside when
        // y is between 50 and 450.
        if (new RectF(l, t, r, b).contains(event.getX(), event.getY())) {
            return false;
        }
        // Pass touches outside the content on to the dialog as an outside touch
        final MotionEvent copy = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            copy.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // Before API 28 the copy becomes an ACTION_DOWN at touchSlop + 1 pixels above and left of
        // the origin, farther than the slop outside the window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            copy.setAction(MotionEvent.ACTION_DOWN);
            copy.setLocation(-touchSlop - 1, -touchSlop - 1);
        }
        v.performClick();
        return dialog.onTouchEvent(copy);
    }
}
