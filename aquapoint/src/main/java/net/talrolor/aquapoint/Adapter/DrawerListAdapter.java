/*
 * Supplies one list row per entry in titles. Each row is freshly inflated, gets its title text and
 * typeface, and has Glide load the icon at the same position from icons.
 */
package net.talrolor.aquapoint.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.talrolor.aquapoint.R;

public class DrawerListAdapter extends BaseAdapter {
    ArrayList<String> titles;
    int[] icons;
    Typeface typeface;
    private LayoutInflater layoutInflater = null;
    Activity activity;

    public DrawerListAdapter(Activity parentActivity,ArrayList<String> titles,int[] icons) {
        super();
        this.titles = titles;
        this.activity=parentActivity;
        this.icons=icons;
        layoutInflater = (LayoutInflater) parentActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count follows titles alone, so icons needs at least as many entries or getView
        // fails on the icon lookup.
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the title.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;
        // convertView is not used, so every call inflates a new row and builds a new Holder.
        rowView = layoutInflater
                .inflate(R.layout.layout_drawer_item, null);
        holder.titleView = (TextView) rowView
                .findViewById(R.id.tv_title);
        holder.iconView = (ImageView) rowView
                .findViewById(R.id.im_icon);
        holder.titleView.setText(titles.get(position));
        holder.titleView.setTypeface(typeface);
        // Glide is given the application context, so the load is not bound to the activity's
        // lifecycle.
        Glide.with(activity.getApplicationContext()).load(icons[position]).into(holder.iconView);
        return rowView;
    }

    public class Holder {
        TextView titleView;
        ImageView iconView;

    }
}
