/*
 * Binds a list of categories to rows of the category_list_item layout, setting only each row's
 * name text. The adapter holds the list passed to its constructor, not a copy, so the rows follow
 * that list's contents once the adapter is notified.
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

import net.talrolor.thagamapp.PojoClass.PojoForCategoryList;
import net.talrolor.thagamapp.R;

public class AdapterForCategoryList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The empty list made here is replaced by the constructor's argument, so getItemCount reports
     * the caller's list size.
     */
    List<PojoForCategoryList> categories = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;


    public AdapterForCategoryList(Context context, List<PojoForCategoryList> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.categories=data;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.category_list_item, parent, false);
        return new AdapterForCategoryList.CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only CategoryViewHolder.
        CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
        categoryHolder.categoryName.setText(categories.get(position).getName());


    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            categoryName = (TextView) itemView.findViewById(R.id.textview_categoryName);
        }
    }
}
