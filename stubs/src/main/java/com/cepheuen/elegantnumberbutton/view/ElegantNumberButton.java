/*
 * Imitates the library's counter with three plain child views. The attribute set goes only to
 * LinearLayout, so the library's own XML attributes, such as its range and colours, have no effect
 * here.
 */
package com.cepheuen.elegantnumberbutton.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ElegantNumberButton library (no registry serves it): a "-" button, the number
 * and a "+" button. A tap on either button changes the number by one, never below 1, and tells
 * the listener; setNumber does not.
 */
public class ElegantNumberButton extends LinearLayout {

    public interface OnValueChangeListener {
        void onValueChange(ElegantNumberButton view, int oldValue, int newValue);
    }

    private final TextView numberView;
    private OnValueChangeListener listener;

    public ElegantNumberButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button subtract = new Button(context);
        subtract.setText("-");
        subtract.setMinWidth(0);
        subtract.setMinimumWidth(0);
        numberView = new TextView(context);
        numberView.setGravity(Gravity.CENTER);
        numberView.setMinWidth(60);
        numberView.setText("1");
        Button add = new Button(context);
        add.setText("+");
        add.setMinWidth(0);
        add.setMinimumWidth(0);
        addView(subtract);
        addView(numberView);
        addView(add);
        subtract.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(-1);
            }
        });
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(1);
            }
        });
    }

    private void step(int change) {
        int oldValue = Integer.parseInt(getNumber());
        int newValue = Math.max(1, oldValue + change);
        if (newValue == oldValue) {
            return;
        }
        numberView.setText(String.valueOf(newValue));
        if (listener != null) {
            listener.onValueChange(this, oldValue, newValue);
        }
    }

    public void setNumber(String number) {
        numberView.setText(number);
    }

    public String getNumber() {
        return numberView.getText().toString();
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }
}
