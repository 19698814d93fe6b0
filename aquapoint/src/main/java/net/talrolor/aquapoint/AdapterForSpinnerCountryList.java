/*
 * Adapts a list of countries to a spinner, giving one row per country that shows only its name.
 */
package net.talrolor.aquapoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talrolor.aquapoint.PojoClass.PojoForCountryList;

public class AdapterForSpinnerCountryList extends BaseAdapter{

    Context context;
    LayoutInflater inflater;
    List<PojoForCountryList> countries = new ArrayList<>();

    public AdapterForSpinnerCountryList(Context applicationContext, List<PojoForCountryList> arrayList) {
        this.context=applicationContext;
        this.countries=arrayList;
        inflater = LayoutInflater.from(applicationContext);

    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int i) {
        // Every item is null and every id is 0, so a selection can be matched to a country only by
        // its position in the list passed in.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A fresh row is inflated on each call and the recycled view passed in is not reused.
        view = inflater.inflate(R.layout.custom_spinner_items, null);
        TextView spinnerText = (TextView) view.findViewById(R.id.spinnerText);
        spinnerText.setText(countries.get(i).getCountryname());

        return view;
    }
}
