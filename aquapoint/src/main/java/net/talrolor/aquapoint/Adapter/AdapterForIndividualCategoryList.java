/*
 * Shows subcategories in a RecyclerView, one text row per entry giving each entry's subcategory
 * name.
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

import net.talrolor.aquapoint.PojoClass.PojoForIndividualCategoryList;
import net.talrolor.aquapoint.R;

public class AdapterForIndividualCategoryList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    List<PojoForIndividualCategoryList> items = new ArrayList<>();

    public AdapterForIndividualCategoryList(Context context, List<PojoForIndividualCategoryList> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Uses the category row layout and its text view id. Rows therefore look like those of
        // AdapterForCategoryList but show a different field.
        View view = inflater.inflate(R.layout.category_list_item, parent, false);
        RecyclerView.ViewHolder holder = new IndividualCategoryViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        IndividualCategoryViewHolder holderUpdate = (IndividualCategoryViewHolder) holder;
        // The subcategory name is the only field bound.
        holderUpdate.nameText.setText(items.get(position).getSubCategoryName());
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    class IndividualCategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        public IndividualCategoryViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.textview_categoryName);
        }
    }
}
