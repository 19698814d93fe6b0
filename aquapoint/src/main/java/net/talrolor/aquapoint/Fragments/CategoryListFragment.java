/*
 * Lists the stored provider's product categories, with a fixed "All Products" entry first, and
 * opens the next screen for a tapped entry. onCreateView binds the views, reads the provider id,
 * starts the fetch and attaches a touch listener to the list. The fetch POSTs the provider id,
 * rebuilds categoryList from the reply's category array after the fixed entry, then sets a new
 * adapter. Tapping position 0 opens ProductListFragment, and any other position opens
 * IndividualCategoryListFragment with that row's id; both replace content_frame and join the back
 * stack.
 */
package net.talrolor.aquapoint.Fragments;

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

import net.talrolor.aquapoint.Adapter.AdapterForCategoryList;
import net.talrolor.aquapoint.ClickListener;
import net.talrolor.aquapoint.Constants.Myconstants;
import net.talrolor.aquapoint.Constants.UrlConstants;
import net.talrolor.aquapoint.Network.VolleySingleton;
import net.talrolor.aquapoint.PojoClass.PojoForCategoryList;
import net.talrolor.aquapoint.R;
import net.talrolor.aquapoint.RecyclerTouchListener;
import net.talrolor.aquapoint.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListFragment extends Fragment {

    RecyclerView categoryRecyclerView;
    RelativeLayout progressLayout;
    PojoForCategoryList category;
    /**
     * After a reply, index 0 holds the fixed entry and index n holds the n-th server category, so
     * a tapped position indexes this list directly.
     */
    ArrayList<PojoForCategoryList> categoryList = new ArrayList<>();
    AdapterForCategoryList categoryAdapter;
    String providerId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_category_list, container, false);
        categoryRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_categoryList);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        providerId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.providerId);
        jsonCallForGetCategoryList();
        // Taps are routed by list position. Long presses do nothing.
        categoryRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), categoryRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Position 0 is the fixed entry, so it sends subCategoryId "0" instead of reading
                // an id from the list.
                if (position==0){
                    Bundle bundle = new Bundle();
                    bundle.putString("subCategoryId","0");
                    ProductListFragment productListFragment = new ProductListFragment();
                    productListFragment.setArguments(bundle);
                    FragmentTransaction transaction = CategoryListFragment.this.getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame,productListFragment);
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }
                else {
                    Bundle bundle = new Bundle();
                    // For example, tapping position 2 sends the CategoryId of the second category
                    // in the server's array.
                    bundle.putString("categoryId",categoryList.get(position).getId());
                    IndividualCategoryListFragment individualCategoryListFragment = new IndividualCategoryListFragment();
                    individualCategoryListFragment.setArguments(bundle);
                    FragmentTransaction transaction = CategoryListFragment.this.getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame,individualCategoryListFragment);
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return rootView;
    }


    /**
     * Shows the spinner, POSTs the provider id and fills categoryList from the reply. Only the
     * reply handler changes the list contents after the clear below.
     */
    public void jsonCallForGetCategoryList() {

        progressLayout.setVisibility(View.VISIBLE);

        // Cleared when the request goes out, so the reply's entries replace earlier ones instead
        // of being added to them.
        categoryList.clear();
        final JSONObject object = new JSONObject();

        try {
            object.put("ProviderId", providerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetCategoryList() + object);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetCategoryList(), object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // INVISIBLE keeps the spinner's layout space, unlike the GONE used on the error
                // path.
                progressLayout.setVisibility(View.INVISIBLE);
                Log.i("Provision Store", UrlConstants.getUrlForGetCategoryList() + response);
                // Added before any server category, with id "0" and an empty image and
                // description, so it always sits at position 0.
                category = new PojoForCategoryList("0","All Products","","");
                categoryList.add(category);
                JSONArray category_array = response.optJSONArray("category");
                // A reply without the array, such as an error reply, lists only "All Products".
                if (category_array == null) category_array = new JSONArray();
                for (int i = 0; i < category_array.length(); i++) {
                    JSONObject category_object = category_array.optJSONObject(i);
                    // optString gives "" for any field the server leaves out.
                    String categoryId = category_object.optString("CategoryId");
                    String categoryName = category_object.optString("CategoryName");
                    String categoryImage = category_object.optString("Image");
                    String categoryDesc = category_object.optString("Categorydesc");
                    category = new PojoForCategoryList(categoryId, categoryName, categoryImage, categoryDesc);
                    categoryList.add(category);
                }
                // Each reply sets a new adapter over the same list object.
                categoryRecyclerView.setVisibility(View.VISIBLE);
                categoryAdapter = new AdapterForCategoryList(getActivity(), categoryList);
                categoryRecyclerView.setAdapter(categoryAdapter);
                categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                // On error the spinner is hidden and a message is shown; the list is left as it
                // was.
                progressLayout.setVisibility(View.GONE);
                Toasty.error(getActivity(), "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
            }
        });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

}
