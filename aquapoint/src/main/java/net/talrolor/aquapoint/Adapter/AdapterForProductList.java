/*
 * Shows products with their name, price, image and offer label, and narrows the shown rows by a
 * text query. The constructor keeps two lists. allItems is a copy that filter searches. items is
 * the caller's own list, which filter clears and refills. filter also toggles
 * ProductListFragment's static no-products view, so that fragment must have set it first.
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
import com.flyco.labelview.LabelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.talrolor.aquapoint.Fragments.ProductListFragment;
import net.talrolor.aquapoint.PojoClass.PojoForProductList;
import net.talrolor.aquapoint.R;

public class AdapterForProductList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    List<PojoForProductList> items = new ArrayList<>();
    List<PojoForProductList> allItems = new ArrayList<>();

    public AdapterForProductList(Context context, List<PojoForProductList> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // allItems is filled before items is assigned, so it holds the full set that later filters
        // start from.
        allItems.addAll(list);
        this.items = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.product_list_item, parent, false);
        RecyclerView.ViewHolder holder = new ProductViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ProductViewHolder holderUpdate = (ProductViewHolder) holder;
        holderUpdate.nameText.setText(items.get(position).getProductName());
        holderUpdate.amountText.setText("Rs." + items.get(position).getProductPrice());
        Glide.with(context).load(items.get(position).getProductImage()).into(holderUpdate.image);
        // Both branches set the visibility because a holder is reused for other products. Only
        // "Y", in any letter case, shows the label.
        if (items.get(position).getIsPromoCode().equalsIgnoreCase("Y")) {
            holderUpdate.offerLabel.setVisibility(View.VISIBLE);
        } else {
            holderUpdate.offerLabel.setVisibility(View.GONE);
        }
    }


    /**
     * The product shown in the given row.
     */
    public PojoForProductList getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView nameText, amountText;
        LabelView offerLabel;

        public ProductViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image_product);
            nameText = (TextView) itemView.findViewById(R.id.textview_productName);
            amountText = (TextView) itemView.findViewById(R.id.textview_productAmount);
            offerLabel = (LabelView) itemView.findViewById(R.id.offers_lable);
        }
    }

    // Filters the shown products by name
    public void filter(String charText) {
        // The query and the names are both lower-cased with the device locale, so matching ignores
        // case. The query "CAN" becomes "can" and matches a product named "Water Can".
        charText = charText.toLowerCase(Locale.getDefault());
        ProductListFragment.textview_noProducts.setVisibility(View.GONE);
        items.clear();
        // An empty query restores every product from allItems.
        if (charText.length() == 0) {
            items.addAll(allItems);
            ProductListFragment.textview_noProducts.setVisibility(View.GONE);
        } else {
            for (PojoForProductList product : allItems) {
                // The test is a substring anywhere in the name, not a prefix.
                if (product.getProductName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    ProductListFragment.textview_noProducts.setVisibility(View.GONE);
                    items.add(product);
                }
                // This is checked after each product, so the view ends visible only when nothing
                // matched. If allItems is empty, the loop never runs and the view stays hidden
                // from the earlier reset.
                if (items.size() == 0) {
                    ProductListFragment.textview_noProducts.setVisibility(View.VISIBLE);
                } else {
                    ProductListFragment.textview_noProducts.setVisibility(View.GONE);
                }
            }
        }
        // Rebinds all rows, since the shown list may have shrunk or grown.
        notifyDataSetChanged();
    }
}
