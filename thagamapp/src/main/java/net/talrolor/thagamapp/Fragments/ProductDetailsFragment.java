/*
 * Shows one product's details and lets the user add it to the cart. onCreateView reads a product
 * id from the fragment arguments and POSTs it to the details endpoint. The reply fills the name,
 * description, price and an image pager, with one dot indicator per image. The view also binds a
 * count badge into the cart icon of the activity's menu. The add-to-cart button posts the fetched
 * id and price with the stored user and provider ids, and on a success code it stores the returned
 * cart count and shows it on the badge. The cart request uses fields set only by the details
 * reply, so that reply must arrive first.
 */
package net.talrolor.thagamapp.Fragments;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import net.talrolor.thagamapp.Adapter.ViewPagerAdapter;
import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.CountDrawable;
import net.talrolor.thagamapp.Login.HomePageActivity;
import net.talrolor.thagamapp.Network.VolleySingleton;
import net.talrolor.thagamapp.R;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsFragment extends Fragment {
    TextView productNameView,productAmountView,descriptionView;
    Button addToCartButton;
    RelativeLayout progressLayout;
    /**
     * productId comes from the arguments. fetchedProductId and productPrice are set by the details
     * reply and reused by the cart request. userId and providerId are read from preferences once
     * per view creation.
     */
    String productId,userId,productPrice,fetchedProductId,providerId;
    /**
     * Image URLs from the latest details reply, in reply order; handed to the pager adapter.
     */
    ArrayList<String> images = new ArrayList<>();
    private LinearLayout sliderDotsLayout;
    private int imageCount;
    /**
     * One dot per image; index i is the dot for pager page i.
     */
    private ImageView[] sliderDots;
    private ViewPager imagePager;
    MenuItem cartMenuItem;
    LayerDrawable cartIconDrawable;
    /**
     * Badge layer inside the cart icon; its count is updated after a successful add-to-cart.
     */
    CountDrawable cartCountDrawable;


    public ProductDetailsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_product_details, container, false);
        productNameView = view.findViewById(R.id.textview_productName);
        progressLayout = view.findViewById(R.id.progressLayout);
        productAmountView = view.findViewById(R.id.textview_productAmount);
        descriptionView = view.findViewById(R.id.textview_description);
        addToCartButton = view.findViewById(R.id.button_addToCart);
        imagePager = (ViewPager)view.findViewById(R.id.viewPager);
        sliderDotsLayout = view.findViewById(R.id.SliderDots);
        userId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.userId);
        providerId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.providerId);

        Bundle bundle = getArguments();
        // Without arguments no details request is sent, so fetchedProductId stays null and the
        // add-to-cart button does nothing.
        if (bundle != null) {
            Log.i("Provision Store", "bundle: " + bundle);
            productId = bundle.getString("productId");
            Log.i("Provision Store", "productId: " + productId);
            //call api for fetch product details
            jsonCallForGetProductDetails();
        }

        // Relies on the activity's static menu already holding the cart item when this view is
        // created.
        cartMenuItem = HomePageActivity.menu.findItem(R.id.ic_cart);
        cartIconDrawable = (LayerDrawable) cartMenuItem.getIcon();
        // An existing CountDrawable in the count layer is reused so the number already shown is
        // kept; any other drawable there is replaced by a fresh CountDrawable.
        Drawable reuse = cartIconDrawable.findDrawableByLayerId(R.id.ic_group_count);
        if (reuse != null && reuse instanceof CountDrawable) {
            cartCountDrawable = (CountDrawable) reuse;
        } else {
            cartCountDrawable = new CountDrawable(getActivity());
        }
        // mutate() lets the layer change below apply to this icon without altering drawables that
        // share its constant state.
        cartIconDrawable.mutate();
        cartIconDrawable.setDrawableByLayerId(R.id.ic_group_count, cartCountDrawable);

        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request sends the id and price of the details reply, so it waits for one.
                if (fetchedProductId != null) {
                    jsonCallForUpdateCartList();
                }
            }
        });


        return view;
    }

    /**
     * Shows the progress overlay and queues a POST with body {"ProductId": productId} on the
     * shared Volley queue. The reply, delivered on the main thread, fills the fields and views. An
     * error only hides the overlay, so the fields stay as they were.
     */
    public void jsonCallForGetProductDetails(){
        progressLayout.setVisibility(View.VISIBLE);

        JSONObject params = new JSONObject();

        try {
            // With a null productId, org.json's put removes the key, so the body is sent empty.
            params.put("ProductId", productId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store","input: "+UrlConstants.getUrlForGetProductsDetails()+params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetProductsDetails(), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply that arrives after the fragment has detached is dropped, and no views
                // are touched.
                if (getActivity() == null) return;
                handleProductDetailsResponse(response);
            }

            public void handleProductDetailsResponse(JSONObject response) {

                System.out.println(response);
                String productName, productDesc;
                progressLayout.setVisibility(View.GONE);
                Log.i("Provision Store", "response: " + response);

                // optString yields an empty string for a missing key, so after any reply
                // fetchedProductId is non-null and the button becomes active.
                fetchedProductId = response.optString("ProductId");
                productName = response.optString("ProductName");
                productDesc = response.optString("ProductDesc");
                productPrice = response.optString("Price");

                // Cleared so that a repeated reply does not append its images to the earlier ones.
                images.clear();

                JSONArray arrayImage = response.optJSONArray("Images");
                // A missing or non-array "Images" is treated as empty, which gives an empty pager
                // and no dots.
                if (arrayImage == null) arrayImage = new JSONArray();

                for (int j = 0; j < arrayImage.length(); j++) {

                    try {
                        // String.valueOf turns non-string elements into their text form rather
                        // than failing.
                        String image = String.valueOf(arrayImage.get(j));
                        images.add(image);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getActivity(), images);
                imagePager.setAdapter(viewPagerAdapter);

                imageCount = images.size();
                // The dot count follows the image count. For example, 3 images give 3 inactive
                // dots, and then dot 0 is switched to active.
                sliderDots = new ImageView[imageCount];

                for (int i = 0; i < imageCount; i++) {
                    sliderDots[i] = new ImageView(getActivity());
                    sliderDots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_active_dot));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(8, 0, 8, 0);
                    sliderDotsLayout.addView(sliderDots[i], layoutParams);
                }

                // Guard needed because with zero images sliderDots is empty and index 0 would
                // throw.
                if (imageCount > 0) {
                    sliderDots[0].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.active_dot));
                }

                //Added a PageChangeListener to ViewPager for setting themes to selected Dots when user navigates through pages
                imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    // Resets every dot and then marks the selected page. Swiping to page 2 of 3
                    // leaves dots 0 and 1 inactive and dot 2 active.
                    @Override
                    public void onPageSelected(int position) {
                        for (int i = 0; i < imageCount; i++) {
                            sliderDots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_active_dot));
                        }
                        //Changing status of selected(current) Dot to active status.
                        sliderDots[position].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.active_dot));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                productNameView.setText(productName);
                descriptionView.setText(productDesc);
                // The price string is shown as received, prefixed with "Rs.".
                productAmountView.setText("Rs."+productPrice);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressLayout.setVisibility(View.GONE);
            }
        });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Adds one unit of the fetched product to the user's cart. The price sent as SinglePrice is
     * the one from the details reply.
     */
    public void jsonCallForUpdateCartList(){
        progressLayout.setVisibility(View.VISIBLE);

        JSONObject params = new JSONObject();

        try {
            params.put("ProductId",fetchedProductId);
            params.put("UserId", userId);
            params.put("SinglePrice", productPrice);
            // Quantity is always "1", so each tap sends a separate request for one more unit.
            params.put("Quantity", "1");
            params.put("ProviderId", providerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store","input: "+UrlConstants.getUrlForUpdateCartList()+params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForUpdateCartList(), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Skips all handling, including hiding the overlay, once the fragment has
                // detached.
                if (getActivity() == null) return;
                handleCartUpdateResponse(response);
            }

            public void handleCartUpdateResponse(JSONObject response) {

                System.out.println(response);
                progressLayout.setVisibility(View.GONE);
                Log.i("Provision Store", "response: " + response);
                String responseCode = response.optString("code");
                String message = response.optString("message");

                // Only a code of "1" (any case) counts as success. A missing code reads as an
                // empty string and takes the error branch, which shows the server message,
                // possibly empty.
                if( responseCode.equalsIgnoreCase("1") ){

                    String cartCount = response.optString("cartproductcount");

                    //saving cart count
                    PreferenceHandler.storePreference(getActivity(), Myconstants.cartCount,cartCount);

                    Toasty.success(getActivity(),message, Toast.LENGTH_SHORT, true).show();
                    cartCountDrawable.setCount(cartCount);

                }
                else {
                    Toasty.error(getActivity(),message,Toast.LENGTH_SHORT,true).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same detach check as the success path, so no views or toasts are touched after
                // detach.
                if (getActivity() == null) return;
                // On failure the progress overlay is hidden and a message is shown. The badge and
                // the stored cart count stay unchanged.
                progressLayout.setVisibility(View.GONE);
                Toasty.error(getActivity(), "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
            }
        });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

}
