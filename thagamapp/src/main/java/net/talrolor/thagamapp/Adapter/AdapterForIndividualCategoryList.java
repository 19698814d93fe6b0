/*
 * Lists sub-categories by name, reusing the category_list_item layout and its
 * textview_categoryName view from the category list. Each row shows only the sub-category name,
 * and the list shown is the instance passed to the constructor.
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

import net.talrolor.thagamapp.PojoClass.PojoForIndividualCategoryList;
import net.talrolor.thagamapp.R;

public class AdapterForIndividualCategoryList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced by the constructor argument, so size and contents follow the caller's list.
     */
    List<PojoForIndividualCategoryList> subCategories = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public AdapterForIndividualCategoryList(Context context, List<PojoForIndividualCategoryList> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.subCategories = data;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.category_list_item, parent, false);
        // Any change to category_list_item also changes these rows, since the category list
        // inflates the same layout.
        return new IndividualCategoryViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only IndividualCategoryViewHolder.
        IndividualCategoryViewHolder categoryHolder = (IndividualCategoryViewHolder) holder;
        categoryHolder.categoryName.setText(subCategories.get(position).getSubCategoryName());
    }

    @Override
    public int getItemCount() {
        return subCategories.size();
    }

    class IndividualCategoryViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;

        public IndividualCategoryViewHolder(View itemView) {
            super(itemView);
            categoryName = (TextView) itemView.findViewById(R.id.textview_categoryName);
        }
    }
}
