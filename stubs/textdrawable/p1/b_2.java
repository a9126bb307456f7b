// Stands in for the TextDrawable library (com.amulyakhare.textdrawable.TextDrawable), which no registry here
// serves: a round letter tile, with only the members the app calls, under the names its files call.
package p1;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class b_2 extends ShapeDrawable {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int borderWidth;

    private b_2(String text, int color, int borderWidth) {
        super(new OvalShape());
        getPaint().setColor(color);
        this.text = text;
        this.borderWidth = borderWidth;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        // the border is the tile's colour, darker
        borderPaint.setColor(Color.rgb((int) (Color.red(color) * 0.9f), (int) (Color.green(color) * 0.9f), (int) (Color.blue(color) * 0.9f)));
    }

    /** builder() */
    public static Builder a() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        if (borderWidth > 0) {
            canvas.drawOval(r.left + borderWidth / 2f, r.top + borderWidth / 2f, r.right - borderWidth / 2f, r.bottom - borderWidth / 2f, borderPaint);
        }
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        canvas.drawText(text, r.centerX(), r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    /** IBuilder */
    public interface b_3 {
        /** build(text, color) */
        b_2 d(String text, int color);
    }

    /** The shape and config builders in one. */
    public static class Builder implements b_3 {
        private int borderWidth;

        /** beginConfig() */
        public Builder c() {
            return this;
        }

        /** withBorder(width) */
        public Builder b(int width) {
            borderWidth = width;
            return this;
        }

        /** endConfig() */
        public Builder a() {
            return this;
        }

        /** round() */
        public b_3 e() {
            return this;
        }

        @Override
        public b_2 d(String text, int color) {
            return new b_2(text, color, borderWidth);
        }
    }
}
