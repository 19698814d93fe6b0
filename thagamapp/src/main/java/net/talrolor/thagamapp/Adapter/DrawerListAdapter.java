/*
 * Builds the navigation drawer rows, each pairing the title at one index of titles with the icon
 * at the same index of icons, loaded through Glide. icons must therefore have at least as many
 * entries as titles, or getView throws an ArrayIndexOutOfBoundsException for the later rows.
 * getItem and getItemId both return the row position itself, so an entry is identified only by its
 * position.
 */
package net.talrolor.thagamapp.Adapter;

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

import net.talrolor.thagamapp.R;

public class DrawerListAdapter extends BaseAdapter {
    Activity activity;
    Typeface typeface;
    ArrayList<String> titles;
    int[] icons;

    /**
     * Set by the constructor from this adapter's activity.
     */
    private LayoutInflater inflater = null;

    public DrawerListAdapter(Activity activity, ArrayList<String> titles, int[] icons) {
        this.titles = titles;
        this.activity = activity;
        this.icons = icons;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView title;
        ImageView icon;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;
        // Every call inflates a fresh row and looks up its views, so the Holder is not kept
        // between calls and convertView is not reused.
        rowView = inflater.inflate(R.layout.layout_drawer_item, null);
        holder.title = (TextView) rowView.findViewById(R.id.tv_title);
        holder.icon = (ImageView) rowView.findViewById(R.id.im_icon);
        holder.title.setText(titles.get(position));
        holder.title.setTypeface(typeface);
        // Glide is given the application context, so the load is not tied to the activity's
        // lifecycle.
        Glide.with(activity.getApplicationContext()).load(icons[position]).into(holder.icon);
        return rowView;
    }

}
