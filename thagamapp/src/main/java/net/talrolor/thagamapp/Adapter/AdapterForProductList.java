/*
 * Shows products in RecyclerView rows with a name, a price, an image loaded through Glide and an
 * offer label, and filters them by a name query. Two lists work together: allProducts is a copy
 * taken at construction and serves as the fixed source, while products is the same list object the
 * caller passed in and is what rows are bound from. filter rebuilds products from allProducts and
 * toggles the no-products text held statically by ProductListFragment, so that view must exist
 * before filtering. Because products is the caller's list, filtering also changes that list in
 * place.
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
import com.flyco.labelview.LabelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.talrolor.thagamapp.Fragments.ProductListFragment;
import net.talrolor.thagamapp.PojoClass.PojoForProductList;
import net.talrolor.thagamapp.R;

public class AdapterForProductList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    List<PojoForProductList> products = new ArrayList<>();
    List<PojoForProductList> allProducts = new ArrayList<>();

    public AdapterForProductList(Context ctx, List<PojoForProductList> productList) {
        this.context = ctx;
        inflater = LayoutInflater.from(context);
        // The copy into allProducts is made first so the full set survives when filter later
        // clears products, which is the same object as productList.
        allProducts.addAll(productList);
        products = productList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.product_list_item, parent, false);
        ProductViewHolder holder = new ProductViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ProductViewHolder viewHolder = (ProductViewHolder) holder;
        viewHolder.productName.setText(products.get(position).getProductName());
        viewHolder.productAmount.setText("Rs."+products.get(position).getProductPrice());
        Glide.with(context).load(products.get(position).getProductImage()).into(viewHolder.productImage);
        // Only the flag "Y", in any case, shows the offer label, and any other value hides it, so
        // a recycled row is reset one way or the other on each bind. A null flag throws here.
        if (products.get(position).getIsPromoCode().equalsIgnoreCase("Y")) {
            viewHolder.offerLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.offerLabel.setVisibility(View.GONE);
        }
    }

    /**
     * The product shown in the given row.
     */
    public PojoForProductList getItem(int position) {
        return products.get(position);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView productName, productAmount;
        ImageView productImage;
        LabelView offerLabel;

        public ProductViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.image_product);
            productName = (TextView) itemView.findViewById(R.id.textview_productName);
            productAmount = (TextView) itemView.findViewById(R.id.textview_productAmount);
            offerLabel = (LabelView) itemView.findViewById(R.id.offers_lable);
        }
    }

    // Filters the shown products by name
    public void filter(String charText) {
        // The query and each name are lowercased with the default locale, so matching ignores
        // case: the query "RICE" keeps "Basmati Rice" and drops "Sugar". A null query throws here.
        charText = charText.toLowerCase(Locale.getDefault());
        ProductListFragment.textview_noProducts.setVisibility(View.GONE);
        products.clear();
        // An empty query restores every product from allProducts in its original order.
        if (charText.length() == 0) {
            products.addAll(allProducts);
            ProductListFragment.textview_noProducts.setVisibility(View.GONE);
        } else {
            for (PojoForProductList details : allProducts) {
                if (details.getProductName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    ProductListFragment.textview_noProducts.setVisibility(View.GONE);
                    products.add(details);
                }
                // The label is set again after each product, so once the last product is checked
                // it is visible only if no name has contained the query.
                if (products.size() == 0) {
                    ProductListFragment.textview_noProducts.setVisibility(View.VISIBLE);
                } else {
                    ProductListFragment.textview_noProducts.setVisibility(View.GONE);
                }
            }
        }
        // A full refresh is used because both the size and the contents of the list may have
        // changed.
        notifyDataSetChanged();
    }


}
