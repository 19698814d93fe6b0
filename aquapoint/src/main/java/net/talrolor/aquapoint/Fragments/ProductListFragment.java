/*
 * Lists the products of one subcategory and lets the user sort, filter, search and open them.
 * onCreateView sets up a four-tab bottom bar, reads subCategoryId from the arguments and
 * providerId from preferences, and starts the product request. The response fills two lists with
 * the same product objects. products is what the sort and offer tabs work on, while
 * originalProducts keeps the server order for the reset tab. Each tab builds a new
 * AdapterForProductList over the chosen list, or shows the "no products" text when that list is
 * empty. Search text goes to the current adapter's filter. Tapping a row opens
 * ProductDetailsFragment for that row's product id.
 */
package net.talrolor.aquapoint.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.talrolor.aquapoint.Adapter.AdapterForProductList;
import net.talrolor.aquapoint.ClickListener;
import net.talrolor.aquapoint.Constants.Myconstants;
import net.talrolor.aquapoint.Constants.UrlConstants;
import net.talrolor.aquapoint.Login.HomePageActivity;
import net.talrolor.aquapoint.Network.VolleySingleton;
import net.talrolor.aquapoint.PojoClass.PojoForProductList;
import net.talrolor.aquapoint.R;
import net.talrolor.aquapoint.RecyclerTouchListener;
import net.talrolor.aquapoint.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own search listener; it is registered on searchView once the view is built.
 */
