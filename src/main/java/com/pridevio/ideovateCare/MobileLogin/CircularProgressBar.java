/*
 * Draws a grey ring with a centred text label; setTitle and setTitleColor store the new value and
 * invalidate, so the next onDraw repaints with it.
 */
package com.pridevio.ideovateCare.MobileLogin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A ring with its title, such as the seconds left, drawn in its centre. */
public class CircularProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    String title = "";

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 2 the stroke is 8 px and the text 40 px.
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setColor(Color.GRAY);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(20 * density);
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public void setTitleColor(int color) {
        titlePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f, y = getHeight() / 2f;
        // For a 100x80 view at density 2: min(50, 40) − 8 = 32 px, so the 8 px stroke (28 to 36
        // px) stays inside the view.
        canvas.drawCircle(x, y, Math.min(x, y) - ringPaint.getStrokeWidth(), ringPaint);
        // Ascent is negative and descent positive; ascent −30 and descent 8 put the baseline at y
        // + 11, centring the glyphs vertically.
        canvas.drawText(title, x, y - (titlePaint.ascent() + titlePaint.descent()) / 2, titlePaint);
    }
}
