/*
 * Shows the user's cart for the current provider and lets the user change quantities, empty the
 * cart or go on to checkout. onCreateView reads the user and provider ids from preferences, binds
 * the views, puts a count badge on the home page's cart menu icon and loads the cart at once. Each
 * of the three request methods posts a JSON body with UserId and ProviderId through the shared
 * Volley queue. Each one shows the progress overlay while it waits and hides it when a reply comes
 * back. After a successful update or clear, the new item count is stored and shown on the badge,
 * and the list is fetched again so the screen matches the server.
 */
package net.talrolor.thagamapp.Fragments;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import net.talrolor.thagamapp.Adapter.AdapterForCartList;
import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.CountDrawable;
import net.talrolor.thagamapp.Login.HomePageActivity;
import net.talrolor.thagamapp.Network.VolleySingleton;
import net.talrolor.thagamapp.PojoClass.PojoForCartList;
import net.talrolor.thagamapp.R;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends Fragment {

    /**
     * These views are static, so they hold whatever the fragment's most recent onCreateView bound,
     * and the network callbacks write to them directly.
     */
    public static RecyclerView recyclerview_cartList;
    public static TextView textview_noProducts, textview_subTotal, textview_grandTotal, textview_deliveryCharge, textview_totalDeliveryCharge;
    public static RelativeLayout progressLayout, layout_main;

    /**
     * This is reassigned once per row while the update request is built, so afterwards it holds
     * only the last row's button.
     */
    private ElegantNumberButton quantityButton;

    /**
     * Holds the parsed cart rows in the order the server sent them. The update request reads
     * quantities from RecyclerView children by the same index, so the two orders must match.
     */
    ArrayList<PojoForCartList> cartItems = new ArrayList<>();
    PojoForCartList cartItem;
    AdapterForCartList cartAdapter;

    TextView clearButton, updateButton;
    /**
     * Static so that code outside this fragment can change the number shown on the toolbar cart
     * icon. It is replaced each time onCreateView runs.
     */
    public static CountDrawable badge;
    MenuItem cartMenuItem;
    LayerDrawable cartIcon;

    Button checkoutButton;
    /**
     * Read once in onCreateView and sent unchanged in the body of every request.
     */
    String userId, providerId;

    public CartFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_cart, container, false);

        // User Id
        userId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.userId);
        // Both ids must be loaded before jsonCallForGetCartList runs further down, because its
        // request body is built from them.
        providerId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.providerId);

        recyclerview_cartList = (RecyclerView) rootView.findViewById(R.id.recyclerview_cartList);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        textview_noProducts = (TextView) rootView.findViewById(R.id.textview_noProducts);
        checkoutButton = (Button) rootView.findViewById(R.id.button_checkout);
        clearButton = (TextView) rootView.findViewById(R.id.textview_clear);
        updateButton = (TextView) rootView.findViewById(R.id.textview_update);
        layout_main = (RelativeLayout) rootView.findViewById(R.id.layout_main);
        textview_subTotal = (TextView) rootView.findViewById(R.id.textview_subTotal);
        textview_grandTotal = (TextView) rootView.findViewById(R.id.textview_grandTotal);
        textview_deliveryCharge = (TextView) rootView.findViewById(R.id.textview_deliveryCharge);
        textview_totalDeliveryCharge = (TextView) rootView.findViewById(R.id.textview_totalDeliveryCharge);

        // badge setting
        cartMenuItem = HomePageActivity.menu.findItem(R.id.ic_cart);
        cartIcon = (LayerDrawable) cartMenuItem.getIcon();

        // Reuses a CountDrawable that an earlier visit left in the badge layer, so repeated visits
        // keep the same badge object; otherwise a new one is created.
        Drawable reuse = cartIcon.findDrawableByLayerId(R.id.ic_group_count);
        if (reuse != null && reuse instanceof CountDrawable) {
            badge = (CountDrawable) reuse;
        } else {
            badge = new CountDrawable(getActivity());
        }
        // mutate() gives this icon its own drawable state before the layer is swapped, so the
        // change is not shared with other drawables loaded from the same resource.
        cartIcon.mutate();
        cartIcon.setDrawableByLayerId(R.id.ic_group_count, badge);

        // Fetches the cart right away so the rows and totals fill in as soon as the fragment
        // appears.
        jsonCallForGetCartList();

        // Update cart
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the quantities currently shown in each row's number button, not the values
                // parsed from the last fetch.
                jsonCallForUpdateCart();
            }
        });

        // Clear cart
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On success the server's new count is stored and the list is reloaded, which then
                // takes the empty-cart branch.
                jsonCallForClearCart();
            }
        });


        // Checkout Button Action
        checkoutButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  Bundle bundle = new Bundle();
                                                  // Passes a delivery type of "H" to the address
                                                  // screen through its arguments.
                                                  bundle.putString("deliveryType", "H");
                                                  DeliveryAddressFragment deliveryFragment = new DeliveryAddressFragment();
                                                  deliveryFragment.setArguments(bundle);
                                                  FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                                                  fragTransaction.replace(R.id.content_frame, deliveryFragment);
                                                  // Adding the transaction to the back stack lets the
                                                  // back button return to this cart.
                                                  fragTransaction.addToBackStack(null);
                                                  // Lets the transaction run even after the activity
                                                  // has saved its state; in that case the change can
                                                  // be lost if the activity is restored.
                                                  fragTransaction.commitAllowingStateLoss();
                                              }
                                          }
        );

        return rootView;
    }

    // to get cart products
    public void jsonCallForGetCartList() {
        // The overlay stays visible until the success or error listener hides it.
        progressLayout.setVisibility(View.VISIBLE);
        JSONObject jsonObjectInput = new JSONObject();

        try {
            jsonObjectInput.put("UserId", userId);
            jsonObjectInput.put("ProviderId", providerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetCartItem() + jsonObjectInput);

        // The POST body is {"UserId": userId, "ProviderId": providerId}.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetCartItem(), jsonObjectInput,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Ignores replies that arrive after the fragment has been detached,
                        // because the code below needs an activity context.
                        if (getActivity() == null) return;
                        System.out.println(response);
                        progressLayout.setVisibility(View.GONE);
                        String productName, productId, productImage, productUserId, quantity, singlePrice, totalPrice, isPromocode, subTotal, grandTotal, deliveryCharge, totalDeliveryCharge;
                        Log.i("Provision Store", "response: " + response);
                        // Totals are read with optString, so a missing key gives a default string
                        // instead of throwing.
                        subTotal = response.optString("subtotal");
                        grandTotal = response.optString("grandtotal");
                        deliveryCharge = response.optString("Deliverycharge");
                        totalDeliveryCharge = response.optString("TotalDeliverycharge");
                        // The list is cleared before parsing, so a reload replaces the rows rather
                        // than adding to them.
                        cartItems.clear();
                        // If "productlist" is missing or JSON null, the total labels keep their
                        // old text and cartItems stays empty, so the empty-cart view is shown
                        // below.
                        if (!response.isNull("productlist")) {
                        JSONArray cartItemJsonArray = response.optJSONArray("productlist");
                        for (int i = 0; i < cartItemJsonArray.length(); i++) {
                            JSONObject productListObject = cartItemJsonArray.optJSONObject(i);
                            productId = productListObject.optString("ProductId");
                            productUserId = productListObject.optString("UserId");
                            productName = productListObject.optString("ProductName");
                            quantity = productListObject.optString("Quantity");
                            singlePrice = productListObject.optString("SinglePrice");
                            totalPrice = productListObject.optString("TotalPrice");
                            isPromocode = productListObject.optString("Ispromoocode");
                            JSONArray imageJsonArray = productListObject.optJSONArray("Images");
                            // A missing Images array is replaced by an empty one, so get(0) below
                            // throws a JSONException that is caught, instead of a
                            // NullPointerException.
                            if (imageJsonArray == null) imageJsonArray = new JSONArray();

                            // Resets the image for each product so one product's image never
                            // carries over to the next. If "Images" is missing or empty, get(0)
                            // throws a JSONException, which is caught, and the item keeps a null
                            // image.
                            productImage = null;
                            try {
                                productImage = String.valueOf(imageJsonArray.get(0));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The constructor order is id, image, name, quantity, single price,
                            // total price, user id, promo flag, which differs from the order the
                            // fields are read in.
                            cartItem = new PojoForCartList(productId, productImage, productName, quantity, singlePrice, totalPrice, productUserId, isPromocode);
                            cartItems.add(cartItem);


                        }
                        // Each total is shown with an "Rs." prefix; for example, a subtotal of
                        // "250" shows as "Rs.250".
                        textview_subTotal.setText("Rs." + subTotal);
                        textview_grandTotal.setText("Rs." + grandTotal);
                        textview_deliveryCharge.setText("Delivery charge for each product - Rs." + deliveryCharge);
                        textview_totalDeliveryCharge.setText("Rs." + totalDeliveryCharge);
                    }

                        // A new adapter and layout manager are set on every reload instead of
                        // refreshing the existing adapter.
                        if(cartItems.size()!=0) {
                        textview_noProducts.setVisibility(View.GONE);
                        layout_main.setVisibility(View.VISIBLE);
                        cartAdapter = new AdapterForCartList(getActivity(), cartItems);
                        recyclerview_cartList.setAdapter(cartAdapter);
                        recyclerview_cartList.setLayoutManager(new LinearLayoutManager(getActivity()));
                        }else {
                            textview_noProducts.setVisibility(View.VISIBLE);
                            layout_main.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only the overlay is hidden, and the list from the
                        // previous load stays on screen.
                        progressLayout.setVisibility(View.GONE);
                    }
                }
        );
        // The request is queued on the app-wide Volley queue, reached through the activity
        // context.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    // to clear products in cart
    public void jsonCallForClearCart() {
        progressLayout.setVisibility(View.VISIBLE);
        JSONObject jsonObjectInput = new JSONObject();

        try {
            jsonObjectInput.put("UserId", userId);
            jsonObjectInput.put("ProviderId", providerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetClearCart() + jsonObjectInput);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetClearCart(), jsonObjectInput,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() == null) return;
                        System.out.println(response);
                        progressLayout.setVisibility(View.GONE);
                        String message, code, itemsCount;
                        Log.i("Provision Store", "response: " + response);
                        code = response.optString("code");
                        message = response.optString("message");
                        // Only a code of "1" counts as success. Any other value, or a missing
                        // code, shows the server's message as an error.
                        if (code.equalsIgnoreCase("1")) {
                            itemsCount = response.optString("cartproductcount");
                            // The new count is stored before the badge is set, so later screens
                            // that read the preference see the same number.
                            PreferenceHandler.storePreference(getActivity(), Myconstants.cartCount, itemsCount);
                            badge.setCount(itemsCount);
                            Toasty.success(getActivity(), message, Toast.LENGTH_SHORT, true).show();
                            // Reloading after the clear updates the rows and totals to the
                            // server's now-empty cart.
                            jsonCallForGetCartList();
                        } else {
                            Toasty.error(getActivity(), message, Toast.LENGTH_SHORT, true).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        progressLayout.setVisibility(View.GONE);
                        // Connection failures get a fixed message, because no server message is
                        // available.
                        Toasty.error(getActivity(), "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
                    }
                }
        );
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    //to update cart products
    public void jsonCallForUpdateCart() {
        progressLayout.setVisibility(View.VISIBLE);
        JSONObject jsonObjectInput = new JSONObject();
        try {
            JSONArray cartList = new JSONArray();
            // Pairs cart item i with RecyclerView child i, so it depends on every row being
            // attached in the same order as cartItems.
            for (int i = 0; i < cartItems.size(); i++) {
                View view = recyclerview_cartList.getChildAt(i);
                quantityButton = (ElegantNumberButton) view.findViewById(R.id.number_button);
                JSONObject object = new JSONObject();
                object.put("productid", cartItems.get(i).getProductId());
                // The quantity comes from the row's number button, which is what the user last set
                // on screen.
                object.put("quantity", quantityButton.getNumber());
                // The price sent is the unit price from the last fetch, not the row total.
                object.put("price", cartItems.get(i).getSinglePrice());
                cartList.put(object);
            }
            jsonObjectInput.put("UserId", userId);
            jsonObjectInput.put("ProviderId", providerId);
            // The body becomes {"UserId", "ProviderId", "cartproducts": [{"productid", "quantity",
            // "price"}, ...]}, with one entry per cart row.
            jsonObjectInput.put("cartproducts", cartList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetUpdateCart() + jsonObjectInput);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetUpdateCart(), jsonObjectInput,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() == null) return;
                        System.out.println(response);
                        progressLayout.setVisibility(View.GONE);
                        String message, code, itemsCount;
                        Log.i("Provision Store", "response: " + response);
                        code = response.optString("code");
                        message = response.optString("message");
                        // Handled the same way as a clear: on code "1" the returned count is
                        // stored, shown on the badge and the list is reloaded; otherwise the
                        // server's message is shown as an error.
                        if (code.equalsIgnoreCase("1")) {
                            itemsCount = response.optString("cartproductcount");
                            PreferenceHandler.storePreference(getActivity(), Myconstants.cartCount, itemsCount);
                            badge.setCount(itemsCount);
                            Toasty.success(getActivity(), message, Toast.LENGTH_SHORT, true).show();
                            jsonCallForGetCartList();
                        } else {
                            Toasty.error(getActivity(), message, Toast.LENGTH_SHORT, true).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The guard stops the toast and view updates from running after the
                        // fragment has lost its activity.
                        if (getActivity() == null) return;
                        progressLayout.setVisibility(View.GONE);
                        Toasty.error(getActivity(), "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
                    }
                }
        );
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

}
