/*
 * Shows one product fetched from the server and lets the user add it to the cart. onCreateView
 * reads the product id from the arguments and the user and provider ids from preferences, then
 * starts the details request. It also hooks a count badge into the cart icon of HomePageActivity's
 * menu. The details response fills the name, description, price and an image pager with one dot
 * per image. It also sets loadedProductId and price, which the add-to-cart request then sends. A
 * successful cart reply stores the returned cart count in preferences and shows it on the badge.
 */
package net.talrolor.aquapoint.Fragments;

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

import net.talrolor.aquapoint.Adapter.ViewPagerAdapter;
import net.talrolor.aquapoint.Constants.Myconstants;
import net.talrolor.aquapoint.Constants.UrlConstants;
import net.talrolor.aquapoint.CountDrawable;
import net.talrolor.aquapoint.Login.HomePageActivity;
import net.talrolor.aquapoint.Network.VolleySingleton;
import net.talrolor.aquapoint.R;
import net.talrolor.aquapoint.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and state live in fields because the Volley callbacks run after onCreateView returns and
 * write to them.
 */
public class ProductDetailsFragment extends Fragment {

    /**
     * loadedProductId and price are set only by the details response; until it arrives the
     * add-to-cart button sends nothing.
     */
    String productId, userId, loadedProductId, providerId, price;
    TextView productNameView, productAmount, descriptionView;
    RelativeLayout progressLayout;
    Button addToCartButton;
    MenuItem cartMenuItem;
    LayerDrawable cartIcon;
    CountDrawable cartCountDrawable;
    /**
     * Rebuilt on each details response and handed to ViewPagerAdapter as the pager's pages.
     */
    ArrayList<String> imageUrls = new ArrayList<>();
    private ViewPager imagePager;
    private LinearLayout sliderDots;
    /**
     * pageCount and dotViews are sized from the same image list, so dotViews has exactly one entry
     * per pager page; onPageSelected indexes dotViews by page position and relies on that match.
     */
    private int pageCount;
    private ImageView[] dotViews;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_details, container, false);
        productNameView = (TextView) rootView.findViewById(R.id.textview_productName);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        productAmount = (TextView) rootView.findViewById(R.id.textview_productAmount);
        descriptionView = (TextView) rootView.findViewById(R.id.textview_description);
        addToCartButton = (Button) rootView.findViewById(R.id.button_addToCart);
        imagePager = (ViewPager) rootView.findViewById(R.id.viewPager);
        sliderDots = (LinearLayout) rootView.findViewById(R.id.SliderDots);
        // Read once when the view is created; both values are sent unchanged with every
        // add-to-cart request.
        userId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.userId);
        providerId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.providerId);
        Bundle bundle = this.getArguments();
        // Without arguments no details request is made, so loadedProductId stays null and the
        // add-to-cart button does nothing.
        if (bundle != null) {
            Log.i("Provision Store", "bundle: " + bundle);
            productId = bundle.getString("productId");
            Log.i("Provision Store", "productId: " + productId);
            jsonCallForGetProductDetails();
        }
        // HomePageActivity.menu is a static field that must already hold the inflated options menu
        // with the cart item before this fragment builds its view.
        cartMenuItem = HomePageActivity.menu.findItem(R.id.ic_cart);
        // The cart item's icon is cast to LayerDrawable, so its drawable must be a layer list that
        // contains the ic_group_count layer.
        cartIcon = (LayerDrawable) cartMenuItem.getIcon();
        // Update LayerDrawable's CountDrawable
        Drawable cartDrawable = cartIcon.findDrawableByLayerId(R.id.ic_group_count);
        // Reuses a CountDrawable already placed in the layer so the badge keeps one instance
        // across screens; only a plain layer is replaced with a new one.
        if (cartDrawable != null && cartDrawable instanceof CountDrawable) {
            cartCountDrawable = (CountDrawable) cartDrawable;
        } else {
            cartCountDrawable = new CountDrawable(getActivity());
        }
        // mutate() gives this icon its own drawable state, so swapping the layer does not change
        // other drawables loaded from the same resource.
        cartIcon.mutate();
        // cartCountDrawable now sits in the icon, so a later setCount in the cart response redraws
        // the badge on the toolbar.
        cartIcon.setDrawableByLayerId(R.id.ic_group_count, cartCountDrawable);
        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loadedProductId != null) {
                    jsonCallForUpdateCartList();
                }
            }
        });
        return rootView;
    }


    /**
     * Shows the progress layout and POSTs {"ProductId": productId}; the listener fills the screen
     * and the error listener only hides the progress layout.
     */
    public void jsonCallForGetProductDetails() {
        progressLayout.setVisibility(View.VISIBLE);
        JSONObject params = new JSONObject();
        try {
            params.put("ProductId", productId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetProductsDetails() +
                params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                UrlConstants.getUrlForGetProductsDetails(), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply can arrive after the fragment has left its activity; returning
                        // early avoids using a null Context for views and drawables.
                        if (getActivity() == null) return;
                        System.out.println(response);
                        progressLayout.setVisibility(View.GONE);
                        Log.i("Provision Store", "response: " + response);

                        // optString returns an empty string for a missing key, so any successful
                        // reply, even one without ProductId, makes loadedProductId non-null and
                        // enables the button.
                        loadedProductId = response.optString("ProductId");
                        String productName = response.optString("ProductName");
                        String description = response.optString("ProductDesc");
                        price = response.optString("Price");
                        String isPromoCode = response.optString("IsPromocode");
                        imageUrls.clear();
                        JSONArray imagesArray = response.optJSONArray("Images");
                        // A reply without the list, such as an error reply, has no images.
                        if (imagesArray == null) imagesArray = new JSONArray();
                        for (int j = 0; j < imagesArray.length(); j++) {
                            try {
                                // String.valueOf keeps a string element as it is and turns any
                                // other JSON value into its text.
                                String url = String.valueOf(imagesArray.get(j));
                                imageUrls.add(url);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getActivity(), imageUrls);
                        imagePager.setAdapter(viewPagerAdapter);
                        pageCount = imageUrls.size();
                        // One dot is created per image; for example, three images give three dots,
                        // each with 8 pixels of side margin, all drawn as non_active_dot at first.
                        dotViews = new ImageView[pageCount];
                        for (int i = 0; i < pageCount; i++) {
                            dotViews[i] = new ImageView(getActivity());
                            dotViews[i].setImageDrawable(ContextCompat.getDrawable(getActivity(),
                                    R.drawable.non_active_dot));

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );

                            // setMargins takes raw pixels, so the gap between dots depends on
                            // screen density.
                            params.setMargins(8, 0, 8, 0);
                            sliderDots.addView(dotViews[i], params);

                        }

                        // The pager opens on page 0, so the first dot is marked active; the guard
                        // avoids indexing an empty array when there are no images.
                        if (pageCount > 0) {
                            dotViews[0].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.active_dot));
                        }
                        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Every dot is reset and only the selected one is highlighted;
                                // selecting page 2 of 3 leaves dots 0 and 1 inactive and dot 2
                                // active.
                                for (int i = 0; i < pageCount; i++) {
                                    dotViews[i].setImageDrawable(ContextCompat.getDrawable(getActivity(),
                                            R.drawable.non_active_dot));
                                }
                                dotViews[position].setImageDrawable(ContextCompat.getDrawable(getActivity(),
                                        R.drawable.active_dot));

                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                        productNameView.setText(productName);
                        descriptionView.setText(description);
                        // The price string is shown as received after the prefix, so "250" becomes
                        // "Rs.250".
                        productAmount.setText("Rs." + price);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the spinner is hidden; the texts stay empty and loadedProductId keeps its
                // previous value.
                progressLayout.setVisibility(View.GONE);
            }
        });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * POSTs one unit of the loaded product at the loaded price for this user and provider, so each
     * tap sends one more add request.
     */
    public void jsonCallForUpdateCartList() {
        progressLayout.setVisibility(View.VISIBLE);
        JSONObject params = new JSONObject();
        try {
            params.put("ProductId", loadedProductId);
            params.put("UserId", userId);
            params.put("SinglePrice", price);
            // Quantity is always the string "1"; the button gives no way to pick a larger amount.
            params.put("Quantity", "1");
            params.put("ProviderId", providerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForUpdateCartList() +
                params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                UrlConstants.getUrlForUpdateCartList(), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() == null) return;
                        System.out.println(response);
                        progressLayout.setVisibility(View.GONE);
                        Log.i("Provision Store", "response: " + response);

                        String code = response.optString("code");
                        String message = response.optString("message");

                        // Success is the code string "1"; any other value, including an empty one
                        // from a missing key, shows the server message as an error.
                        if (code.equalsIgnoreCase("1")) {
                            // The new count is saved so other screens can read it from
                            // preferences, and it is pushed to the badge directly.
                            String cartCount = response.optString("cartproductcount");
                            PreferenceHandler.storePreference(getActivity(), Myconstants.cartCount, cartCount);
                            Toasty.success(getActivity(), message, Toast.LENGTH_SHORT, true).show();
                            cartCountDrawable.setCount(cartCount);
                        } else {
                            Toasty.error(getActivity(), message, Toast.LENGTH_SHORT, true).show();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // If the fragment is detached there is no Context for the toast or a reason to
                // touch the views, so the callback stops.
                if (getActivity() == null) return;
                progressLayout.setVisibility(View.GONE);
                Toasty.error(getActivity(), "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
            }
        });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }
}
