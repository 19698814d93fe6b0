/*
 * Builds home-screen rows from category items, each showing the category name and an image that
 * Glide loads from the item's image reference. The context passed in supplies the inflater and
 * scopes the Glide loads. Rows come from home_list_item and use a single view type.
 */
package net.talrolor.thagamapp.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.talrolor.thagamapp.PojoClass.PojoForCategoryList;
import net.talrolor.thagamapp.R;

public class AdapterForHomeList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Replaced by the constructor argument, so the adapter reads the caller's list directly.
     */
    List<PojoForCategoryList> categories = new ArrayList<>();
    private Context context;


    public AdapterForHomeList(Context context, List<PojoForCategoryList> list) {

        this.context = context;
        inflater = LayoutInflater.from(context);
        this.categories = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.home_list_item, parent, false);
        return new HomeViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only HomeViewHolder.
        HomeViewHolder holderView = (HomeViewHolder)holder;

        holderView.listName.setText(categories.get(position).getName());

        // Glide loads asynchronously into the row's ImageView, and loading into a recycled view
        // replaces any earlier request for that view.
        Glide
                .with(context)
                .load(categories.get(position).getImage())
                .into(holderView.categoryImage);


    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class HomeViewHolder extends RecyclerView.ViewHolder {
        ImageView categoryImage;
        TextView listName;

        public HomeViewHolder(View itemView) {
            super(itemView);

            categoryImage =(ImageView)itemView.findViewById(R.id.category_image);
            listName=(TextView)itemView.findViewById(R.id.list_name);
        }
    }
}
