/*
 * Shows the sub-categories of one category, fetched from the server, and opens a product list for
 * the one tapped. onCreateView takes the category id from the fragment arguments and starts
 * jsonCallForSubCategoryList. That method POSTs the id through the shared Volley queue and, on
 * reply, rebuilds subCategories with a leading "All Products" row before attaching a fresh
 * adapter. The touch listener reads the same subCategories list by position, so row positions and
 * list indexes must stay aligned. The progress overlay is shown while the request is in flight and
 * hidden by the reply handler and, while the fragment is attached, by the error handler.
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

import net.talrolor.thagamapp.Adapter.AdapterForIndividualCategoryList;
import net.talrolor.thagamapp.ClickListener;
import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.Network.VolleySingleton;
import net.talrolor.thagamapp.PojoClass.PojoForIndividualCategoryList;
import net.talrolor.thagamapp.R;
import net.talrolor.thagamapp.RecyclerTouchListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndividualCategoryListFragment extends Fragment {
    RecyclerView recyclerView;
    AdapterForIndividualCategoryList adapter;
    RelativeLayout progressLayout;
    /**
     * Set only from the "categoryId" argument; it stays null when no arguments are given, and then
     * no request is made.
     */
    String categoryId;
    /**
     * Backing list for the adapter and for tap lookups; it is rebuilt wholesale on each response.
     */
    ArrayList<PojoForIndividualCategoryList> subCategories = new ArrayList<>();
    PojoForIndividualCategoryList currentSubCategory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_individual_category_list, container, false);

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerview_categoryList);
        // Both views must be bound before the request below runs, since jsonCallForSubCategoryList
        // touches progressLayout at once.
        progressLayout = (RelativeLayout)view.findViewById(R.id.progressLayout);

        Bundle bundle = this.getArguments();
        // Without arguments the list is never loaded and the screen stays empty.
        if (bundle != null) {
            Log.i("Provision Store", "bundle: " + bundle);
            categoryId = bundle.getString("categoryId");
            Log.i("Provision Store", "category id: "+categoryId);
            jsonCallForSubCategoryList();
        }

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Bundle bundle = new Bundle();
                // Positions index subCategories, whose first entry is always the added "All
                // Products" row. Tapping position 0 therefore passes "0" as the sub-category id.
                bundle.putString("subCategoryId", subCategories.get(position).getSubCategoryId());

                ProductListFragment productListFragment = new ProductListFragment();
                productListFragment.setArguments(bundle);

                // commitAllowingStateLoss lets the commit go through even after the activity has
                // saved its state, at the cost that this navigation may be dropped if that state
                // is later restored.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, productListFragment);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return view;
    }

    public void jsonCallForSubCategoryList(){
        // The list is cleared here and again in onResponse, so a repeated call or two overlapping
        // replies replace the list instead of appending duplicate rows.
        subCategories.clear();
        progressLayout.setVisibility(View.VISIBLE);
        final JSONObject input = new JSONObject();
        try {
            input.put("CategoryId", categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetSubCategoryList() + input);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetSubCategoryList(), input,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        progressLayout.setVisibility(View.GONE);


                        Log.i("Provision Store", "response: " + response);

                        subCategories.clear();

                        // Synthetic first row with id "0" and category "0". It is added even when
                        // the server returns no sub-categories, so the list always has at least
                        // one row.
                        currentSubCategory = new PojoForIndividualCategoryList("0", "All Products", "0");
                        subCategories.add(currentSubCategory);

                        JSONArray jsonArray = response.optJSONArray("lssubcategory");
                        // A missing or non-array "lssubcategory" value becomes an empty array,
                        // leaving only the "All Products" row.
                        if (jsonArray == null) jsonArray = new JSONArray();

                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject object = jsonArray.optJSONObject(i);

                            // optString yields "" for absent keys, so an entry lacking a field
                            // still produces a row with that field empty.
                            String subCategoryId = object.optString("SubCategoryId");
                            String subCategoryName = object.optString("SubCategoryName");
                            // This local shadows the field, so the field keeps the id that was
                            // requested.
                            String categoryId = object.optString("CategoryId");

                            currentSubCategory = new PojoForIndividualCategoryList(subCategoryId, subCategoryName, categoryId);
                            subCategories.add(currentSubCategory);
                        }

                        recyclerView.setVisibility(View.VISIBLE);
                        // A new adapter and layout manager are attached on every response rather
                        // than notifying an existing adapter.
                        adapter = new AdapterForIndividualCategoryList(getActivity(), subCategories);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The reply may arrive after the fragment has been detached. Without a
                        // host activity the toast cannot be built, so the handler returns early
                        // and leaves the overlay as it was.
                        if (getActivity() == null) return;
                        progressLayout.setVisibility(View.GONE);
                        Toasty.error(getActivity(), "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
                    }
                }
        );
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }
}
