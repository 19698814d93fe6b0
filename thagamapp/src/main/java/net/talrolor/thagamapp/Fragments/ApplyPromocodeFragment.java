/*
 * Shows the provider's promo codes and the current order totals, then sends the user on to an
 * address form or to the booking summary, depending on the chosen delivery type. When the view is
 * built, the user and provider ids are read from preferences and jsonCallForGetPromocode runs. Its
 * success handler fills the list and then, in both branches, starts jsonCallForApplyPromocode,
 * which writes the subtotal, delivery charge and grand total into the text views. Within this
 * class the totals request is started only from that handler, and each call shows the progress
 * overlay while its handlers hide it. The submit button reads the two radio buttons and pushes the
 * next fragment with a "deliveryType" argument of "H" or "S".
 */
package net.talrolor.thagamapp.Fragments;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import net.talrolor.thagamapp.Adapter.AdapterForApplyPromocodeList;
import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.Network.VolleySingleton;
import net.talrolor.thagamapp.PojoClass.PojoForPromocodeList;
import net.talrolor.thagamapp.R;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyPromocodeFragment extends Fragment {
    String deliveryType, providerId, userId;
    RadioButton directDeliveryRadio, homeDeliveryRadio;
    Button submitButton;
    /**
     * These text views and the overlay are static, so each new view of this fragment overwrites
     * them, and code holding the class can reach the latest ones without an instance.
     */
    @SuppressLint("StaticFieldLeak")
    public static TextView textview_grandTotal, textview_totalDeliveryCharge, textview_subTotal;
    public RecyclerView recyclerview_promocode;
    @SuppressLint("StaticFieldLeak")
    public static RelativeLayout progressLayout;
    PojoForPromocodeList currentPromocode;
    /**
     * Backing list for the promo code adapter; the same list object is reused across loads.
     */
    ArrayList<PojoForPromocodeList> promocodeList = new ArrayList<>();
    AdapterForApplyPromocodeList promocodeAdapter;
    public ApplyPromocodeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_apply_promocode, container, false);
        progressLayout=view.findViewById(R.id.progressLayout);
        recyclerview_promocode=view.findViewById(R.id.recyclerview_promocode);
        textview_subTotal=view.findViewById(R.id.textview_subTotal);
        textview_grandTotal=view.findViewById(R.id.textview_grandTotal);
        submitButton=view.findViewById(R.id.button_submit);
        homeDeliveryRadio=view.findViewById(R.id.radio_homeDelivery);
        directDeliveryRadio=view.findViewById(R.id.radio_direct);
        textview_totalDeliveryCharge=view.findViewById(R.id.textview_totalDeliveryCharge);
        // The ids must be read before jsonCallForGetPromocode, because both requests put them into
        // their JSON bodies as soon as they are built.
        userId= PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.userId);
        providerId=PreferenceHandler.getPreferenceFromString(getActivity(),Myconstants.providerId);
        jsonCallForGetPromocode();
        directDeliveryRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The listener fires on both check and uncheck, so isChecked filters out the
                // uncheck case, such as when submit clears the radios.
                if(directDeliveryRadio.isChecked()){
                    Toasty.success(getActivity(), "Congrats! You saved extra delivery charges", Toast.LENGTH_LONG, true).show();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            FragmentManager fragmentManager;
            FragmentTransaction fragmentTransaction;
            @Override
            public void onClick(View view) {
                // With neither radio checked no delivery type was chosen, so an error toast is
                // shown instead of navigating.
                if(homeDeliveryRadio.isChecked()||directDeliveryRadio.isChecked()){
                    if(homeDeliveryRadio.isChecked()){
                        deliveryType="H";
                        Bundle bundle=new Bundle();
                        bundle.putString("deliveryType",deliveryType);
                        DeliveryAddressFragment deliveryAddressFragment=new DeliveryAddressFragment();
                        deliveryAddressFragment.setArguments(bundle);
                        fragmentManager=getFragmentManager();
                        fragmentTransaction=fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame,deliveryAddressFragment);
                        // Adding the replace to the back stack lets the back button return to this
                        // screen; commitAllowingStateLoss lets it go through even after the
                        // activity has saved its state.
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commitAllowingStateLoss();
                        // Clearing both radios here also makes the directDeliveryRadio check below
                        // false, so a home-delivery click pushes only DeliveryAddressFragment.
                        homeDeliveryRadio.setChecked(false);
                        directDeliveryRadio.setChecked(false);
                    }
                    if(directDeliveryRadio.isChecked()){
                        deliveryType="S";
                        Bundle bundle=new Bundle();
                        bundle.putString("deliveryType",deliveryType);
                        BookingSummaryFragment bookingSummaryFragment=new BookingSummaryFragment();
                        bookingSummaryFragment.setArguments(bundle);
                        fragmentManager=getFragmentManager();
                        fragmentTransaction=fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame,bookingSummaryFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commitAllowingStateLoss();
                        homeDeliveryRadio.setChecked(false);
                        directDeliveryRadio.setChecked(false);
                    }
                }
                else {
                    Toasty.error(getActivity(), "Please Select the delivery type", Toast.LENGTH_SHORT, true).show();
                }
            }

        });
        return view;
    }
    /**
     * Posts the provider id to the promo code endpoint, rebuilds promocodeList from the
     * "promocode" array and then starts jsonCallForApplyPromocode, so the totals load only after
     * this request succeeds; if it fails, the totals request is never sent.
     */
    public void jsonCallForGetPromocode(){
        progressLayout.setVisibility(View.VISIBLE);
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("ProviderId", providerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: "+ UrlConstants.getUrlForGetPromoCode()+jsonObject);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetPromoCode(), jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // INVISIBLE rather than GONE here, because the chained totals request makes the
                // overlay visible again almost at once.
                progressLayout.setVisibility(View.INVISIBLE);
                Log.i("Provision Store", UrlConstants.getUrlForGetStateList()+response);
                // Clearing first keeps a repeated load from piling duplicate entries onto the
                // shared list.
                promocodeList.clear();

                // isNull is true both when the key is absent and when it holds JSON null, so
                // either case leaves the list empty.
                if(!response.isNull("promocode")) {
                    JSONArray jsonArray = response.optJSONArray("promocode");
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject object=jsonArray.optJSONObject(i);
                        // optString yields an empty string for a missing field, so an entry is
                        // still built when some of its fields are absent.
                        String promocodeId=object.optString("PromocodeId");
                        String promocode=object.optString("Promocode");
                        String discount=object.optString("Discount");
                        String discountDesc=object.optString("DiscountDesc");
                        currentPromocode=new PojoForPromocodeList(promocodeId,promocode,discount,discountDesc);
                        promocodeList.add(currentPromocode);

                    }

                }
                // Both branches start the totals request, but only a non-empty list replaces the
                // adapter, so an empty response leaves whatever adapter the RecyclerView already
                // had.
                if(promocodeList.size()!=0) {
                    promocodeAdapter = new AdapterForApplyPromocodeList(getActivity(), promocodeList);
                    recyclerview_promocode.setAdapter(promocodeAdapter);
                    recyclerview_promocode.setLayoutManager(new LinearLayoutManager(getActivity()));
                    jsonCallForApplyPromocode();
                }
                else {
                    jsonCallForApplyPromocode();
                }
            }
        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The response can arrive after the fragment has left its activity;
                        // getActivity is then null and the toast would have no context, so the
                        // handler returns early.
                        if (getActivity() == null) return;
                        progressLayout.setVisibility(View.GONE);
                        Toasty.error(getActivity(), "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
                    }
                });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Requests the order totals with a promo code id of "0" and "Checked" set to "false", both
     * sent as strings, plus the user and provider ids; the response only updates the three total
     * views.
     */
    public void jsonCallForApplyPromocode(){
        progressLayout.setVisibility(View.VISIBLE);
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("UserId", userId);
            jsonObject.put("Promocodeid","0");
            jsonObject.put("Checked","false");
            jsonObject.put("ProviderId", providerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: "+ UrlConstants.getUrlForApplyPromoCode()+jsonObject);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForApplyPromoCode(), jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response);
                progressLayout.setVisibility(View.GONE);
                Log.i("Provision Store", "response: "+response);
                // A missing key gives an empty string, so a subtotal of "250" is shown as "
                // Rs.250" and a missing one as "   Rs.".
                String subTotal=response.optString("subtotal");
                String grandTotal=response.optString("grandtotal");
                String totalDeliveryCharge=response.optString("TotalDeliverycharge");
                textview_subTotal.setText("   Rs."+subTotal);
                textview_grandTotal.setText("   Rs."+grandTotal);
                textview_totalDeliveryCharge.setText("   Rs."+totalDeliveryCharge);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the overlay is hidden, so the total views keep whatever text
                // they showed before.
                progressLayout.setVisibility(View.GONE);
            }
        });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);

    }
}
