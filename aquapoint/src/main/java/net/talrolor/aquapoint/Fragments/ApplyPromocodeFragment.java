/*
 * Loads the provider's promocodes, shows them in a list, then fetches the order totals and sends
 * the user on to the next checkout screen according to the chosen delivery type. onCreateView
 * reads userId and providerId from preferences and starts a chain of two POST requests: the
 * promocode list, then the totals. The second request is sent only from the first request's
 * success listener. If the first request fails, the totals are never loaded. On submit, the radio
 * choice becomes deliveryType "H" (to DeliveryAddressFragment) or "S" (to BookingSummaryFragment),
 * passed in the new fragment's arguments.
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

import net.talrolor.aquapoint.Adapter.AdapterForApplyPromocodeList;
import net.talrolor.aquapoint.Constants.Myconstants;
import net.talrolor.aquapoint.Constants.UrlConstants;
import net.talrolor.aquapoint.Network.VolleySingleton;
import net.talrolor.aquapoint.PojoClass.PojoForPromocodeList;
import net.talrolor.aquapoint.R;
import net.talrolor.aquapoint.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views and list shared between onCreateView, the two request callbacks and the submit
 * handler.
 */
public class ApplyPromocodeFragment extends Fragment {

    AdapterForApplyPromocodeList promocodeAdapter;
    public RecyclerView recyclerview_promocode;
    PojoForPromocodeList currentPromocode;
    /**
     * Reused across responses; it is cleared at the start of each promocode reply, so a repeated
     * call replaces the rows rather than appending.
     */
    ArrayList<PojoForPromocodeList> promocodeList = new ArrayList<>();
    /**
     * Static, so it always refers to the most recently created view's layout. Each request shows
     * it before sending, and each listener hides it.
     */
    public static RelativeLayout progressLayout;
    RadioButton homeDeliveryRadio,directRadio;
    Button submitButton;
    /**
     * deliveryType is set only in the submit handler. userId and providerId must be read before
     * any request, because both requests put them in their bodies.
     */
    String deliveryType,userId,providerId;
    /**
     * Static and written only by the apply-promocode response. Their text stays as inflated from
     * the layout until that reply arrives.
     */
    public static TextView textview_subTotal,textview_grandTotal,textview_totalDeliveryCharge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apply_promocode, container, false);
        progressLayout=(RelativeLayout)view.findViewById(R.id.progressLayout);
        recyclerview_promocode=(RecyclerView)view.findViewById(R.id.recyclerview_promocode);
        textview_subTotal=(TextView)view.findViewById(R.id.textview_subTotal);
        textview_grandTotal=(TextView)view.findViewById(R.id.textview_grandTotal);
        submitButton=(Button)view.findViewById(R.id.button_submit);
        homeDeliveryRadio=(RadioButton)view.findViewById(R.id.radio_homeDelivery);
        directRadio=(RadioButton)view.findViewById(R.id.radio_direct);
        textview_totalDeliveryCharge=(TextView)view.findViewById(R.id.textview_totalDeliveryCharge);

        // Read before jsonCallForGetPromocode on the next step, because that call builds its body
        // from providerId straight away.
        userId= PreferenceHandler.getPreferenceFromString(getActivity(),Myconstants.userId);
        providerId=PreferenceHandler.getPreferenceFromString(getActivity(),Myconstants.providerId);

        // Starts the request chain. The totals request is issued only from inside this call's
        // success listener.
        jsonCallForGetPromocode();

        // The listener also fires on uncheck, including when submit clears the radios. The
        // isChecked test keeps the toast to the moment direct delivery becomes selected.
        directRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(directRadio.isChecked()){
                    Toasty.success(getActivity(), "Congrats! You saved extra delivery charges", Toast.LENGTH_LONG, true).show();
                }

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With neither radio selected, nothing navigates and only the error toast is
                // shown.
                if(homeDeliveryRadio.isChecked()|| directRadio.isChecked()){
                    if(homeDeliveryRadio.isChecked()){
                        deliveryType="H";
                        Bundle bundle=new Bundle();
                        bundle.putString("deliveryType",deliveryType);
                        DeliveryAddressFragment selectedFragment = new DeliveryAddressFragment();
                        selectedFragment.setArguments(bundle);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.content_frame, selectedFragment);
                        transaction.addToBackStack(null);
                        // commitAllowingStateLoss lets the replace go through even after the
                        // activity has saved its state, at the cost of the change possibly being
                        // lost on restore.
                        transaction.commitAllowingStateLoss();
                        // Clearing both radios here also makes the following direct-delivery test
                        // false. So a click with home selected performs only one transaction.
                        homeDeliveryRadio.setChecked(false);
                        directRadio.setChecked(false);

                    }
                    // Direct delivery skips the address page and goes straight to the summary with
                    // type "S". That page then receives no customer or address fields.
                    if(directRadio.isChecked()){
                        deliveryType="S";
                        Bundle bundle=new Bundle();
                        bundle.putString("deliveryType",deliveryType);
                        BookingSummaryFragment selectedFragment = new BookingSummaryFragment();
                        selectedFragment.setArguments(bundle);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.content_frame, selectedFragment);
                        transaction.addToBackStack(null);
                        transaction.commitAllowingStateLoss();
                        homeDeliveryRadio.setChecked(false);
                        directRadio.setChecked(false);

                    }


                }else{
                    Toasty.error(getActivity(), "Please Select the delivery type", Toast.LENGTH_SHORT, true).show();
                }
            }
        });

        return view;
    }

    public void jsonCallForGetPromocode() {
        progressLayout.setVisibility(View.VISIBLE);
        JSONObject params = new JSONObject();
        try {
            // Only the provider id is sent. If putting it fails, the exception is printed and the
            // request goes out with an empty body.
            params.put("ProviderId", providerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetPromoCode() + params);
        JsonObjectRequest myRequest = new JsonObjectRequest(Request.Method.POST,
                UrlConstants.getUrlForGetPromoCode(), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressLayout.setVisibility(View.INVISIBLE);
                        Log.i("Provision Store", UrlConstants.getUrlForGetStateList() + response);
                        // isNull is true when "promocode" is missing or JSON null. In that case
                        // the list stays empty after this clear.
                        promocodeList.clear();
                        if(!response.isNull("promocode")){
                            JSONArray promocodeArray = response.optJSONArray("promocode");
                            for (int i = 0; i < promocodeArray.length(); i++) {
                                JSONObject promocodeJson = promocodeArray.optJSONObject(i);
                                // optString yields "" for any missing field, so a row is still
                                // built with blank values.
                                String promocodeId = promocodeJson.optString("PromocodeId");
                                String promocode = promocodeJson.optString("Promocode");
                                String discount = promocodeJson.optString("Discount");
                                String discountDescription = promocodeJson.optString("DiscountDesc");

                                currentPromocode = new PojoForPromocodeList(promocodeId,promocode,discount,discountDescription);
                                promocodeList.add(currentPromocode);
                            }
                        }

                        // Both branches go on to the totals request. The adapter is set only for a
                        // non-empty list, so an empty reply leaves the RecyclerView with whatever
                        // adapter it already had.
                        if(promocodeList.size()!=0){
                            promocodeAdapter = new AdapterForApplyPromocodeList(getActivity(), promocodeList);
                            recyclerview_promocode.setAdapter(promocodeAdapter);
                            recyclerview_promocode.setLayoutManager(new LinearLayoutManager(getActivity()));
                            jsonCallForApplyPromocode();
                        }else{
                            jsonCallForApplyPromocode();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Returns early once the fragment is detached, since the toast needs an activity
                // context.
                if (getActivity() == null) return;
                progressLayout.setVisibility(View.GONE);
                Toasty.error(getActivity(), "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
            }
        });
        // Volley delivers both listeners on the main thread, which is why they can touch views
        // directly.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(myRequest);
    }

    // json call for get the cart info

    public void jsonCallForApplyPromocode() {
        // Reuses the shared progressLayout shown by the promocode call, and hides it again in
        // either listener.
        progressLayout.setVisibility(View.VISIBLE);

        JSONObject params = new JSONObject();
        try {
            params.put("UserId", userId);
            // The promocode id and Checked flag are constants here. So this request never carries
            // a code picked on this screen; it only reads back the totals.
            params.put("Promocodeid","0");
            params.put("Checked","false");
            params.put("ProviderId",providerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForApplyPromoCode() + params);
        JsonObjectRequest myRequest = new JsonObjectRequest(Request.Method.POST,
                UrlConstants.getUrlForApplyPromoCode(), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        progressLayout.setVisibility(View.GONE);
                        Log.i("Provision Store", "response: " + response);
                        // Missing keys become "", so a field shows just "   Rs.". For example,
                        // subtotal "250" is displayed as "   Rs.250".
                        String subTotal = response.optString("subtotal");
                        String grandTotal = response.optString("grandtotal");
                        String totalDeliveryCharge = response.optString("TotalDeliverycharge");



                        textview_subTotal.setText("   Rs."+subTotal);
                        textview_grandTotal.setText("   Rs."+grandTotal);
                        textview_totalDeliveryCharge.setText("   Rs."+totalDeliveryCharge);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the spinner is hidden. No toast is shown, and the totals keep
                // their previous text.
                progressLayout.setVisibility(View.GONE);
            }
        });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(myRequest);
    }
}
