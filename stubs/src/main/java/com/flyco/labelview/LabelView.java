/*
 * A plain rectangular TextView here, unlike the library's label, which is drawn slanting across a
 * corner.
 */
package com.flyco.labelview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the LabelView library (no registry serves it): a small text label, white on red.
 */
public class LabelView extends TextView {

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
        setPadding(6, 2, 6, 2);
    }
}
