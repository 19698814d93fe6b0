/*
 * Fetches a provider's product categories from the server and shows them in a list, with a local
 * "All Products" row placed ahead of them. onCreateView reads the stored provider id and sets up
 * the views, then starts the request, so the request always has both. The categories list is
 * shared by the request, the adapter and the tap handler. A tapped row's position is used as an
 * index into it to pick what to open next. A tap replaces the content frame with either the full
 * product list or the chosen category's screen.
 */
package net.talrolor.thagamapp.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import net.talrolor.thagamapp.Adapter.AdapterForCategoryList;
import net.talrolor.thagamapp.ClickListener;
import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.Network.VolleySingleton;
import net.talrolor.thagamapp.PojoClass.PojoForCategoryList;
import net.talrolor.thagamapp.R;
import net.talrolor.thagamapp.RecyclerTouchListener;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListFragment extends Fragment {

    RecyclerView categoryRecyclerView;
    /**
     * Holds "All Products" at index 0 followed by the server's categories. It is filled by the
     * request callback and read by the tap handler.
     */
    ArrayList<PojoForCategoryList> categories = new ArrayList<>();
    /**
     * Scratch reference reused for each entry as it is built; the list itself holds the entries.
     */
    PojoForCategoryList category;
    AdapterForCategoryList categoryAdapter;
    RelativeLayout progressLayout;
    String providerId;

    public CategoryListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_category_list, container, false);
        categoryRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_categoryList);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);

        // The provider id comes from preferences and is the only field in the request.
        providerId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.providerId);

        // Must run after providerId and progressLayout are assigned above, because the request
        // reads the one and shows the other.
        jsonCallForGetCategoryList();

        // Category list click function
        categoryRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), categoryRecyclerView, new ClickListener() {
            // position is the index of the tapped row in the list, so it also indexes categories.
            @Override
            public void onClick(View view, int position) {
                // Position 0 is the local "All Products" row, so it opens the product list with
                // subCategoryId "0" instead of looking up a category.
                if(position == 0){
                    Bundle bundle = new Bundle();
                    bundle.putString("subCategoryId", "0");
                    ProductListFragment productListfragment = new ProductListFragment();
                    productListfragment.setArguments(bundle);
                    FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                    fragTransaction.replace(R.id.content_frame, productListfragment);
                    // Adding to the back stack lets the Back button return to the category list.
                    fragTransaction.addToBackStack(null);
                    // Commits even if the activity state was already saved.
                    fragTransaction.commitAllowingStateLoss();
                }else {
                    Bundle bundle = new Bundle();
                    // Positions match indexes in categories because the adapter is built over this
                    // same list.
                    bundle.putString("categoryId", categories.get(position).getId());
                    // The category screen receives the chosen category's id under the key
                    // "categoryId".
                    IndividualCategoryListFragment individualFragment = new IndividualCategoryListFragment();
                    individualFragment.setArguments(bundle);
                    FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                    fragTransaction.replace(R.id.content_frame, individualFragment);
                    fragTransaction.addToBackStack(null);
                    fragTransaction.commitAllowingStateLoss();
                }

            }

            // Long presses are ignored.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return rootView;
    }

    /**
     * Clears the list, shows the overlay and posts the provider id. The list is rebuilt only when
     * a response arrives.
     */
    public void jsonCallForGetCategoryList() {
        progressLayout.setVisibility(View.VISIBLE);
        // The list is emptied when the request is sent, not when the response arrives. The
        // response then adds "All Products" first and the server categories after it.
        categories.clear();
        JSONObject jsonObjectInput = new JSONObject();

        try {
            jsonObjectInput.put("ProviderId", providerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetCategoryList() + jsonObjectInput);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetCategoryList(), jsonObjectInput,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The overlay is made invisible here, while the error path uses GONE.
                        progressLayout.setVisibility(View.INVISIBLE);
                        String categoryId, categoryName, image, description;
                        Log.i("Provision Store", UrlConstants.getUrlForGetCategoryList() + response);

                        // Index 0 is always a local "All Products" entry with id "0". Real
                        // categories from the server start at index 1.
                        category = new PojoForCategoryList("0", "All Products", "", "");
                        categories.add(category);

                        JSONArray categoryListJsonArray = response.optJSONArray("category");
                        // A response without a "category" array is treated as empty. The list then
                        // holds only "All Products", and every tap opens the full product list.
                        if (categoryListJsonArray == null) categoryListJsonArray = new JSONArray();
                        // For example, if the server sends three categories, the list ends up with
                        // four entries. Tapping position 2 opens the second server category, which
                        // is array element 1.
                        for (int i = 0; i < categoryListJsonArray.length(); i++) {
                            JSONObject categoryListObject = categoryListJsonArray.optJSONObject(i);
                            categoryId = categoryListObject.optString("CategoryId");
                            categoryName = categoryListObject.optString("CategoryName");
                            image = categoryListObject.optString("Image");
                            description = categoryListObject.optString("Categorydesc");

                            category = new PojoForCategoryList(categoryId, categoryName, image, description);
                            categories.add(category);

                        }

                        // The list is made visible only after a successful response. After an
                        // error the view stays in its layout's initial state.
                        categoryRecyclerView.setVisibility(View.VISIBLE);
                        // A new adapter is built over the same list on every response, so row
                        // positions always match list indexes.
                        categoryAdapter = new AdapterForCategoryList(getActivity(), categories);
                        categoryRecyclerView.setAdapter(categoryAdapter);
                        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        // On failure the overlay is hidden and a message is shown. The list,
                        // already cleared when the request was sent, is not rebuilt.
                        progressLayout.setVisibility(View.GONE);
                        Toasty.error(getActivity(), "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
                    }
                }
        );
        // Queues the request and returns at once. The list is filled later, in the response
        // callback.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

}
