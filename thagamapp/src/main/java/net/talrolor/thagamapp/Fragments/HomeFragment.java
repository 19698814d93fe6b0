/*
 * Shows the home screen: a banner slider built from three drawable resources and a list of
 * subcategories fetched from the server for one fixed category id. onCreateView sets up the
 * slider, starts the request and attaches a row touch listener. The response fills and sorts the
 * shared categories list, and only then is an adapter attached. Tapping a row opens
 * ProductListFragment with that row's subcategory id. A back-key listener, installed in
 * onCreateView and again in onResume, clears the fragment back stack and finishes
 * HomePageActivity.
 */
package net.talrolor.thagamapp.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import net.talrolor.thagamapp.Adapter.AdapterForHomeList;
import net.talrolor.thagamapp.ClickListener;
import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.Login.HomePageActivity;
import net.talrolor.thagamapp.Network.VolleySingleton;
import net.talrolor.thagamapp.PojoClass.PojoForCategoryList;
import net.talrolor.thagamapp.R;
import net.talrolor.thagamapp.RecyclerTouchListener;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    View rootView;
    RelativeLayout progressLayout;
    String providerId;
    RecyclerView categoryRecyclerView;
    /**
     * Filled only by the response handler and read by the row click listener; its order after
     * sorting is the order in which rows are shown and indexed.
     */
    ArrayList<PojoForCategoryList> categories = new ArrayList<>();
    /**
     * Holds the last item built in the response loop; each row gets a new instance.
     */
    PojoForCategoryList category;
    private SliderLayout sliderLayout;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        categoryRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_homeList);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        sliderLayout = (SliderLayout) rootView.findViewById(R.id.slider_imageview);
        providerId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.providerId);


        // HashMap does not keep insertion order, so slides appear in the map's iteration order,
        // not in the order they are put here.
        HashMap<String,Integer> url_maps = new HashMap<String, Integer>();
        url_maps.put("dgklskgn",R.drawable.banner1);
        url_maps.put("dfkvjgjhg",R.drawable.banner2);
        url_maps.put("sdgsfg",R.drawable.banner3);



        for(String name : url_maps.keySet()){
            TextSliderView textSliderView = new TextSliderView(getActivity());

            textSliderView
                    .image(url_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit);

            // Each slide gets its own Bundle, which carries that slide's map key under "extra".
            textSliderView.bundle(new Bundle());

            textSliderView.getBundle().putString("extra",name);

            sliderLayout.addSlider(textSliderView);
        }
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        // 4000 milliseconds between automatic slide changes.
        sliderLayout.setDuration(4000);


        jsonCallForGetCategoryList();


        // The position is used directly as an index into categories, which holds the same sorted
        // order given to the adapter. Before the reply arrives the list is empty, so there are no
        // rows to tap.
        categoryRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), categoryRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {

                Bundle bundle = new Bundle();
                bundle.putString("subCategoryId", categories.get(position).getId());

                Fragment fragment = new ProductListFragment();
                fragment.setArguments(bundle);

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));



        // Key events reach an OnKeyListener only while its view has focus, so the root view is
        // made focusable and given focus first.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                Log.i("Provision Store", "keyCode: "+keyCode);

                if( keyCode == KeyEvent.KEYCODE_BACK )
                {

                    // The down event returns false and is passed on. Only the up event acts, so
                    // one press runs this once.
                    if( event.getAction() == KeyEvent.ACTION_UP){
                        Log.i("Provision Store", "onKey Back listener is working!!!");
                        // Clear the back stack and close the home activity
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        // Finishes the activity through HomePageActivity's static activity field
                        // rather than through getActivity().
                        HomePageActivity.activity.finish();
                        return true;
                    }
                }
                return false;
            }
        } );



        return rootView;
    }

    public void jsonCallForGetCategoryList() {
        progressLayout.setVisibility(View.VISIBLE);
        // Cleared before the request so a repeated call does not add the reply's items on top of
        // the old ones.
        categories.clear();
        JSONObject inputObject = new JSONObject();
        try {
            // Every call asks for the subcategories of category 57; each item in the reply becomes
            // a PojoForCategoryList entry.
            inputObject.put("CategoryId", "57");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetSubCategoryList() + inputObject);

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetSubCategoryList(), inputObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressLayout.setVisibility(View.INVISIBLE);
                        Log.i("Provision Store", UrlConstants.getUrlForGetCategoryList() + response);

                        // isNull is true for both a missing key and a JSON null, so either case
                        // skips the whole update and leaves the list empty.
                        if (!response.isNull("lssubcategory")) {
                            JSONArray jsonArray = response.optJSONArray("lssubcategory");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject categoryObject = jsonArray.optJSONObject(i);
                                String categoryId = categoryObject.optString("SubCategoryId");
                                String categoryName = categoryObject.optString("SubCategoryName");
                                String categoryImage = categoryObject.optString("Image");
                                String categoryDescription = categoryObject.optString("SubCategorydesc");

                                category = new PojoForCategoryList(categoryId, categoryName, categoryImage, categoryDescription);
                                categories.add(category);

                            }

                            // Sorts by name ignoring case, so apple comes before Banana. Equal
                            // names keep their received order because Collections.sort is stable.
                            Collections.sort(categories, new Comparator<PojoForCategoryList>() {
                                @Override
                                public int compare(PojoForCategoryList o1, PojoForCategoryList o2) {
                                    return compareCategories(o1, o2);
                                }

                                public int compareCategories(PojoForCategoryList first, PojoForCategoryList second) {
                                    return first.getName().compareToIgnoreCase(second.getName());
                                }
                            });


                            for (int i = 0; i < categories.size(); i++) {
                                Log.i("Provision Store", "sortPrice:" + categories.get(i).getName());
                            }
                            // With no items, the recycler view's visibility and adapter are left
                            // as they were.
                            if (categories.size() != 0) {
                                categoryRecyclerView.setVisibility(View.VISIBLE);

                                AdapterForHomeList adapter = new AdapterForHomeList(getActivity(), categories);

                                categoryRecyclerView.setAdapter(adapter);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                                // Without a layout manager the RecyclerView lays out no rows, so
                                // one is set together with the adapter.
                                categoryRecyclerView.setLayoutManager(layoutManager);
                            }

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A reply that arrives after the fragment is detached returns here, before
                // touching views or building the toast, which needs a context.
                if (getActivity() == null) return;
                progressLayout.setVisibility(View.GONE);
                Toasty.error(getActivity(), "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
            }
        });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }



    /**
     * The slider's auto-cycle timer is stopped with the view it drives.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sliderLayout.stopAutoCycle();
    }

    @Override
    public void onResume() {
        super.onResume();


        // Reinstalled on each resume so that, after returning from another fragment, the root view
        // regains focus and the back handling set in onCreateView works again.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                Log.i("Provision Store", "keyCode: "+keyCode);

                if( keyCode == KeyEvent.KEYCODE_BACK )
                {

                    if( event.getAction() == KeyEvent.ACTION_UP){
                        Log.i("Provision Store", "onKey Back listener is working!!!");
                        // Clear the back stack and close the home activity
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        HomePageActivity.activity.finish();
                        return true;
                    }
                }
                return false;
            }
        } );
    }


}
