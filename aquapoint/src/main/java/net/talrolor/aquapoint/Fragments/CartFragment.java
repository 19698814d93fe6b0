/*
 * Shows the signed-in user's cart for the stored provider, and lets the user clear it, send edited
 * quantities or move on to the promo code screen. onCreateView reads the user and provider ids
 * from preferences, binds the views, installs a CountDrawable in the count layer of the cart menu
 * icon and starts the cart fetch. All three server calls POST those two ids through the shared
 * Volley queue. A successful clear or update stores the returned product count, sets it on the
 * badge and fetches the cart again, so the list and the totals are filled only by the fetch.
 * Several views and the badge are static fields, so they point at whatever the most recently
 * created instance bound.
 */
package net.talrolor.aquapoint.Fragments;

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

import net.talrolor.aquapoint.Adapter.AdapterForCartList;
import net.talrolor.aquapoint.Constants.Myconstants;
import net.talrolor.aquapoint.Constants.UrlConstants;
import net.talrolor.aquapoint.CountDrawable;
import net.talrolor.aquapoint.Login.HomePageActivity;
import net.talrolor.aquapoint.Network.VolleySingleton;
import net.talrolor.aquapoint.PojoClass.PojoForCartList;
import net.talrolor.aquapoint.R;
import net.talrolor.aquapoint.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends Fragment {

    /**
     * Scratch field reused by the update loop, where each pass points it at one row's quantity
     * control.
     */
    private ElegantNumberButton numberButton;
    PojoForCartList cartItem;
    /**
     * The static view fields here and below are shared by every instance, and each onCreateView
     * overwrites them.
     */
    public static RecyclerView recyclerview_cartList;
    public static RelativeLayout progressLayout,layout_main;
    public static TextView textview_noProducts, textview_subTotal,textview_grandTotal, textview_deliveryCharge,textview_totalDeliveryCharge;
    AdapterForCartList cartAdapter;
    /**
     * Holds the rows from the last fetch in server order. The update call pairs entry i with child
     * row i of the list, so the two orders must match.
     */
    ArrayList<PojoForCartList> cartList = new ArrayList<>();
    String userId, providerId;
    Button checkoutButton;
    MenuItem cartMenuItem;
    TextView clearTextView,updateTextView;
    LayerDrawable badgeLayer;
    public static CountDrawable badge;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_cart, container, false);
        userId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.userId);
        providerId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.providerId);
        recyclerview_cartList = (RecyclerView) rootView.findViewById(R.id.recyclerview_cartList);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        textview_noProducts = (TextView) rootView.findViewById(R.id.textview_noProducts);
        checkoutButton =(Button)rootView.findViewById(R.id.button_checkout);
        clearTextView =(TextView)rootView. findViewById(R.id.textview_clear);
        updateTextView =(TextView)rootView. findViewById(R.id.textview_update);
        layout_main =(RelativeLayout)rootView. findViewById(R.id.layout_main);
        textview_subTotal =(TextView)rootView. findViewById(R.id.textview_subTotal);
        textview_grandTotal =(TextView)rootView. findViewById(R.id.textview_grandTotal);
        textview_deliveryCharge =(TextView)rootView. findViewById(R.id.textview_deliveryCharge);
        textview_totalDeliveryCharge =(TextView)rootView. findViewById(R.id.textview_totalDeliveryCharge);
        // HomePageActivity.menu must already be set before this view is created. The cart icon
        // must be a LayerDrawable that has an ic_group_count layer, or the cast below fails.
        cartMenuItem =HomePageActivity.menu.findItem(R.id.ic_cart);

        badgeLayer = (LayerDrawable) cartMenuItem.getIcon();
        Drawable reuse = badgeLayer.findDrawableByLayerId(R.id.ic_group_count);

        // Reuses a badge already placed in the icon, so repeated visits keep a single drawable;
        // otherwise a new one is made.
        if (reuse != null && reuse instanceof CountDrawable) {
            badge =(CountDrawable) reuse;
        } else {
            badge = new CountDrawable(getActivity());
        }

        // mutate() gives this icon its own drawable state, so swapping the layer does not change
        // other drawables loaded from the same resource.
        badgeLayer.mutate();
        badgeLayer.setDrawableByLayerId(R.id.ic_group_count, badge);
        jsonCallForGetCartList();
        // Update takes the quantities from the row controls as they stand on screen when tapped.
        updateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jsonCallForUpdateCart();
            }
        });
        clearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jsonCallForClearCart();
            }
        });
        // Replaces content_frame and adds the change to the back stack, so Back returns to the
        // cart. commitAllowingStateLoss lets the commit run even after state has been saved,
        // though the change can then be lost when state is restored.
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplyPromocodeFragment applyPromocodeFragment = new ApplyPromocodeFragment();
                FragmentTransaction transaction = CartFragment.this.getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame,applyPromocodeFragment);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        });

        return rootView;
    }

    /**
     * Shows the spinner, POSTs the two ids and rebuilds cartList from productlist. The total
     * labels change only when productlist is present, and each reply that yields rows sets a new
     * adapter. An empty result hides the main layout and shows the no-products text.
     */
    public void jsonCallForGetCartList(){
        progressLayout.setVisibility(View.VISIBLE);
        final JSONObject object = new JSONObject();
        try {
            object.put("UserId", userId);
            object.put("ProviderId", providerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store","input: " + UrlConstants.getUrlForGetCartItem()+object);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetCartItem() , object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Drops the reply if the fragment is no longer attached, because the steps below
                // use the activity.
                if (getActivity() == null) return;
                System.out.println(response);
                progressLayout.setVisibility(View.GONE);
                Log.i("Provision Store","response: " + response);
                // optString gives "" for a missing key, so a missing subtotal shows as "Rs."
                // alone, while a subtotal of 120 shows as "Rs.120".
                String subTotal = response.optString("subtotal");
                String grandTotal = response.optString("grandtotal");
                String deliveryCharge = response.optString("Deliverycharge");
                String totalDeliveryCharge = response.optString("TotalDeliverycharge");
                // Cleared before parsing, so a refetch replaces the rows instead of adding to
                // them.
                cartList.clear();
                // isNull is true both for a missing key and for JSON null. In either case cartList
                // stays empty and the empty state below is shown.
                if (!response.isNull("productlist")){
                    JSONArray productArray = response.optJSONArray("productlist");
                    for (int i = 0; i < productArray.length(); i++) {
                        JSONObject productJson = productArray.optJSONObject(i);
                        String productId = productJson.optString("ProductId");
                        String user_id = productJson.optString("UserId");
                        String productName = productJson.optString("ProductName");
                        String productQty = productJson.optString("Quantity");
                        String productPrice = productJson.optString("SinglePrice");
                        String productTotal = productJson.optString("TotalPrice");
                        String ispromocode = productJson.optString("Ispromoocode");

                        // Only the first image is kept. A missing or null Images array counts as
                        // empty, and an empty one throws from get(0), which is caught and leaves
                        // image null.
                        JSONArray imagesArray = productJson.optJSONArray("Images");
                        if (imagesArray == null) imagesArray = new JSONArray();
                        String image = null;
                        try {
                            image = String.valueOf(imagesArray.get(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The field is overwritten on each pass; only the list keeps every row.
                        cartItem = new PojoForCartList(productId, image, productName, productQty, productPrice, productTotal, user_id,ispromocode);
                        cartList.add(cartItem);
                    }
                    textview_subTotal.setText("Rs."+subTotal);
                    textview_grandTotal.setText("Rs."+grandTotal);
                    textview_deliveryCharge.setText("Delivery charge for each product - Rs."+deliveryCharge);
                    textview_totalDeliveryCharge.setText("Rs."+totalDeliveryCharge);
                }
                // Zero rows, whether from an empty array or a missing one, select the empty state.
                if (cartList.size() != 0) {
                    textview_noProducts.setVisibility(View.GONE);
                    layout_main.setVisibility(View.VISIBLE);
                    cartAdapter = new AdapterForCartList(getActivity(), cartList);
                    recyclerview_cartList.setAdapter(cartAdapter);
                    recyclerview_cartList.setLayoutManager(new LinearLayoutManager(getActivity()));

                } else {
                    textview_noProducts.setVisibility(View.VISIBLE);
                    layout_main.setVisibility(View.GONE);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the spinner is hidden; the list and totals keep what they showed.
                progressLayout.setVisibility(View.GONE);
            }
        });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Asks the server to empty the cart. On success it updates the stored count and the badge,
     * then refetches.
     */
    public void jsonCallForClearCart(){
        progressLayout.setVisibility(View.VISIBLE);
        final JSONObject object = new JSONObject();
        try {
            object.put("UserId", userId);
            object.put("ProviderId", providerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store","input: " + UrlConstants.getUrlForGetClearCart()+object);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetClearCart() , object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) return;
                System.out.println(response);
                progressLayout.setVisibility(View.GONE);
                Log.i("Provision Store","response: " + response);
                // The code is compared to "1" ignoring case. Any other value, including "" when
                // the key is missing, shows the server message as an error.
                String success = response.optString("code");
                String message = response.optString("message");
                if (success.equalsIgnoreCase("1")){
                    String cartCount = response.optString("cartproductcount");
                    PreferenceHandler.storePreference(getActivity(), Myconstants.cartCount, cartCount);
                    // The count string is passed to the badge as the server returned it, with no
                    // parsing.
                    badge.setCount(cartCount);
                    Toasty.success(getActivity(),message,Toast.LENGTH_SHORT,true).show();
                    // The refetch shows the spinner again and redraws the list and totals from the
                    // server.
                    jsonCallForGetCartList();
                }
                else{
                    Toasty.error(getActivity(),message,Toast.LENGTH_SHORT,true).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                progressLayout.setVisibility(View.GONE);
                Toasty.error(getActivity(), "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
            }
        });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds one {productid, quantity, price} object for each cart entry and sends them as
     * cartproducts together with the two ids. The success handling matches the clear call.
     */
    public void jsonCallForUpdateCart(){
        progressLayout.setVisibility(View.VISIBLE);
        final JSONObject object = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();
            for (int i=0; i<cartList.size();i++){
                // The quantity comes from the control in child row i rather than from cartList, so
                // the values edited on screen are what get sent.
                numberButton=(ElegantNumberButton)recyclerview_cartList.getChildAt(i).findViewById(R.id.number_button);
                JSONObject cartObject = new JSONObject();
                cartObject.put("productid",cartList.get(i).getProductId());
                cartObject.put("quantity",numberButton.getNumber());
                // Sends the unit price string kept from the last fetch, not a recomputed total.
                cartObject.put("price",cartList.get(i).getSinglePrice());
                jsonArray.put(cartObject);
            }
            object.put("UserId", userId);
            object.put("ProviderId", providerId);
            object.put("cartproducts", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store","input: " + UrlConstants.getUrlForGetUpdateCart()+object);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetUpdateCart() , object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) return;
                System.out.println(response);
                progressLayout.setVisibility(View.GONE);
                Log.i("Provision Store","response: " + response);
                String success = response.optString("code");
                String message = response.optString("message");
                if (success.equalsIgnoreCase("1")){
                    String cartCount = response.optString("cartproductcount");
                    PreferenceHandler.storePreference(getActivity(), Myconstants.cartCount, cartCount);
                    badge.setCount(cartCount);
                    Toasty.success(getActivity(),message,Toast.LENGTH_SHORT,true).show();
                    // The refetch picks up the totals the server recalculated for the new
                    // quantities.
                    jsonCallForGetCartList();
                }
                else{
                    Toasty.error(getActivity(),message,Toast.LENGTH_SHORT,true).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                progressLayout.setVisibility(View.GONE);
                Toasty.error(getActivity(), "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
            }
        });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

}
