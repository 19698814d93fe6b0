/*
 * Loads and shows the detail of one past order: its product lines and the money totals.
 * onCreateView reads the booking id from the fragment arguments and the provider id from stored
 * preferences, binds the views, and then calls jsonCallForGetOrderHistoryDetails. That method
 * POSTs both ids through the shared Volley queue. The reply fills four total labels and a product
 * list, and the progress overlay covers the screen until either callback hides it.
 */
package net.talrolor.thagamapp.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import net.talrolor.thagamapp.Adapter.AdapterForSummaryList;
import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.Network.VolleySingleton;
import net.talrolor.thagamapp.PojoClass.PojoForSummaryList;
import net.talrolor.thagamapp.R;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryDetailsFragment extends Fragment {

    TextView subTotalText, taxAmountText, grandTotalText, deliveryChargeText, paymentStatusText;
    /**
     * bookingId arrives in the arguments, while providerId is read from preferences, so the caller
     * only needs to pass the booking.
     */
    String bookingId, providerId;
    RecyclerView recyclerView;
    AdapterForSummaryList adapter;
    PojoForSummaryList product;
    ArrayList<PojoForSummaryList> products = new ArrayList<>();
    RelativeLayout progressLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_history_details, container, false);

        // The request below is sent even without arguments; bookingId is then null.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            Log.i("Provision Store", "bundle: " + bundle);
            bookingId = bundle.getString("bookingId");
            Log.i("Provision Store", "bookingId: " + bookingId);
        }

        providerId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.providerId);

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerview_summary);
        subTotalText = (TextView)view.findViewById(R.id.textview_subTotal);
        taxAmountText = (TextView)view.findViewById(R.id.textview_taxAmount);
        grandTotalText = (TextView)view.findViewById(R.id.textview_grandTotal);
        progressLayout = (RelativeLayout)view.findViewById(R.id.progressLayout);
        deliveryChargeText = (TextView)view.findViewById(R.id.textview_totalDeliveryCharge);
        paymentStatusText = (TextView)view.findViewById(R.id.textview_paymentStatus);
        // The payment status view is hidden here, and nothing in this class shows it again.
        paymentStatusText.setVisibility(View.GONE);

        // Called only after all views are bound, because the request shows progressLayout right
        // away and the reply writes to the text views.
        jsonCallForGetOrderHistoryDetails();

        return view;
    }

    public void jsonCallForGetOrderHistoryDetails(){
        progressLayout.setVisibility(View.VISIBLE);
        final JSONObject input = new JSONObject();
        try {
            // Android's JSONObject.put removes the key when the value is null, so a missing
            // bookingId or providerId is simply absent from the request body.
            input.put("BookingId", bookingId);
            input.put("ProviderId", providerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetOderHistoryDetails() + input);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetOderHistoryDetails(), input,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        progressLayout.setVisibility(View.GONE);


                        Log.i("Provision Store", "response: " + response);

                        // optString returns "" for absent keys, so a missing total shows as just
                        // "Rs." on screen.
                        String subTotal = response.optString("Subtotal");
                        String taxTotal = response.optString("TotalTax");
                        String grandTotal = response.optString("GrandTotal");
                        String deliveryCharge = response.optString("Deliverycharge");
                        String paymentStatus = response.optString("PaymentStatus");

                        JSONArray jsonArray = response.optJSONArray("Products");
                        // A missing "Products" array is treated as empty, which gives an empty
                        // list while the totals are still shown.
                        if (jsonArray == null) jsonArray = new JSONArray();
                        // Cleared before refilling so a repeated call does not append the same
                        // lines twice.
                        products.clear();
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            String productName = jsonObject.optString("Productname");
                            String taxAmount = jsonObject.optString("TaxAmount");
                            String quantity = jsonObject.optString("Quantity");
                            String offerPrice = jsonObject.optString("OfferPrice");

                            // Each entry keeps the server strings unparsed. For example,
                            // {"Productname":"Rice","Quantity":"2","OfferPrice":"50"} with no
                            // TaxAmount becomes ("Rice", "", "2", "50").
                            product = new PojoForSummaryList(productName, taxAmount, quantity, offerPrice);
                            products.add(product);
                        }

                        subTotalText.setText("Rs." + subTotal);
                        taxAmountText.setText("Rs." + taxTotal);
                        grandTotalText.setText("Rs." + grandTotal);
                        deliveryChargeText.setText("Rs." + deliveryCharge);

                        adapter = new AdapterForSummaryList(getActivity(), products);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the overlay is hidden; the totals keep their layout
                        // defaults and no message is shown.
                        progressLayout.setVisibility(View.GONE);
                    }
                }
        );
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }
}
