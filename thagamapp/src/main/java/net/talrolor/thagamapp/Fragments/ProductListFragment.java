/*
 * Lists the products of a subcategory for the stored provider, with four bottom tabs and a search
 * box. One POST fills two lists with the same product objects: products, which the price tabs sort
 * in place, and originalProducts, which keeps the reply order for tab 0. Tab 1 sorts by price
 * ascending, tab 2 by price descending, and tab 3 shows only items whose IsPromocode is "Y". Every
 * tab and the reply build a new adapter and switch between the list and the empty-state text.
 * Search text goes to the current adapter's filter. Tapping a row opens ProductDetailsFragment for
 * that product id on the back stack.
 */
package net.talrolor.thagamapp.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import net.talrolor.thagamapp.Adapter.AdapterForProductList;
import net.talrolor.thagamapp.ClickListener;
import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.Login.HomePageActivity;
import net.talrolor.thagamapp.Network.VolleySingleton;
import net.talrolor.thagamapp.PojoClass.PojoForProductList;
import net.talrolor.thagamapp.R;
import net.talrolor.thagamapp.RecyclerTouchListener;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own search listener; only text changes trigger filtering.
 */
public class ProductListFragment extends Fragment implements SearchView.OnQueryTextListener{

    RecyclerView productListView;
    RelativeLayout progressLayout;
    /**
     * Static, so it always refers to the empty-state text of the most recently created view.
     */
    static public TextView textview_noProducts;
    String subCategoryId;
    String providerId;
    /**
     * Sorted in place by tabs 1 and 2, and read by tab 3, so offers keep the last sort order.
     */
    ArrayList<PojoForProductList> products = new ArrayList<>();
    /**
     * Holds the same objects as products in reply order; sorting products does not reorder this
     * list.
     */
    ArrayList<PojoForProductList> originalProducts = new ArrayList<>();
    PojoForProductList currentProduct;
    /**
     * Replaced whenever a list is shown. Search and row taps use whichever adapter is current, and
     * it is null until the first reply.
     */
    AdapterForProductList productAdapter;
    SearchView searchView;
    AHBottomNavigation bottomNavigation;

