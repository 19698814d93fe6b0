/*
 * Lists summary lines, each with a product name, its quantity, and its tax and amount shown after
 * a rupee sign. The list passed in is shown as given, and nothing here fetches or changes it.
 */
package net.talrolor.aquapoint.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talrolor.aquapoint.Constants.Myconstants;
import net.talrolor.aquapoint.PojoClass.PojoForSummaryList;
import net.talrolor.aquapoint.R;
import net.talrolor.aquapoint.Utils.PreferenceHandler;

public class AdapterForSummaryList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    List<PojoForSummaryList> items = new ArrayList<>();
    String userId;

    public AdapterForSummaryList(Context context, List<PojoForSummaryList> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = list;
        // The user id is read from preferences once, when the adapter is built.
        this.userId = PreferenceHandler.getPreferenceFromString(context, Myconstants.userId);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.summary_list_item, parent, false);
        RecyclerView.ViewHolder holder = new SummaryViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        SummaryViewHolder holderUpdate = (SummaryViewHolder) holder;
        holderUpdate.name.setText(items.get(position).getName());
        // Tax and amount get the "₹ " prefix, including the space, while the cart and product
        // adapters use "Rs.". Quantity is set with no prefix.
        holderUpdate.tax.setText("₹ " + items.get(position).getTax());
        holderUpdate.qty.setText(items.get(position).getQty());
        holderUpdate.amount.setText("₹ " + items.get(position).getAmount());
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Finds the four text views once per holder, so binding only sets their text.
     */
    class SummaryViewHolder extends RecyclerView.ViewHolder {
        TextView name, tax, qty, amount;

        public SummaryViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.textview_productName);
            tax = (TextView) itemView.findViewById(R.id.textview_tax);
            qty = (TextView) itemView.findViewById(R.id.textview_qty);
            amount = (TextView) itemView.findViewById(R.id.textview_amount);

        }
    }
}
