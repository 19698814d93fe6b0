/*
 * Shows categories in a RecyclerView, one text row per entry holding the entry's name.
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

import net.talrolor.aquapoint.PojoClass.PojoForCategoryList;
import net.talrolor.aquapoint.R;

public class AdapterForCategoryList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    List<PojoForCategoryList> items = new ArrayList<>();

    public AdapterForCategoryList(Context context, List<PojoForCategoryList> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The caller's list is kept as it is, not copied. Later changes to it appear after the
        // caller notifies the adapter.
        this.items = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.category_list_item, parent, false);
        RecyclerView.ViewHolder holder = new CategoryViewHolder(view);
        return holder;
    }

    /**
     * Only the name is bound, and binding a recycled row replaces its text.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        CategoryViewHolder holderUpdate = (CategoryViewHolder) holder;
        holderUpdate.nameText.setText(items.get(position).getName());
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Holds the row's single text view, found once when the holder is created.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.textview_categoryName);
        }
    }

}