    public ProductListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_product_list, container, false);
        productListView = view.findViewById(R.id.recyclerview_ProductList);
        progressLayout = view.findViewById(R.id.progressLayout);
        textview_noProducts = view.findViewById(R.id.textview_noProducts);
        searchView = view.findViewById(R.id.searchView);
        bottomNavigation = (AHBottomNavigation)view.findViewById(R.id.bottom_navigation);
        HomePageActivity.fragmentPosition = null;
        providerId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.providerId);

        // The insertion order below fixes tab indexes 0 to 3, which the switch in the listener
        // relies on.
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.tab_0, R.drawable.reset,R.color.colorPrimary);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.tab_1, R.drawable.low, R.color.colorPrimary);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.tab_2, R.drawable.high, R.color.colorPrimary);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.tab_3, R.drawable.offers, R.color.colorPrimary);

        // Add items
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

                switch (position){
                    case 0:
                        // Tab 0 shows the reply order from originalProducts but leaves products
                        // sorted as it was.
                        if( originalProducts.size() != 0 ){
                            textview_noProducts.setVisibility(View.GONE);
                            productListView.setVisibility(View.VISIBLE);
                            productListView.setVisibility(View.VISIBLE);
                            productAdapter = new AdapterForProductList(getActivity(),originalProducts);
                            productListView.setAdapter(productAdapter);
                            productListView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        }
                        else {
                            textview_noProducts.setVisibility(View.VISIBLE);
                            productListView.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        // Sorts in place by numeric price. For example, prices "25", "9.5" and
                        // "100" become 9.5, 25, 100.
                        Collections.sort(products, new Comparator<PojoForProductList>() {
                            @Override
                            public int compare(PojoForProductList a, PojoForProductList b) {
                                return compareByPrice(a, b) ;
                            }

                            // Prices are parsed from strings and compared with their fractions, so
                            // 10.20 sorts before 10.75. A non-numeric price makes parseDouble
                            // throw NumberFormatException.
                            public int compareByPrice(PojoForProductList a, PojoForProductList b) {
                                // Prices are parsed from strings and compared with their
                                // fractions, so 10.20 sorts before 10.75. A non-numeric price
                                // makes parseDouble throw NumberFormatException.
                                return Double.compare(Double.parseDouble(a.getProductPrice()), Double.parseDouble(b.getProductPrice()));
                            }
                        });

                        for(int i=0; i<products.size(); i++){
                            Log.i("Provision Store","sortPrice:"+products.get(i).getProductPrice());
                        }

                        if( products.size() != 0 ){
                            textview_noProducts.setVisibility(View.GONE);
                            productListView.setVisibility(View.VISIBLE);
                            productListView.setVisibility(View.VISIBLE);
                            productAdapter = new AdapterForProductList(getActivity(),products);
                            productListView.setAdapter(productAdapter);
                            productListView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        }
                        else {
                            textview_noProducts.setVisibility(View.VISIBLE);
                            productListView.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        // Using the same example, "25", "9.5" and "100" end as 100, 25, 9.5 after
                        // the ascending sort and the reverse below.
                        Collections.sort(products, new Comparator<PojoForProductList>() {
                            @Override
                            public int compare(PojoForProductList a, PojoForProductList b) {
                                return compareByPrice(a, b) ;
                            }

                            public int compareByPrice(PojoForProductList a, PojoForProductList b) {
                                // Same comparison as tab 1. The list is sorted ascending here
                                // and reversed afterwards.
                                return Double.compare(Double.parseDouble(a.getProductPrice()), Double.parseDouble(b.getProductPrice()));
                            }
                        });
                        // Descending order comes from reversing the ascending sort. Items with
                        // equal prices therefore end up in the reverse of their previous relative
                        // order.
                        Collections.reverse(products);
                        for(int i=0; i<products.size(); i++){
                            Log.i("Provision Store","sortPrice:"+products.get(i).getProductPrice());
                        }

                        if( products.size() != 0 ){
                            textview_noProducts.setVisibility(View.GONE);
                            productListView.setVisibility(View.VISIBLE);
                            productListView.setVisibility(View.VISIBLE);
                            productAdapter = new AdapterForProductList(getActivity(),products);
                            productListView.setAdapter(productAdapter);
                            productListView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        }
                        else {
                            textview_noProducts.setVisibility(View.VISIBLE);
                            productListView.setVisibility(View.GONE);
                        }
                        break;

                    case 3:
                        // Built fresh on each selection, so products itself is never narrowed.
                        ArrayList<PojoForProductList> offersList = new ArrayList<>();
                        offersList.clear();

                        for(int i=0; i<products.size(); i++){
                            // Matches "Y" or "y". A missing IsPromocode was stored as an empty
                            // string and is left out.
                            if( products.get(i).getIsPromoCode().equalsIgnoreCase("Y") ){
                                offersList.add(products.get(i));
                            }
                        }

                            if( offersList.size() != 0 ){
                                textview_noProducts.setVisibility(View.GONE);
                                productListView.setVisibility(View.VISIBLE);
                                productListView.setVisibility(View.VISIBLE);
                                productAdapter = new AdapterForProductList(getActivity(),offersList);
                                productListView.setAdapter(productAdapter);
                                productListView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            }
                            else {
                                textview_noProducts.setVisibility(View.VISIBLE);
                                productListView.setVisibility(View.GONE);
                            }

                        break;
                }
                return true;
            }
        });

        bottomNavigation.setOnNavigationPositionListener(new AHBottomNavigation.OnNavigationPositionListener() {
            @Override
            public void onPositionChange(int y) {

            }
        });

        Bundle bundle = getArguments();
        // Without arguments no request is sent and the list stays empty.
        if (bundle != null) {
            Log.i("Provision Store", "bundle: " + bundle);
            subCategoryId = bundle.getString("subCategoryId");
            Log.i("Provision Store", "subCategoryId: " + subCategoryId);
            //call api for fetch product list
            jsonCallForProductList();
        }

        searchView.setQueryHint("Search by Product");
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the search view expands it for typing, not just on its icon.
                searchView.setIconified(false);
            }
        });
        searchView.setOnQueryTextListener(this);
        // The id is read from the current adapter at the tapped position, so it follows the order
        // and filter that adapter shows.
        productListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),productListView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {

                    Bundle bundle = new Bundle();
                    bundle.putString("productId", productAdapter.getItem(position).getProductId());

                    // set Fragmentclass Arguments
                    ProductDetailsFragment fragobj = new ProductDetailsFragment();
                    fragobj.setArguments(bundle);
                    // replace() swaps the content frame, and addToBackStack lets Back return to
                    // this list. commitAllowingStateLoss also commits after state is saved, in
                    // which case the change may be lost on restore.
                    final FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.content_frame, fragobj);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return view;
    }


    /**
     * Shows the progress overlay and POSTs the subcategory and stored provider ids. The reply
     * rebuilds both lists and the adapter. On error the overlay is hidden and a toast is shown,
     * unless the fragment has detached.
     */
    public void jsonCallForProductList(){
        progressLayout.setVisibility(View.VISIBLE);

        JSONObject params = new JSONObject();

        try {
            params.put("SubCategoryId", subCategoryId);
            params.put("Providerid", providerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store","input: "+UrlConstants.getUrlForGetProducts()+params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetProducts(), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleProductListResponse(response);
            }

            public void handleProductListResponse(JSONObject response) {

                System.out.println(response);
                String productName,productId,isPromoCode = null,productPrice = null, imageurl = null;
                progressLayout.setVisibility(View.GONE);
                Log.i("Provision Store", "response: " + response);
                // Both lists are cleared so that a repeated reply replaces the items rather than
                // appending them.
                products.clear();
                originalProducts.clear();

                JSONArray arrayProducts = response.optJSONArray("productlist");
                // A missing "productlist" is treated as empty, which leads to the empty-state
                // text.
                if (arrayProducts == null) arrayProducts = new JSONArray();

                for (int i = 0; i < arrayProducts.length(); i++) {

                    JSONObject jsonObject = arrayProducts.optJSONObject(i);

                    productId = jsonObject.optString("ProductId");
                    productName = jsonObject.optString("ProductName");
                    productPrice = jsonObject.optString("Price");
                    isPromoCode = jsonObject.optString("IsPromocode");
                    // Reset for each product so that one without images gets null instead of the
                    // previous product's URL.
                    imageurl = null;

                    JSONArray arrayImages = jsonObject.optJSONArray("Images");
                    if (arrayImages == null) arrayImages = new JSONArray();

                    // Every pass reads element 0, so imageurl ends as the first image URL, or
                    // stays null when the array is empty.
                    for (int j = 0; j < arrayImages.length(); j++) {

                        try {
                            imageurl = String.valueOf(arrayImages.get(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The same object goes into both lists, so the tabs differ only in order and
                    // selection, never in content.
                    currentProduct = new PojoForProductList(productId, imageurl, productName, productPrice, isPromoCode);

                    products.add(currentProduct);
                    originalProducts.add(currentProduct);
                }

                // Before any tab is used the list shows products in reply order.
                if( products.size() != 0 ){
                    textview_noProducts.setVisibility(View.GONE);
                    productListView.setVisibility(View.VISIBLE);
                    productListView.setVisibility(View.VISIBLE);
                    productAdapter = new AdapterForProductList(getActivity(),products);
                    productListView.setAdapter(productAdapter);
                    productListView.setLayoutManager(new LinearLayoutManager(getActivity()));
                }
                else {
                    textview_noProducts.setVisibility(View.VISIBLE);
                    productListView.setVisibility(View.GONE);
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
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing before the first reply has no adapter to filter, so it has no effect.
        if (productAdapter != null) {
            productAdapter.filter(newText);
        }
        return false;
    }
}
