/*
 * Shows the sub-categories of one category as a tappable list and opens a product list for the
 * tapped one. onCreateView reads the category id from the fragment arguments and calls
 * jsonCallForSubCategoryList only when arguments exist; that method posts the id through the
 * shared Volley queue. The reply rebuilds subCategories with a fixed "All Products" row first,
 * then one row per array entry, and installs a fresh adapter. The touch listener reads
 * subCategories by position, so the rows on screen and that list must stay in the same order.
 */
package net.talrolor.aquapoint.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

import net.talrolor.aquapoint.Adapter.AdapterForIndividualCategoryList;
import net.talrolor.aquapoint.ClickListener;
import net.talrolor.aquapoint.Constants.UrlConstants;
import net.talrolor.aquapoint.Network.VolleySingleton;
import net.talrolor.aquapoint.PojoClass.PojoForIndividualCategoryList;
import net.talrolor.aquapoint.R;
import net.talrolor.aquapoint.RecyclerTouchListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndividualCategoryListFragment extends Fragment {


    /**
     * Rows backing the adapter; after a reply, index 0 is the "All Products" entry, and tap
     * positions index straight into this list.
     */
    ArrayList<PojoForIndividualCategoryList> subCategories = new ArrayList<>();

    /**
     * Holds the row built most recently; each new row is also appended to subCategories.
     */
    PojoForIndividualCategoryList lastItem;

    RecyclerView recyclerView;

    AdapterForIndividualCategoryList adapter;

    RelativeLayout progressLayout;

    /**
     * Category whose sub-categories are requested; set from the "categoryId" argument and sent as
     * "CategoryId".
     */
    String categoryId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_individual_category_list, container, false);

        recyclerView = (RecyclerView)myView.findViewById(R.id.recyclerview_categoryList);
        progressLayout = (RelativeLayout)myView.findViewById(R.id.progressLayout);

        Bundle bundle = getArguments();

        // Without arguments no request is made, so subCategories stays empty and no rows appear.
        if(bundle != null)
        {
            Log.i("Provision Store", "bundle: " +bundle);
            categoryId = bundle.getString("categoryId");
            Log.i("Provision Store","category id: " +categoryId);

            jsonCallForSubCategoryList();
        }

        // A tap at position p passes the id of subCategories.get(p) as "subCategoryId" to a new
        // ProductListFragment; tapping the first row after a reply passes "0", the id given to
        // "All Products".
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {

                Bundle args = new Bundle();
                args.putString("subCategoryId", subCategories.get(position).getSubCategoryId());

                ProductListFragment fragInfo = new ProductListFragment();
                fragInfo.setArguments(args);
                FragmentManager manager = getFragmentManager();
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                // Replaces what content_frame shows and records the step on the back stack, so
                // Back returns to this list; commitAllowingStateLoss lets the commit go ahead even
                // after the activity state has been saved.
                fragmentTransaction.replace(R.id.content_frame, fragInfo);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return myView;
    }



    /**
     * Clears the rows, shows the progress layout and posts {"CategoryId": categoryId}; it uses the
     * view fields, so it must run after onCreateView has looked them up.
     */
    public void jsonCallForSubCategoryList() {

        subCategories.clear();

        progressLayout.setVisibility(View.VISIBLE);

        final JSONObject jsonParams = new JSONObject();


        try {
            jsonParams.put("CategoryId", categoryId );

        } catch (JSONException e) {
            e.printStackTrace();
        }


        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetSubCategoryList() + jsonParams );

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                UrlConstants.getUrlForGetSubCategoryList(), jsonParams,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        System.out.println(response);

                        progressLayout.setVisibility(View.GONE);

                        Log.i("Provision Store", "response: " + response);

                        // Cleared again here so a later reply replaces the rows rather than
                        // appending to those of an earlier one.
                        subCategories.clear();

                        // first entry lists every product of the category
                        lastItem = new PojoForIndividualCategoryList("0","All Products","0");
                        subCategories.add(lastItem);


                        JSONArray subCategoryList = response.optJSONArray("lssubcategory");
                        // A reply without the array, such as an error reply, lists only "All Products".
                        if (subCategoryList == null) subCategoryList = new JSONArray();



                        // With two entries in the array the list ends with three rows: "All
                        // Products", then the two sub-categories in server order.
                        for(int i=0; i<subCategoryList.length(); i++)
                        {
                            JSONObject subCategory = subCategoryList.optJSONObject(i);

                            String subCategoryId = subCategory.optString("SubCategoryId");
                            String subCategoryName = subCategory.optString("SubCategoryName");
                            // This local shadows the field, so the field keeps the requested
                            // category id.
                            String categoryId = subCategory.optString("CategoryId");

                            lastItem = new PojoForIndividualCategoryList(subCategoryId, subCategoryName, categoryId);

                            subCategories.add(lastItem);
                        }

                        recyclerView.setVisibility(View.VISIBLE);

                        // A new adapter over the same list is built for each reply, and the layout
                        // manager is set again with it.
                        adapter = new AdapterForIndividualCategoryList(getActivity(), subCategories);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Once the fragment is detached, getActivity returns null and no toast can
                        // be built, so the handler returns before touching any view.
                        if (getActivity() == null) return;

                        // On error the progress layout is hidden and a message is shown; the list
                        // and its visibility stay as they were.
                        progressLayout.setVisibility(View.GONE);
                        Toasty.error(getActivity(), "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
                    }
                });

        // The call returns at once; a listener runs when the reply or error arrives, so the
        // progress layout stays visible until then.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);


    }

}
