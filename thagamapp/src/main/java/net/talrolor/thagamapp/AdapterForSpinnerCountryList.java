/*
 * Feeds a country list to a spinner, showing each country's name in a custom_spinner_items row.
 * getCount follows the size of the list passed in.
 */
package net.talrolor.thagamapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talrolor.thagamapp.PojoClass.PojoForCountryList;

public class AdapterForSpinnerCountryList extends BaseAdapter {

    Context context;
    List<PojoForCountryList> countries = new ArrayList<>();
    LayoutInflater inflater;

    public AdapterForSpinnerCountryList(Context applicationContext,List<PojoForCountryList> countryList) {
        this.context = applicationContext;
        this.countries = countryList;
        inflater = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call with no parent, and the view passed in is not
        // reused; only the spinnerText view is filled.
        view = inflater.inflate(R.layout.custom_spinner_items, null);
        TextView countryname = (TextView) view.findViewById(R.id.spinnerText);

        countryname.setText(countries.get(i).getCountryname ());
        return view;
    }


}
