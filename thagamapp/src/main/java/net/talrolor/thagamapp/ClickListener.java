/*
 * Callback pair for a tap and a long press on a view at a list position.
 */
package net.talrolor.thagamapp;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int pos);
    void onLongClick(View view, int pos);
}
