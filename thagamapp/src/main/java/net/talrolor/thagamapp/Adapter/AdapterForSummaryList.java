/*
 * Binds order summary lines into RecyclerView rows, each showing a product name, a tax, a quantity
 * and an amount. The constructor keeps the caller's list itself, not a copy, so the rows reflect
 * that list and the caller must notify the adapter after changing it. The stored user id is read
 * from preferences once, while the adapter is being built.
 */
package net.talrolor.thagamapp.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.PojoClass.PojoForSummaryList;
import net.talrolor.thagamapp.R;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

public class AdapterForSummaryList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    List<PojoForSummaryList> summaries = new ArrayList<>();
    String userId;

    public AdapterForSummaryList(Context ctx, List<PojoForSummaryList> summaryList) {
        this.context = ctx;
        inflater = LayoutInflater.from(context);
        summaries = summaryList;
        userId = PreferenceHandler.getPreferenceFromString(context, Myconstants.userId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.summary_list_item, parent, false);
        SummaryViewHolder holder = new SummaryViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SummaryViewHolder viewHolder = (SummaryViewHolder) holder;
        viewHolder.name.setText(summaries.get(position).getName());
        // Tax and amount are prefixed with the rupee sign and a space, so a tax of 18.00 shows as
        // "₹ 18.00"; the quantity is passed to setText as returned, with no prefix.
        viewHolder.tax.setText("\u20B9 " + summaries.get(position).getTax());
        viewHolder.qty.setText(summaries.get(position).getQty());
        viewHolder.amount.setText("\u20B9 " + summaries.get(position).getAmount());
    }


    @Override
    public int getItemCount() {
        return summaries.size();
    }


    /**
     * Finds the four text views once per inflated row, so each bind only sets text.
     */
    class SummaryViewHolder extends RecyclerView.ViewHolder {
        TextView tax, qty, name, amount;

        public SummaryViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.textview_productName);
            tax = (TextView) itemView.findViewById(R.id.textview_tax);
            qty = (TextView) itemView.findViewById(R.id.textview_qty);
            amount = (TextView) itemView.findViewById(R.id.textview_amount);
        }
    }
}
