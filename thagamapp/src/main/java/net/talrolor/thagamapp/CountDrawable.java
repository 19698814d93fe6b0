/*
 * Draws a notification badge: a filled red circle near the top-right of its bounds with a centered
 * white count. setCount stores the text, hides the badge for "0" and requests a redraw, and draw
 * paints only while a count is set. Counts longer than two characters are drawn as "99+" inside a
 * slightly larger circle.
 */
package net.talrolor.thagamapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class CountDrawable extends Drawable {

    private Paint circlePaint;
    private Paint textPaint;
    private Rect textBounds = new Rect();
    /**
     * False until setCount is first called, so a new drawable draws nothing.
     */
    private boolean hasCount;

    private String count = "";

    public CountDrawable(Context context) {
        float textSize = context.getResources().getDimension(R.dimen.badge_count_textsize);

        circlePaint = new Paint();
        circlePaint.setColor(ContextCompat.getColor(context.getApplicationContext(), android.R.color.holo_red_light));
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (hasCount) {
            Rect canvasBounds = getBounds();
            float width = canvasBounds.right - canvasBounds.left;
            float height = canvasBounds.bottom - canvasBounds.top;
            // The radius is a quarter of the larger side; with 48x48 bounds it is 12, so centerX
            // is 48-12-1+5 = 40 and centerY is 12-5 = 7.
            float radius = Math.max(width, height) / 2 /2;
            float centerX=width-radius -1 +5;
            float centerY=radius -5;

            // One or two characters give a circle of (int)(12+5.5) = 17 with the example above;
            // three or more give (int)(12+6.5) = 18 to fit "99+".
            if (count.length() <= 2) {
                // Draw the badge circle.
                canvas.drawCircle(centerX,
                        centerY,
                        (int) (radius + 5.5),
                        circlePaint);}
            else{canvas.drawCircle(centerX,
                    centerY,
                    (int) (radius + 6.5),
                    circlePaint);}

            // Draw the badge count number inside the circle.
            textPaint.getTextBounds(count, 0, count.length(), textBounds);
            float textHeight = textBounds.bottom - textBounds.top;
            // drawText places text by its baseline, so adding half the measured text height moves
            // the glyphs down to sit centered on centerY.
            float textY = centerY + (textHeight / 2f);
            if (count.length() > 2) {
                canvas.drawText("99+", centerX, textY, textPaint);
            } else {
                canvas.drawText(count, centerX, textY, textPaint);
            }
        }
    }

    /*
    Sets the count (i.e notifications) to display.
     */
    public void setCount(String count) {
        // A value of "0" in any case hides the badge and any other string shows it; the redraw
        // below applies either change.
        this.count = count;
        // Only draw a badge if there are notifications.
        hasCount = !count.equalsIgnoreCase("0");
        // Force a redraw
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        // do nothing
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // do nothing
    }

    @Override
    public int getOpacity() {
        // UNKNOWN gives the framework no opacity hint; alpha and color filters have no effect,
        // since the two setters above ignore them.
        return PixelFormat.UNKNOWN;
    }
}
