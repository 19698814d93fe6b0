/*
 * Supplies the spinner rows for a list of states, each row a custom_spinner_items layout showing
 * the state's name. getItem returns null and getItemId returns 0 for every row, so a chosen state
 * can only be found through its position in the same list.
 */
package net.talrolor.thagamapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talrolor.thagamapp.PojoClass.PojoForStateList;
import net.talrolor.thagamapp.R;

public class AdapterForSpinnerStateList extends BaseAdapter {
    Context context;
    List<PojoForStateList> states = new ArrayList<>();
    LayoutInflater inflater;

    public AdapterForSpinnerStateList(Context applicationContext, List<PojoForStateList> stateList) {
        this.context = applicationContext;
        states = stateList;
        inflater = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return states.size();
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
        // A new row is inflated on every call, and the view passed in is not reused.
        view = inflater.inflate(R.layout.custom_spinner_items, null);
        TextView names = (TextView) view.findViewById(R.id.spinnerText);
        names.setText(states.get(i).getStateName());
        return view;
    }
}
