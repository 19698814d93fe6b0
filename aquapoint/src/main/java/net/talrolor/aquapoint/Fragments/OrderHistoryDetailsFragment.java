/*
 * Shows the line items and totals of one past order. onCreateView takes the booking id from the
 * arguments and the provider id from stored preferences, binds the views, hides the payment status
 * text and then calls jsonCallForGetOrderHistoryDetails. That method posts both ids; the reply
 * fills summaryItems with one row per product, writes four totals prefixed with "Rs." and installs
 * a new adapter. The request is sent every time the view is created, whether or not arguments were
 * supplied.
 */
package net.talrolor.aquapoint.Fragments;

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

import net.talrolor.aquapoint.Adapter.AdapterForSummaryList;
import net.talrolor.aquapoint.Constants.Myconstants;
import net.talrolor.aquapoint.Constants.UrlConstants;
import net.talrolor.aquapoint.Network.VolleySingleton;
import net.talrolor.aquapoint.PojoClass.PojoForSummaryList;
import net.talrolor.aquapoint.R;
import net.talrolor.aquapoint.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryDetailsFragment extends Fragment {

    /**
     * Rows for the product summary, rebuilt from scratch on each successful reply.
     */
    ArrayList<PojoForSummaryList> summaryItems = new ArrayList<>();

    /**
     * Row built most recently in the reply loop.
     */
    PojoForSummaryList currentItem;

    RecyclerView summaryRecyclerView;

    AdapterForSummaryList summaryAdapter;

    TextView grandTotalView, subTotalView, taxAmountView, deliveryChargeView, paymentStatusView;

    RelativeLayout progressLayout;

    /**
     * bookingId comes from the "bookingId" argument and stays null when there are no arguments;
     * providerId is read from preferences on each view creation.
     */
    String providerId, bookingId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_order_history_details, container, false);

        Bundle bundle = getArguments();

        if(bundle != null)
        {
            Log.i("Provision Store", "bundle: " + bundle);
            bookingId = bundle.getString("bookingId");
            Log.i("Provision Store", "bookingId: " + bookingId);
        }

        // Read before the request is built, because jsonCallForGetOrderHistoryDetails puts it into
        // the request body.
        providerId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.providerId );

        summaryRecyclerView = (RecyclerView)myView.findViewById(R.id.recyclerview_summary);
        subTotalView = (TextView)myView.findViewById(R.id.textview_subTotal);
        taxAmountView = (TextView)myView.findViewById(R.id.textview_taxAmount);
        grandTotalView = (TextView)myView.findViewById(R.id.textview_grandTotal);
        progressLayout = (RelativeLayout)myView.findViewById(R.id.progressLayout);
        deliveryChargeView = (TextView)myView.findViewById(R.id.textview_totalDeliveryCharge);
        paymentStatusView = (TextView)myView.findViewById(R.id.textview_paymentStatus);

        // Hidden when the view is created; the reply handler does not change its visibility.
        paymentStatusView.setVisibility(View.GONE);


        // Called only after every view is bound, because the reply handler writes to them.
        jsonCallForGetOrderHistoryDetails();

        return myView;
    }

    /**
     * Posts {"BookingId": bookingId, "ProviderId": providerId}; with org.json, putting a null
     * value removes the key, so a null id is left out of the body rather than sent as null.
     */
    public void jsonCallForGetOrderHistoryDetails() {

        progressLayout.setVisibility(View.VISIBLE);

        final JSONObject jsonParams = new JSONObject();

        try {
            jsonParams.put("BookingId", bookingId);
            jsonParams.put("ProviderId", providerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetOderHistoryDetails() + jsonParams );


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                UrlConstants.getUrlForGetOderHistoryDetails(), jsonParams,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        System.out.println(response);

                        progressLayout.setVisibility(View.GONE);

                        Log.i("Provision Store", "response: " + response);

                        // optString returns an empty string for a missing key, so a missing total
                        // later reads as just "Rs.".
                        String subTotal = response.optString("Subtotal");
                        String taxAmount = response.optString("TotalTax");
                        String grandTotal = response.optString("GrandTotal");
                        String deliveryCharge = response.optString("Deliverycharge");
                        String paymentStatus = response.optString("PaymentStatus");


                        JSONArray productList = response.optJSONArray("Products");
                        // A reply without the list, such as an error reply, shows no rows.
                        if (productList == null) productList = new JSONArray();
                        // Cleared after the array is read and before the loop, so a repeated reply
                        // replaces the rows instead of adding to them.
                        summaryItems.clear();


                        // Each product gives name, tax, quantity and offer price, passed in that
                        // order to the row constructor.
                        for (int i = 0; i < productList.length(); i++) {
                            JSONObject currentProduct = productList.optJSONObject(i);

                            String productName = currentProduct.optString("Productname");
                            String productTax = currentProduct.optString("TaxAmount");
                            String quantity = currentProduct.optString("Quantity");
                            String price = currentProduct.optString("OfferPrice");

                            currentItem = new PojoForSummaryList(productName, productTax, quantity, price);

                            summaryItems.add(currentItem);


                        }

                        // Totals are shown exactly as the server sends them, with "Rs." in front;
                        // a GrandTotal of "450" reads "Rs.450".
                        subTotalView.setText("Rs." +subTotal);
                        taxAmountView.setText("Rs." +taxAmount);
                        grandTotalView.setText("Rs." +grandTotal);
                        deliveryChargeView.setText("Rs." +deliveryCharge);

                        // A new adapter over the same list is made for each reply, with the layout
                        // manager set alongside it.
                        summaryAdapter = new AdapterForSummaryList(getActivity(), summaryItems);
                        summaryRecyclerView.setAdapter(summaryAdapter);
                        summaryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On failure only the progress layout is hidden; totals and rows keep
                        // whatever they showed before.
                        progressLayout.setVisibility(View.GONE);
                    }
                });

        // Returns at once; one of the listeners runs later when the reply or error arrives.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);


    }


}
