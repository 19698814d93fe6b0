/*
 * Shows the user's cart as RecyclerView rows and sends delete, quantity-change and reload requests
 * through the shared Volley queue. A row's delete or quantity control stores the product id, and
 * the new quantity if there is one, in adapter fields. It then starts the matching request, which
 * reads those fields when it builds its JSON body. Each request shows CartFragment's progress view
 * first and hides it in both its success and error callbacks. The badge, totals, list and empty
 * view it writes to are static fields of CartFragment, so these calls depend on that fragment
 * having set them.
 */
package net.talrolor.aquapoint.Adapter;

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

import net.talrolor.aquapoint.Constants.Myconstants;
import net.talrolor.aquapoint.Constants.UrlConstants;
import net.talrolor.aquapoint.Fragments.CartFragment;
import net.talrolor.aquapoint.Network.VolleySingleton;
import net.talrolor.aquapoint.PojoClass.PojoForCartList;
import net.talrolor.aquapoint.R;
import net.talrolor.aquapoint.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterForCartList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * userId and providerId are read once from preferences in the constructor. productId and
     * quantity are scratch values: a listener sets them just before calling the request method
     * that reads them. Each request therefore carries the values of the row that was touched last.
     */
    String userId, productId, providerId, quantity;
    List<PojoForCartList> items = new ArrayList<>();

    public AdapterForCartList(Context context, List<PojoForCartList> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The caller's list is kept, not copied, so the clear and add calls in
        // jsonCallForGetCartList change that same list.
        this.items = list;
        this.userId = PreferenceHandler.getPreferenceFromString(this.context, Myconstants.userId);
        this.providerId = PreferenceHandler.getPreferenceFromString(this.context, Myconstants.providerId);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cart_list_item, parent, false);
        RecyclerView.ViewHolder holder = new CartViewHolder(view);
        return holder;
    }

    /**
     * Fills a row from the entry at this position and wires its two controls. The position is
     * captured when the row is bound, and the listeners call items.get(position) only when they
     * fire.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        CartViewHolder holderUpdate = (CartViewHolder) holder;
        holderUpdate.nameText.setText(items.get(position).getProductName());
        Glide.with(context).load(items.get(position).getProductImage()).into(holderUpdate.image);
        holderUpdate.amountText.setText("Rs." + items.get(position).getSinglePrice());
        holderUpdate.quantityButton.setNumber(items.get(position).getProductQty());
        // Both branches set the visibility because a recycled holder keeps the state of the row it
        // showed before. Only "Y", in any letter case, shows the label.
        if (items.get(position).getIsPromocode().equalsIgnoreCase("Y")) {
            holderUpdate.offerLabel.setVisibility(View.VISIBLE);
        } else {
            holderUpdate.offerLabel.setVisibility(View.GONE);
        }
        holderUpdate.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The id must be stored before the call, because jsonCallForDeletCartItem reads
                // productId from the field and takes no parameter.
                productId = items.get(position).getProductId();
                Log.i("Provision Store", "productid: " + productId);
                jsonCallForDeletCartItem();
            }
        });

        holderUpdate.quantityButton.setOnValueChangeListener(new ElegantNumberButton.OnValueChangeListener() {
            @Override
            public void onValueChange(ElegantNumberButton view, int oldValue, int newValue) {
                Log.i("Provision Store", String.format("oldValue: %d   newValue: %d", oldValue, newValue));
                // Both fields are set first for the same reason. Moving from 2 to 3 sends quantity
                // "3", the new absolute value, not the difference.
                productId = items.get(position).getProductId();
                quantity = String.valueOf(newValue);
                jsonCallForCartIncDec();
            }
        });

    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up the row's views once per holder, so binding only sets values. The delete control is
     * a TextView that takes a click listener.
     */
    class CartViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView nameText, amountText, deleteButton;
        ElegantNumberButton quantityButton;
        LabelView offerLabel;

        public CartViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image_product);
            nameText = (TextView) itemView.findViewById(R.id.textview_productName);
            quantityButton = (ElegantNumberButton) itemView.findViewById(R.id.number_button);
            amountText = (TextView) itemView.findViewById(R.id.textview_productAmount);
            deleteButton = (TextView) itemView.findViewById(R.id.textview_delete);
            offerLabel = (LabelView) itemView.findViewById(R.id.offers_lable);
        }
    }


    /**
     * Removes productId from the cart. Success is the string code "1". On success the returned
     * count is stored and shown on the badge, and then the whole list is fetched again. Any other
     * code shows the server's message, and a network error hides the progress view and says so.
     */
    public void jsonCallForDeletCartItem() {
        // Hidden in both callbacks. After a successful delete, the follow-up reload shows it again
        // until the list arrives.
        CartFragment.progressLayout.setVisibility(View.VISIBLE);
        JSONObject param = new JSONObject();
        try {
            param.put("UserId", userId);
            param.put("ProductId", productId);
            param.put("ProviderId", providerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForDeleteCartItem() + param);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForDeleteCartItem(), param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                System.out.println(object);
                // handleResponse is a method of this anonymous listener; onResponse prints the
                // object and forwards it.
                handleResponse(object);
            }

            public void handleResponse(JSONObject response) {
                CartFragment.progressLayout.setVisibility(View.GONE);
                Log.i("Provision Store", "response: " + response);
                String responseCode = response.optString("code");
                String responseMessage = response.optString("message");
                // optString yields an empty string for a missing code, so that case takes the
                // error branch, and a missing message gives an empty toast.
                if (responseCode.equalsIgnoreCase("1")) {
                    // The count is kept as the server's string, e.g. "3", both in preferences and
                    // on the badge.
                    String cartCount = response.optString("cartproductcount");
                    PreferenceHandler.storePreference(context, Myconstants.cartCount, cartCount);
                    CartFragment.badge.setCount(cartCount);
                    Toasty.success(context, responseMessage, Toast.LENGTH_SHORT, true).show();
                    // The row is not removed locally. Reloading means the rows, totals and empty
                    // view all come from the server's state after the delete.
                    jsonCallForGetCartList();
                } else {
                    Toasty.error(context, responseMessage, Toast.LENGTH_SHORT, true).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CartFragment.progressLayout.setVisibility(View.GONE);
                Toasty.error(context, "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(jsonRequest);
    }


    /**
     * Fetches the cart for the stored user and provider and rebuilds the shared items list from
     * the response. On a network error this call only hides the progress view. It shows no
     * message, and the list and totals stay as they were, because items is cleared only in the
     * success handler.
     */
    public void jsonCallForGetCartList() {
        CartFragment.progressLayout.setVisibility(View.VISIBLE);
        JSONObject param = new JSONObject();
        try {
            param.put("UserId", userId);
            param.put("ProviderId", providerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetCartItem() + param);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetCartItem(), param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                System.out.println(object);
                handleResponse(object);
            }

            public void handleResponse(JSONObject response) {
                CartFragment.progressLayout.setVisibility(View.GONE);
                Log.i("Provision Store", "response: " + response);
                String subTotal = response.optString("subtotal");
                String grandTotal = response.optString("grandtotal");
                // The list is cleared before productlist is checked. If productlist is missing or
                // JSON null, the result is zero rows and the no-products view, while the three
                // totals keep their old text.
                items.clear();
                if (!response.isNull("productlist")) {
                    JSONArray productArray = response.optJSONArray("productlist");
                    // Each entry becomes one row, in the server's order. Fields are read with
                    // optString, so a missing key gives an empty string rather than an exception.
                    for (int i = 0; i < productArray.length(); i++) {
                        JSONObject object = productArray.optJSONObject(i);
                        String id = object.optString("ProductId");
                        String userid = object.optString("UserId");
                        String name = object.optString("ProductName");
                        String qty = object.optString("Quantity");
                        String price = object.optString("SinglePrice");
                        String totalPrice = object.optString("TotalPrice");
                        String isPromoCode = object.optString("Ispromoocode");
                        String imageUrl = null;
                        JSONArray imageArray = object.optJSONArray("Images");
                        if (imageArray == null) imageArray = new JSONArray();
                        try {
                            // Only the first image is used. A missing or null array counts as
                            // empty. For an empty array, get(0) throws JSONException, which is
                            // caught, and the row keeps a null image url.
                            imageUrl = String.valueOf(imageArray.get(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PojoForCartList pojo = new PojoForCartList(id, imageUrl, name, qty, price, totalPrice, userid, isPromoCode);
                        items.add(pojo);
                    }
                    // The totals are written only when productlist is present. With an empty array
                    // they are still set, and the no-products view then covers the main layout.
                    CartFragment.textview_subTotal.setText("Rs." + subTotal);
                    CartFragment.textview_grandTotal.setText("Rs." + grandTotal);
                    CartFragment.textview_totalDeliveryCharge.setText("Rs." + response.optString("TotalDeliverycharge"));
                }

                if (items.size() != 0) {
                    CartFragment.textview_noProducts.setVisibility(View.GONE);
                    CartFragment.layout_main.setVisibility(View.VISIBLE);
                    // A new adapter is built over the same items list and attached with a fresh
                    // LinearLayoutManager; this adapter is not notified. The new adapter reads
                    // userId and providerId from preferences again. For example, after one of
                    // three products is deleted, the response lists two, items holds two, and the
                    // new adapter shows two rows.
                    AdapterForCartList adapter = new AdapterForCartList(context, items);
                    CartFragment.recyclerview_cartList.setAdapter(adapter);
                    CartFragment.recyclerview_cartList.setLayoutManager(new LinearLayoutManager(context));
                } else {
                    CartFragment.textview_noProducts.setVisibility(View.VISIBLE);
                    CartFragment.layout_main.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CartFragment.progressLayout.setVisibility(View.GONE);
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(jsonRequest);
    }

    /**
     * Sends the new quantity for productId. The response updates only the three total views and
     * never the rows, so a row's shown quantity comes from its own button. On a network error the
     * totals stay as they were and a message is shown.
     */
    public void jsonCallForCartIncDec() {
        CartFragment.progressLayout.setVisibility(View.VISIBLE);
        JSONObject param = new JSONObject();
        try {
            // This request uses lowercase keys. The delete and list requests use UserId, ProductId
            // and ProviderId.
            param.put("userid", userId);
            param.put("productid", productId);
            param.put("providerid", providerId);
            param.put("quantity", quantity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetCartIncrementDecrement() + param);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetCartIncrementDecrement(), param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                System.out.println(object);
                handleResponse(object);
            }

            public void handleResponse(JSONObject response) {
                CartFragment.progressLayout.setVisibility(View.GONE);
                Log.i("Provision Store", "response: " + response);
                // optString returns an empty string for a missing total, so the view would then
                // read just "Rs.".
                String subTotal = response.optString("subtotal");
                String grandTotal = response.optString("grandtotal");
                String deliveryCharge = response.optString("TotalDeliverycharge");
                CartFragment.textview_subTotal.setText("Rs." + subTotal);
                CartFragment.textview_grandTotal.setText("Rs." + grandTotal);
                CartFragment.textview_totalDeliveryCharge.setText("Rs." + deliveryCharge);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CartFragment.progressLayout.setVisibility(View.GONE);
                Toasty.error(context, "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(jsonRequest);
    }


}