public class ProductListFragment extends Fragment implements SearchView.OnQueryTextListener {
    AdapterForProductList productAdapter;
    RecyclerView productList;
    RelativeLayout progressLayout;
    /**
     * The two sort tabs reorder products in place, so its order reflects the last sort chosen.
     */
    ArrayList<PojoForProductList> products = new ArrayList<>();
    /**
     * Only holds the last product built during parsing; each row is added to the lists as it is
     * created.
     */
    PojoForProductList currentProduct;
    String subCategoryId;
    /**
     * Static, so every instance shares it; each onCreateView points it at the newest view's text.
     */
    public static TextView textview_noProducts;
    /**
     * Fills in step with products from the same objects but is never sorted, so it keeps the
     * server's order for the reset tab.
     */
    ArrayList<PojoForProductList> originalProducts = new ArrayList<>();
    SearchView searchView;
    String providerId;
    AHBottomNavigation bottomNavigation;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_list, container, false);
        productList = (RecyclerView) rootView.findViewById(R.id.recyclerview_ProductList);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        textview_noProducts = (TextView) rootView.findViewById(R.id.textview_noProducts);
        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        bottomNavigation = (AHBottomNavigation) rootView.findViewById(R.id.bottom_navigation);
        HomePageActivity.fragmentPosition = null;
        providerId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.providerId);

        //bottom navigation...
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.tab_0, R.drawable.reset, R.color.colorPrimary);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.tab_1, R.drawable.low, R.color.colorPrimary);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.tab_2, R.drawable.high, R.color.colorPrimary);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.tab_3, R.drawable.offers, R.color.colorPrimary);

        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);
        bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#FEFEFE"));
        bottomNavigation.setBehaviorTranslationEnabled(false);
        bottomNavigation.setAccentColor(Color.parseColor("#ffffff"));
        bottomNavigation.setInactiveColor(Color.parseColor("#000000"));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTranslucentNavigationEnabled(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setColored(true);
        bottomNavigation.setSelected(true);

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Every case replaces the adapter and layout manager rather than updating the old
                // adapter, so later clicks and searches use the list shown last.
                switch (position) {
                    case 0:
                        // Reset shows originalProducts, which still has the server order even
                        // after products has been sorted.
                        if (originalProducts.size() != 0) {
                            textview_noProducts.setVisibility(View.GONE);
                            productList.setVisibility(View.VISIBLE);
                            productList.setVisibility(View.VISIBLE);
                            productAdapter = new AdapterForProductList(getActivity(),
                                    originalProducts);
                            productList.setAdapter(productAdapter);
                            productList.setLayoutManager(new LinearLayoutManager(getActivity()));
                        } else {
                            textview_noProducts.setVisibility(View.VISIBLE);
                            productList.setVisibility(View.GONE);

                        }
                        break;

                    case 1:
                        // Sorts products ascending by price, so 10.2 comes before 10.9.
                        // Collections.sort is stable, so equal prices keep their current order.
                        Collections.sort(products, new Comparator<PojoForProductList>() {
                            public int compare(PojoForProductList a, PojoForProductList b) {
                                return comparePrice(a, b);
                            }

                            public int comparePrice(PojoForProductList a, PojoForProductList b) {
                                // A price that is not a number, such as the empty string that
                                // optString gives for a missing Price, makes parseDouble throw
                                // NumberFormatException during the sort.
                                return Double.compare(Double.parseDouble(a.getProductPrice()), Double.parseDouble(b.getProductPrice()));
                            }
                        });

                        for (int i = 0; i < products.size(); i++) {
                            Log.i("Provision Store", "sortPrice:" + products.get(i).getProductPrice());
                        }
                        if (products.size() != 0) {
                            textview_noProducts.setVisibility(View.GONE);
                            productList.setVisibility(View.VISIBLE);
                            productList.setVisibility(View.VISIBLE);
                            productAdapter = new AdapterForProductList(getActivity(),
                                    products);
                            productList.setAdapter(productAdapter);
                            productList.setLayoutManager(new LinearLayoutManager(getActivity()));
                        } else {
                            textview_noProducts.setVisibility(View.VISIBLE);
                            productList.setVisibility(View.GONE);
                        }
                        break;

                    case 2:
                        // High-to-low sorts ascending and then reverses; for prices 10, 30 and 20
                        // the sort gives 10, 20, 30 and the reverse gives 30, 20, 10.
                        Collections.sort(products, new Comparator<PojoForProductList>() {
                            public int compare(PojoForProductList a, PojoForProductList b) {
                                return comparePrice(a, b);
                            }

                            public int comparePrice(PojoForProductList a, PojoForProductList b) {
                                return Double.compare(Double.parseDouble(a.getProductPrice()), Double.parseDouble(b.getProductPrice()));
                            }
                        });

                        // Reversing also flips the order of products with equal prices, so ties
                        // appear in the opposite of their order before the sort.
                        Collections.reverse(products);

                        for (int i = 0; i < products.size(); i++) {
                            Log.i("Provision Store", "sortPrice:" + products.get(i).getProductPrice());
                        }
                        if (products.size() != 0) {
                            textview_noProducts.setVisibility(View.GONE);
                            productList.setVisibility(View.VISIBLE);
                            productList.setVisibility(View.VISIBLE);
                            productAdapter = new AdapterForProductList(getActivity(),
                                    products);
                            productList.setAdapter(productAdapter);
                            productList.setLayoutManager(new LinearLayoutManager(getActivity()));
                        } else {
                            textview_noProducts.setVisibility(View.VISIBLE);
                            productList.setVisibility(View.GONE);
                        }
                        break;

                    case 3:
                        // Offers are picked from products in its current order, so a price sort
                        // chosen earlier carries over; only IsPromocode values equal to "Y" in any
                        // case are kept.
                        ArrayList<PojoForProductList> offers = new ArrayList<>();
                        offers.clear();
                        for (int i = 0; i < products.size(); i++) {
                            if (products.get(i).getIsPromoCode().equalsIgnoreCase("Y")) {
                                offers.add(products.get(i));
                            }
                        }
                        if (offers.size() != 0) {
                            textview_noProducts.setVisibility(View.GONE);
                            productList.setVisibility(View.VISIBLE);
                            productList.setVisibility(View.VISIBLE);
                            productAdapter = new AdapterForProductList(getActivity(),
                                    offers);
                            productList.setAdapter(productAdapter);
                            productList.setLayoutManager(new LinearLayoutManager(getActivity()));
                        } else {
                            textview_noProducts.setVisibility(View.VISIBLE);
                            productList.setVisibility(View.GONE);
                        }
                        break;
                }
                return true;
            }
        });
        // Position changes need no handling here; all tab work happens in onTabSelected.
        bottomNavigation.setOnNavigationPositionListener(new AHBottomNavigation.OnNavigationPositionListener() {


            @Override
            public void onPositionChange(int i) {

            }
        });
        Bundle bundle = this.getArguments();
        // With no arguments no request is sent and the list stays empty until a tab is tapped.
        if (bundle != null) {
            Log.i("Provision Store", "bundle: " + bundle);
            subCategoryId = bundle.getString("subCategoryId");
            Log.i("Provision Store", "subCategoryId: " + subCategoryId);
            jsonCallForProductList();
        }
        searchView.setQueryHint("Search by Product");
        // A tap anywhere on the search view expands it for typing rather than only on the search
        // icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setIconified(false);


            }
        });
        searchView.setOnQueryTextListener(this);
        productList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), productList, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Bundle productDetailsBundle = new Bundle();
                // The position is looked up in the current adapter, so after a sort, filter or
                // search it maps to the row the user sees.
                productDetailsBundle.putString("productId", productAdapter.getItem(position).getProductId());

                //Fragment transfer
                ProductDetailsFragment productDetails = new ProductDetailsFragment();
                productDetails.setArguments(productDetailsBundle);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The details screen replaces content_frame, and adding the transaction to the
                // back stack lets Back return to this list.
                fragmentTransaction.replace(R.id.content_frame, productDetails);
                fragmentTransaction.addToBackStack(null);
                // commitAllowingStateLoss commits even after the activity has saved its state, at
                // the cost that this transaction may not be restored.
                fragmentTransaction.commitAllowingStateLoss();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        return rootView;
    }

    /**
     * POSTs the subcategory and provider ids and rebuilds both product lists from "productlist".
     * The error listener hides the progress layout, shows a message and leaves the previous list
     * on screen.
     */
    public void jsonCallForProductList() {
        progressLayout.setVisibility(View.VISIBLE);
        JSONObject params = new JSONObject();
        try {
            params.put("SubCategoryId", subCategoryId);
            params.put("Providerid", providerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetProducts() +
                params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                UrlConstants.getUrlForGetProducts(), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        progressLayout.setVisibility(View.GONE);
                        Log.i("Provision Store", "response: " + response);
                        // Both lists are cleared first so a repeated load replaces the rows
                        // instead of adding duplicates.
                        products.clear();
                        originalProducts.clear();
                        JSONArray productArray = response.optJSONArray("productlist");
                        // A reply without the list, such as an error reply, shows no products.
                        if (productArray == null) productArray = new JSONArray();
                        for (int i = 0; i < productArray.length(); i++) {
                            JSONObject productJson = productArray.optJSONObject(i);
                            String productId = productJson.optString("ProductId");
                            String productName = productJson.optString("ProductName");
                            // Price stays a string here and is only parsed to a number when a sort
                            // tab is used.
                            String productPrice = productJson.optString("Price");
                            String isPromoCode = productJson.optString("IsPromocode");
                            String productImage = null;

                            JSONArray imagesArray = productJson.optJSONArray("Images");
                            if (imagesArray == null) imagesArray = new JSONArray();
                            // Every pass reads index 0, so productImage is the first image, or
                            // null when Images is empty or missing.
                            for (int j = 0; j < imagesArray.length(); j++) {
                                try {
                                    productImage = String.valueOf(imagesArray.get(0));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            currentProduct = new PojoForProductList(productId,
                                    productImage, productName,
                                    productPrice, isPromoCode);
                            // The same object goes into both lists, so changes to a product show
                            // in both lists, while reordering one list leaves the other alone.
                            products.add(currentProduct);
                            originalProducts.add(currentProduct);
                        }
                        // The first display uses products, which at this point matches the server
                        // order.
                        if (products.size() != 0) {
                            textview_noProducts.setVisibility(View.GONE);
                            productList.setVisibility(View.VISIBLE);
                            productList.setVisibility(View.VISIBLE);
                            productAdapter = new AdapterForProductList(getActivity(),
                                    products);
                            productList.setAdapter(productAdapter);
                            productList.setLayoutManager(new LinearLayoutManager(getActivity()));
                        } else {
                            textview_noProducts.setVisibility(View.VISIBLE);
                            productList.setVisibility(View.GONE);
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
        // The request goes onto the shared Volley queue; the listeners run later on the main
        // thread.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false lets SearchView run its default submit action; filtering already happens
        // as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // The adapter only exists once the product list has been loaded
        if (productAdapter != null) {
            // Each change of the query text, including clearing it, goes to the adapter's filter
            // at once.
            productAdapter.filter(s);
        }
        // Returning false tells SearchView it may still run its default behaviour for the changed
        // text.
        return false;
    }
}
