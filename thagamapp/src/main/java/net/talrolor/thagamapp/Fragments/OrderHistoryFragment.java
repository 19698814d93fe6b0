/*
 * Lists the current user's past orders and opens the detail screen for the one tapped.
 * onCreateView reads the user and provider ids from stored preferences, binds the views and starts
 * jsonCallForGetOrderHistory, which POSTs both ids through the shared Volley queue. On reply the
 * bookings list is rebuilt from the response, and either the list or a no-orders message is shown.
 * A tap looks up the booking at that position in the same bookings list and hands its id to
 * OrderHistoryDetailsFragment. That fragment then replaces this screen and is pushed onto the back
 * stack.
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
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import net.talrolor.thagamapp.Adapter.AdapterForOrderHistory;
import net.talrolor.thagamapp.ClickListener;
import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.Network.VolleySingleton;
import net.talrolor.thagamapp.PojoClass.PojoForOrderHistory;
import net.talrolor.thagamapp.R;
import net.talrolor.thagamapp.RecyclerTouchListener;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryFragment extends Fragment {

    RecyclerView recyclerView;
    TextView noProductsText;
    RelativeLayout progressLayout;
    /**
     * Both ids are read from preferences each time the view is created, so the request uses
     * whatever user and provider are stored at that moment.
     */
    String userId, providerId;
    /**
     * Shared by the adapter and the tap handler; its order defines the row positions.
     */
    ArrayList<PojoForOrderHistory> bookings = new ArrayList<>();
    PojoForOrderHistory booking;
    AdapterForOrderHistory adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_history, container, false);

        userId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.userId);
        providerId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.providerId);

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerview_orderHistory);
        progressLayout = (RelativeLayout)view.findViewById(R.id.progressLayout);
        noProductsText = (TextView)view.findViewById(R.id.textview_noProducts);

        // Volley delivers replies on the main thread, so no reply can be handled before this
        // method returns and the touch listener below is in place.
        jsonCallForGetOrderHistory();

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Bundle bundle = new Bundle();
                // Only the booking id is passed on; the details screen reads the provider id from
                // preferences itself.
                bundle.putString("bookingId", bookings.get(position).getBookingId());

                OrderHistoryDetailsFragment historyDetailsFragment = new OrderHistoryDetailsFragment();
                historyDetailsFragment.setArguments(bundle);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, historyDetailsFragment);
                transaction.addToBackStack(null);
                // commitAllowingStateLoss permits the commit after the activity has saved its
                // state, at the cost that this navigation may be lost if that state is restored.
                transaction.commitAllowingStateLoss();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return view;
    }

    public void jsonCallForGetOrderHistory(){
        progressLayout.setVisibility(View.VISIBLE);
        final JSONObject input = new JSONObject();
        try {
            input.put("UserId", userId);
            input.put("ProviderId", providerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetOderHistory() + input);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetOderHistory(), input,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        progressLayout.setVisibility(View.GONE);

                        Log.i("Provision Store", "response: " + response);

                        // Cleared before parsing so each reply replaces the previous list rather
                        // than appending to it.
                        bookings.clear();

                        // isNull is true both when "BookingList" is absent and when it is JSON
                        // null. Either case leaves bookings empty and leads to the no-orders
                        // message.
                        if (!response.isNull("BookingList")) {
                            JSONArray jsonArray = response.optJSONArray("BookingList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);

                                // optString gives "" for any absent field, so each booking is
                                // still added with whatever fields are present.
                                String bookingId = jsonObject.optString("BookingId");
                                String transactionNo = jsonObject.optString("TransactionNo");
                                String bookingType = jsonObject.optString("BookingType");
                                String deliveryDate = jsonObject.optString("DeliveryDate");
                                String deliveryTime = jsonObject.optString("DeliveryTime");
                                String bookingCount = jsonObject.optString("BookingCount");
                                String bookingAmount = jsonObject.optString("BookingAmount");
                                String address1 = jsonObject.optString("Address1");
                                String address2 = jsonObject.optString("Address2");
                                String city = jsonObject.optString("City");
                                String pincode = jsonObject.optString("Pincode");
                                String paymentStatus = jsonObject.optString("PaymentStatus");

                                booking = new PojoForOrderHistory(bookingId, transactionNo, bookingType, deliveryDate, deliveryTime,
                                        bookingCount, bookingAmount, address1, address2, city, pincode, paymentStatus);

                                bookings.add(booking);
                            }
                        }

                        // For example, a reply whose BookingList has three entries shows three
                        // rows, while "BookingList": null or [] shows the no-orders text and hides
                        // the list.
                        if (bookings.size()!=0){
                            noProductsText.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            // The adapter is recreated on each reply, and the layout manager is
                            // set again each time.
                            adapter = new AdapterForOrderHistory(getActivity(), bookings);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        } else {
                            noProductsText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the overlay is hidden: neither the list nor the
                        // no-orders text is made visible, and no message is shown.
                        progressLayout.setVisibility(View.GONE);
                    }
                }
        );
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }
}
