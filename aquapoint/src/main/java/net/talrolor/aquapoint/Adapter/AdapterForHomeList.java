/*
 * Shows categories as home-screen rows, each with a name and an image that Glide loads from the
 * entry's image value.
 */
package net.talrolor.aquapoint.Adapter;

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

import net.talrolor.aquapoint.PojoClass.PojoForCategoryList;
import net.talrolor.aquapoint.R;

public class AdapterForHomeList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    List<PojoForCategoryList> items = new ArrayList<>();

    public AdapterForHomeList(Context context, List<PojoForCategoryList> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The caller's list is used directly, so its size decides getItemCount.
        this.items = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.home_list_item, parent, false);
        RecyclerView.ViewHolder holder = new HomeViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        HomeViewHolder holderUpdate = (HomeViewHolder) holder;
        holderUpdate.name.setText(items.get(position).getName());
        // Glide loads the image asynchronously, tied to this context. When a recycled row is
        // bound, a new load targets the same ImageView and replaces the earlier request for it.
        Glide.with(context).load(items.get(position).getImage()).into(holderUpdate.image);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Finds the image and name views once per holder, so binding only sets their content.
     */
    class HomeViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView image;

        public HomeViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.category_image);
            name = (TextView) itemView.findViewById(R.id.list_name);
        }
    }
}
