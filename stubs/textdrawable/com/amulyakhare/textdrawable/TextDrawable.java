// Stands in for the TextDrawable library, which no registry here serves: a round letter tile, with only the members
// the app calls.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class TextDrawable extends ShapeDrawable {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int borderWidth;

    private TextDrawable(String text, int color, int borderWidth) {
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

    public static Builder builder() {
        return new Builder();
    }

    /** No size of its own: the tile fills the view it is put in (an ImageView draws nothing of size 0). */
    @Override
    public int getIntrinsicWidth() {
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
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

    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    /** The shape and config builders in one. */
    public static class Builder implements IBuilder {
        private int borderWidth;

        public Builder beginConfig() {
            return this;
        }

        public Builder withBorder(int width) {
            borderWidth = width;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public IBuilder round() {
            return this;
        }

        @Override
        public TextDrawable build(String text, int color) {
            return new TextDrawable(text, color, borderWidth);
        }
    }
}
