/*
 * Draws a red circular badge with a centred white count near the top-right of its bounds, for use
 * as a counter on an icon. setCount stores the text, hides the badge when the text is "0", and
 * asks for a redraw. Texts longer than two characters draw as "99+" on a slightly larger circle.
 * Alpha and colour filters are ignored.
 */
package net.talrolor.aquapoint;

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
    
    private Paint backgroundPaint;
    private Paint textPaint;
    private Rect textBounds = new Rect();
    
    private boolean visible;
    private String count = "";
    
    public CountDrawable(Context context) {
        
        float textSize = context.getResources().getDimension(R.dimen.badge_count_textsize);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(context.getApplicationContext(), android.R.color.holo_red_light));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        
    }
    
    @Override
    public void draw(Canvas canvas) {
        // visible starts false, so nothing is drawn until setCount is called with a value other
        // than "0".
        if (!visible ) {
            return;
        }
        
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;
        
        // Position the badge in the top-right quadrant of the icon.
        /*Using Math.max rather than Math.min */
        float radius = ((Math.max(width, height) / 2)) / 2;
        // With 48x48 bounds, radius is 48/2/2 = 12, centerX is 48-12-1+5 = 40 and centerY is 12-5
        // = 7.
        float centerX = (width - radius - 1) + 5.0f;
        float centerY = radius -5 ;

        // For a 12 radius, counts of up to two characters get a circle of (int)(17.5) = 17, and
        // longer ones (int)(18.5) = 18.
        if(count.length()<=2){
            // Draw badge circle.
            canvas.drawCircle(centerX, centerY, (int)(radius + .5f + 5.0f), backgroundPaint);
        }else{
            canvas.drawCircle(centerX, centerY, (int)(radius + .5f +6.0f), backgroundPaint);
        }
        
        
        // Draw badge count text inside the circle.
        textPaint.getTextBounds(count, 0, count.length(), textBounds);
        float textHeight = textBounds.bottom - textBounds.top;
        // Lowers the baseline by half the measured text height so the glyphs sit roughly centred
        // on centerY.
        float textY = centerY + (textHeight / 2f);
        // The test is on string length, not value, so "100" and "5000" both show "99+".
        if(count.length()>2){
            canvas.drawText("99+", centerX, textY, textPaint);
        }else{
            canvas.drawText(count, centerX, textY, textPaint);
        }
        
    }
    
    /*
    Sets the count (i.e notifications) to display.
     */
    public void setCount(String count) {
        // count must not be null, because equalsIgnoreCase is called on it next.
        this.count = count;
        // Only draw a badge if there are notifications.
        visible = !count.equalsIgnoreCase("0");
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
        // Reports opacity as unknown, since the badge only partly covers its bounds.
        return PixelFormat.UNKNOWN;
    }
}
