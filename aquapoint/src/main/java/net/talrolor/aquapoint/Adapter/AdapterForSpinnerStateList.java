/*
 * Feeds a list of states to a spinner, one text row per entry showing the entry's state name.
 */
package net.talrolor.aquapoint.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talrolor.aquapoint.PojoClass.PojoForStateList;
import net.talrolor.aquapoint.R;

public class AdapterForSpinnerStateList extends BaseAdapter {

    Context context;

    LayoutInflater inflater;

    List<PojoForStateList> items = new ArrayList<>();

    public AdapterForSpinnerStateList(Context applicationContext,List<PojoForStateList> arrayList) {
        this.context = applicationContext;
        this.items = arrayList;
        inflater = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * getItem and getItemId return null and 0 for every position, so code that reacts to a
     * selection has to read the state from the list by its index.
     */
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
        // A new row is inflated on each call, and the passed view is not reused. With a null
        // parent, the row root's layout_ attributes are not applied.
        view = inflater.inflate(R.layout.custom_spinner_items,null);
        TextView stateName = (TextView) view.findViewById(R.id.spinnerText);
        stateName.setText(items.get(i).getStateName());
        return view;
    }
}
