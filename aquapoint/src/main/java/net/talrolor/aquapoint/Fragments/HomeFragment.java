/*
 * Shows the home screen: an auto-cycling banner slider built from four bundled drawables, and a
 * two-column grid of subcategories fetched from the server and sorted by name. Tapping a grid cell
 * opens ProductListFragment with that subcategory's id, and Back on this screen empties the back
 * stack and finishes the host activity. The categories list is shared by the fetch, which clears
 * and refills it, and by the tap listener, which indexes it by the tapped position, so it must
 * stay in the same order as the adapter's items.
 */
package net.talrolor.aquapoint.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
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

import net.talrolor.aquapoint.Adapter.AdapterForHomeList;
import net.talrolor.aquapoint.ClickListener;
import net.talrolor.aquapoint.Constants.Myconstants;
import net.talrolor.aquapoint.Constants.UrlConstants;
import net.talrolor.aquapoint.Login.HomePageActivity;
import net.talrolor.aquapoint.Network.VolleySingleton;
import net.talrolor.aquapoint.PojoClass.PojoForCategoryList;
import net.talrolor.aquapoint.R;
import net.talrolor.aquapoint.RecyclerTouchListener;
import net.talrolor.aquapoint.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private SliderLayout mDemoSlider;
    /**
     * Backing list for the grid; it is sorted before the adapter is built, so adapter positions
     * index it directly.
     */
    ArrayList<PojoForCategoryList> categories = new ArrayList<>();
    RecyclerView recyclerView;
    PojoForCategoryList currentCategory;
    RelativeLayout progressLayout;
    String providerId;
    /**
     * Kept as a field so that onResume can take focus again and re-attach the Back key listener.
     */
    View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_homeList);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);

        mDemoSlider = (SliderLayout)rootView.findViewById(R.id.slider_imageview);
        providerId= PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.providerId);
        // The keys serve only as per-slide labels; a HashMap does not keep insertion order, so the
        // banners may appear in any order.
        HashMap<String,Integer> file_maps = new HashMap<String, Integer>();
        file_maps.put("dgklskgn",R.drawable.banner1);
        file_maps.put("dfkvjgjhg",R.drawable.banner2);
        file_maps.put("sdgsfg",R.drawable.banner3);
        file_maps.put("AEsteqwt",R.drawable.banner4);

        for(String name : file_maps.keySet()){
            TextSliderView textSliderView = new TextSliderView(getActivity());
            textSliderView
                    .image(file_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit);

            // Each slide carries its label under the "extra" key.
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putString("extra",name);

            mDemoSlider.addSlider(textSliderView);
        }
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        // Slides change every 4000 ms.
        mDemoSlider.setDuration(4000);


        jsonCallForGetCategoryList();
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("subCategoryId", categories.get(position).getId());
                ProductListFragment productsFragment = new ProductListFragment();
                productsFragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = HomeFragment.this.getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, productsFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Key events go to the focused view, so the root must be focusable in touch mode and hold
        // focus for the listener below to see Back.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i("Provision Store","keyCode: "+keyCode);
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    // Acting only on key release handles each press once; the press itself is not
                    // consumed.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        Log.i("Provision Store", "onKey Back listener is working!!!");
                        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and then the
                        // activity held in HomePageActivity's static field is finished, so Back
                        // here leaves the screen rather than returning to an earlier fragment.
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        HomePageActivity.activity.finish();
                        return true;
                    }
                    return false;
                }

                return false;
            }
        });


        return rootView;
    }

    /**
     * Clears categories first so a repeated fetch does not duplicate entries, then posts a fixed
     * CategoryId and rebuilds the grid from the reply.
     */
    public void jsonCallForGetCategoryList() {
        progressLayout.setVisibility(View.VISIBLE);
        categories.clear();

        JSONObject inputObject=new JSONObject();

        try {
            inputObject.put("CategoryId", "41");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        Log.i("Provision Store", "input: "+UrlConstants.getUrlForGetSubCategoryList() + inputObject);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetSubCategoryList(), inputObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressLayout.setVisibility(View.INVISIBLE);
                Log.i("Provision Store", UrlConstants.getUrlForGetCategoryList() + response);

                // isNull is true both for a missing key and for JSON null; in either case no new
                // data reaches the grid and the list stays empty.
                if (!response.isNull("lssubcategory")) {
                    JSONArray subcategories = response.optJSONArray("lssubcategory");
                    for (int i = 0; i < subcategories.length(); i++) {
                        JSONObject category = subcategories.optJSONObject(i);
                        //  SubCategoryId_Name_Image_SubCategorydesc
                        String subCategoryId = category.optString("SubCategoryId");
                        String subCategoryName = category.optString("SubCategoryName");
                        String imageUrl = category.optString("Image");
                        String subCategoryDescription = category.optString("SubCategorydesc");
                        currentCategory = new PojoForCategoryList(subCategoryId, subCategoryName, imageUrl, subCategoryDescription);
                        categories.add(currentCategory);
                    }


                    // Sorts by name without regard to case, so "apple" comes before "Banana". The
                    // sort must happen before the adapter is created so that tap positions and the
                    // displayed order agree.
                    Collections.sort(categories, new Comparator<PojoForCategoryList>() {
                        @Override
                        public int compare(PojoForCategoryList lhs, PojoForCategoryList rhs) {
                            return compareByName(lhs, rhs);
                        }
                        private int compareByName(PojoForCategoryList lhs, PojoForCategoryList rhs) {
                            return lhs.getName().compareToIgnoreCase(rhs.getName());
                        }
                    });

                    for (int j = 0; j < categories.size(); j++) {
                        Log.i("Provision Store", "sortPrice:" + categories.get(j).getName());
                    }
                    // The adapter and a new two-column GridLayoutManager are attached only when
                    // the reply held at least one subcategory; each successful fetch replaces
                    // both.
                    if (categories.size() != 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        AdapterForHomeList adapterForHomeList = new AdapterForHomeList(getActivity(), categories);
                        recyclerView.setAdapter(adapterForHomeList);
                        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
                        recyclerView.setLayoutManager(mLayoutManager);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getActivity() is null once the fragment is detached, so the callback returns
                // before touching views or showing a toast.
                if (getActivity() == null) return;
                progressLayout.setVisibility(View.GONE);
                Toasty.error(getActivity(), "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
            }
        });

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * The slider's auto-cycle timer would otherwise keep running for the destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDemoSlider.stopAutoCycle();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume, focus and the same Back listener as in onCreateView are applied again,
        // so the view keeps receiving the Back key after another screen or dialog has held focus.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i("Provision Store","keyCode: "+keyCode);
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        Log.i("Provision Store", "onKey Back listener is working!!!");
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        HomePageActivity.activity.finish();
                        return true;
                    }
                    return false;
                }

                return false;
            }
        });
    }
}
