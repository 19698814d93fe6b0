/*
 * Lists cart products with image, unit price, quantity stepper and an offer label, and turns row
 * actions into requests to the cart service. A delete tap or stepper change stores the product id,
 * and for the stepper the new quantity, in shared fields that the request method then reads. A
 * successful delete saves the new cart count to preferences and updates CartFragment's badge. It
 * then calls jsonCallForGetCartList, which clears and refills the shared item list and installs a
 * fresh adapter on the fragment's list. A quantity change updates only the three total views, and
 * every request shows CartFragment's static progress overlay and hides it in both listeners.
 */
package net.talrolor.thagamapp.Adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.flyco.labelview.LabelView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.Fragments.CartFragment;
import net.talrolor.thagamapp.Network.VolleySingleton;
import net.talrolor.thagamapp.PojoClass.PojoForCartList;
import net.talrolor.thagamapp.R;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterForCartList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this list with the caller's instance, so clearing it in
     * jsonCallForGetCartList also empties the list the caller passed in.
     */
    List<PojoForCartList> cartItems = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * selectedProductId and quantity are set by the row listeners immediately before each request;
     * a later tap overwrites them.
     */
    String userId,providerId,selectedProductId,quantity;


    public AdapterForCartList(Context context, List<PojoForCartList> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.cartItems = data;
        // The ids are read once when the adapter is created; the reload builds a new adapter and
        // so reads them again.
        userId=PreferenceHandler.getPreferenceFromString(context, Myconstants.userId);
        providerId=PreferenceHandler.getPreferenceFromString(context, Myconstants.providerId);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cart_list_item, parent, false);
        return new AdapterForCartList.CartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        CartViewHolder cartViewHolder = (CartViewHolder) holder;
        cartViewHolder.productName.setText(cartItems.get(position).getProductName());
        Glide
                .with(context)
                .load(cartItems.get(position).getProductImage())
                .into(cartViewHolder.productImage);
        // Shows the single-unit price, not the line total that the item also carries.
        cartViewHolder.productAmount.setText("Rs." + cartItems.get(position).getSinglePrice());
        // The stepper is seeded with the item's quantity as a string.
        cartViewHolder.quantityButton.setNumber(cartItems.get(position).getProductQty());

        // Only "Y" in either case shows the offer label; any other value hides it, which also
        // clears a label left on a recycled row.
        if (cartItems.get(position).getIsPromocode().equalsIgnoreCase("Y")) {
            cartViewHolder.offerLabel.setVisibility(View.VISIBLE);
        } else {
            cartViewHolder.offerLabel.setVisibility(View.GONE);
        }

        cartViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored in the field because jsonCallForDeletCartItem takes no arguments and
                // reads it from there.
                selectedProductId = cartItems.get(position).getProductId();

                Log.i("Provision Store", "productid: " + selectedProductId);

                jsonCallForDeletCartItem();
            }
        });

        // The listener sends the new value, not the difference: stepping from 2 to 3 posts
        // quantity "3".
        cartViewHolder.quantityButton.setOnValueChangeListener(new ElegantNumberButton.OnValueChangeListener() {
            @Override
            public void onValueChange(ElegantNumberButton view, int oldValue, int newValue) {
                Log.i("Provision Store", String.format("oldValue: %d   newValue: %d", oldValue, newValue));
                selectedProductId = cartItems.get(position).getProductId();

                quantity= String.valueOf(newValue);
                jsonCallForCartIncDec();

            }
        });


    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    class CartViewHolder extends RecyclerView.ViewHolder {
        TextView productName, productAmount, deleteButton;
        ImageView productImage;
        ElegantNumberButton quantityButton;
        LabelView offerLabel;

        public CartViewHolder(View itemView) {
            super(itemView);

            productImage = (ImageView) itemView.findViewById(R.id.image_product);
            productName = (TextView) itemView.findViewById(R.id.textview_productName);
            quantityButton = (ElegantNumberButton) itemView.findViewById(R.id.number_button);
            productAmount = (TextView) itemView.findViewById(R.id.textview_productAmount);
            deleteButton = (TextView) itemView.findViewById(R.id.textview_delete);
            offerLabel = (LabelView) itemView.findViewById(R.id.offers_lable);
        }
    }





    /**
     *
     * Json function for cart items
     */

    public void jsonCallForDeletCartItem() {

        CartFragment.progressLayout.setVisibility(View.VISIBLE);
        JSONObject params = new JSONObject();

        try {
            params.put("UserId", userId);
            params.put("ProductId", selectedProductId);
            params.put("ProviderId",providerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForDeleteCartItem()+ params);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForDeleteCartItem(), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        CartFragment.progressLayout.setVisibility(View.GONE);
                        Log.i("Provision Store", "response: " + response);
                        // A code of "1" is treated as success; anything else, including a reply
                        // with no code field, shows the server's message as an error.
                        String statusCode = response.optString("code");
                        String message = response.optString("message");

                        if (statusCode.equalsIgnoreCase("1")) {

                            // The count is saved to preferences so it persists beyond this screen,
                            // and is pushed to the fragment's badge.
                            String cartcount = response.optString("cartproductcount");
                            PreferenceHandler.storePreference(context, Myconstants.cartCount, cartcount);
                            CartFragment.badge.setCount(cartcount);
                            Toasty.success(context, message, Toast.LENGTH_SHORT, true).show();

                            // The list is fetched again instead of removing the row locally, so
                            // the rows and totals come from the server.
                            jsonCallForGetCartList();

                        } else {

                            Toasty.error(context, message, Toast.LENGTH_SHORT, true).show();

                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CartFragment.progressLayout.setVisibility(View.GONE);
                        Toasty.error(context, "Unable to reach the server", Toast.LENGTH_SHORT, true).show();

                    }
                });

        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjRequest);

    }

    public void jsonCallForGetCartList() {

        CartFragment.progressLayout.setVisibility(View.VISIBLE);
        JSONObject params = new JSONObject();

        try {
            params.put("UserId", userId);
            params.put("ProviderId",providerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetCartItem()+ params);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetCartItem(), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        CartFragment.progressLayout.setVisibility(View.GONE);
                        Log.i("Provision Store", "response: " + response);

                        String subtotal = response.optString("subtotal");
                        String grandtotal = response.optString("grandtotal");
                        // Cleared before parsing, so a reply without a productlist leaves an empty
                        // list and leads to the empty-cart view below.
                        cartItems.clear();

                        // isNull is true both for an absent key and for a JSON null.
                        if (!response.isNull("productlist")) {
                            JSONArray cartlist = response.optJSONArray("productlist");

                            for (int i = 0; i < cartlist.length(); i++) {
                                JSONObject object = cartlist.optJSONObject(i);
                                String productId = object.optString("ProductId");
                                String userId = object.optString("UserId");
                                String productName = object.optString("ProductName");
                                String productQuantity = object.optString("Quantity");
                                String unitPrice = object.optString("SinglePrice");
                                String totalPrice = object.optString("TotalPrice");
                                // Read under the key "Ispromoocode", spelled exactly as the reply
                                // sends it.
                                String isPromocode= object.optString("Ispromoocode");

                                JSONArray productImage = object.optJSONArray("Images");
                                // Only the first image is used; with no Images array the url stays
                                // null, and with an empty array get(0) throws and the catch leaves
                                // it null.
                                String productImageUrl = null;
                                try {
                                    if (productImage != null) {
                                        productImageUrl = String.valueOf(productImage.get(0));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Argument order follows the PojoForCartList constructor: id,
                                // image, name, quantity, unit price, total price, user id,
                                // promocode flag.
                                PojoForCartList pojoForCartList = new PojoForCartList(productId,
                                        productImageUrl, productName, productQuantity, unitPrice,totalPrice,userId,isPromocode);

                                cartItems.add(pojoForCartList);

                            }

                            // The totals are updated only when a product list came back; otherwise
                            // the old texts stay.
                            CartFragment.textview_subTotal.setText("Rs."+subtotal);
                            CartFragment.textview_grandTotal.setText("Rs."+grandtotal);
                            CartFragment.textview_totalDeliveryCharge.setText("Rs." + response.optString("TotalDeliverycharge"));
                        }


                        // With items, the empty message is hidden, and a new adapter over the same
                        // list plus a new LinearLayoutManager replace the current ones; with none,
                        // only the empty message is shown.
                        if (cartItems.size() != 0) {
                            CartFragment.textview_noProducts.setVisibility(View.GONE);
                            CartFragment.layout_main.setVisibility(View.VISIBLE);
                            AdapterForCartList adapter = new AdapterForCartList(context, cartItems);
                            CartFragment.recyclerview_cartList.setAdapter(adapter);
                            CartFragment.recyclerview_cartList.setLayoutManager(new LinearLayoutManager(context));
                        }else {
                            CartFragment.textview_noProducts.setVisibility(View.VISIBLE);
                            CartFragment.layout_main.setVisibility(View.GONE);
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed reload only hides the overlay and shows no message, so the old
                        // rows remain.
                        CartFragment.progressLayout.setVisibility(View.GONE);


                    }
                });

        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjRequest);

    }

    public void jsonCallForCartIncDec() {

        CartFragment.progressLayout.setVisibility(View.VISIBLE);
        JSONObject params = new JSONObject();

        try {
            // This endpoint uses lowercase keys, unlike the delete and list requests.
            params.put("userid", userId);
            params.put("productid", selectedProductId);
            params.put("providerid",providerId);
            params.put("quantity", quantity);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetCartIncrementDecrement()+ params);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetCartIncrementDecrement(), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        CartFragment.progressLayout.setVisibility(View.GONE);
                        Log.i("Provision Store", "response: " + response);

                        // Only the totals change and the rows are not reloaded; each row shows the
                        // unit price, which a quantity change does not alter.
                        String subtotal = response.optString("subtotal");
                        String grandtotal = response.optString("grandtotal");
                        String deliveryCharge = response.optString("TotalDeliverycharge");
                        CartFragment.textview_subTotal.setText("Rs."+subtotal);
                        CartFragment.textview_grandTotal.setText("Rs."+grandtotal);
                        CartFragment.textview_totalDeliveryCharge.setText("Rs."+deliveryCharge);


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the stepper keeps its new number even though the request
                        // failed, and a message says so.
                        CartFragment.progressLayout.setVisibility(View.GONE);
                        Toasty.error(context, "Unable to reach the server", Toast.LENGTH_SHORT, true).show();

                    }
                });

        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjRequest);

    }

}
