/*
 * Lists the current user's past bookings and opens the details screen for a tapped one.
 * onCreateView reads the user and provider ids from stored preferences, binds the views, sends the
 * request and attaches the touch listener. The reply rebuilds bookings from the BookingList array
 * and then shows either the list with a new adapter or, when there are no bookings, the
 * empty-state text instead. A tap hands the booking id of that row to OrderHistoryDetailsFragment
 * as its "bookingId" argument, the key that fragment reads.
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
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import net.talrolor.aquapoint.Adapter.AdapterForOrderHistory;
import net.talrolor.aquapoint.ClickListener;
import net.talrolor.aquapoint.Constants.Myconstants;
import net.talrolor.aquapoint.Constants.UrlConstants;
import net.talrolor.aquapoint.Network.VolleySingleton;
import net.talrolor.aquapoint.PojoClass.PojoForOrderHistory;
import net.talrolor.aquapoint.R;
import net.talrolor.aquapoint.RecyclerTouchListener;
import net.talrolor.aquapoint.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryFragment extends Fragment {

    /**
     * Rows backing the adapter; tap positions index directly into this list, so it must match what
     * the adapter shows.
     */
    ArrayList<PojoForOrderHistory> bookings = new ArrayList<>();

    /**
     * Booking built most recently in the reply loop.
     */
    PojoForOrderHistory currentBooking;

    RecyclerView recyclerView;

    AdapterForOrderHistory bookingAdapter;


    RelativeLayout progressLayout;

    /**
     * Both ids are read from preferences in onCreateView before the request is sent, and go into
     * its body.
     */
    String userId, providerId;

    /**
     * Empty-state text, shown in place of the list when a reply yields no bookings.
     */
    TextView noProductsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_order_history, container, false);

        userId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.userId );
        providerId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.providerId);

        recyclerView = (RecyclerView)myView.findViewById(R.id.recyclerview_orderHistory);
        progressLayout = (RelativeLayout)myView.findViewById(R.id.progressLayout);
        noProductsView = (TextView)myView.findViewById(R.id.textview_noProducts);

        // The request is sent before the touch listener is added, but its reply arrives later, so
        // the listener is in place before any row exists.
        jsonCallForGetOrderHistory();

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {

                Bundle args = new Bundle();
                // Uses the "bookingId" key because OrderHistoryDetailsFragment reads exactly that
                // argument; another key would leave its booking id null.
                args.putString("bookingId", bookings.get(position).getBookingId());

                OrderHistoryDetailsFragment fragInfo = new OrderHistoryDetailsFragment();
                fragInfo.setArguments(args);
                FragmentManager manager = getFragmentManager();
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                // Replaces what content_frame shows and records the step on the back stack, so
                // Back returns to this list; commitAllowingStateLoss lets the commit proceed even
                // after state has been saved.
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
     * Shows the progress layout and posts {"UserId": userId, "ProviderId": providerId}; it needs
     * progressLayout, recyclerView and noProductsView bound, so it runs after onCreateView looks
     * them up.
     */
    public void jsonCallForGetOrderHistory() {

        progressLayout.setVisibility(View.VISIBLE);

        final JSONObject jsonParams = new JSONObject();


        try {
            jsonParams.put("UserId", userId);
            jsonParams.put("ProviderId", providerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetOderHistory() +jsonParams );


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetOderHistory(), jsonParams,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        System.out.println(response);

                        progressLayout.setVisibility(View.GONE);


                        Log.i("Provision Store", "response: " + response);

                        // Cleared before parsing so each reply replaces the previous bookings
                        // instead of adding to them.
                        bookings.clear();

                        // isNull is true when BookingList is absent or JSON null; then the loop is
                        // skipped and the empty-state branch below runs.
                        if(!response.isNull("BookingList")) {

                            JSONArray bookingList = response.optJSONArray("BookingList");

                            for (int i = 0; i < bookingList.length(); i++) {
                                JSONObject current = bookingList.optJSONObject(i);

                                // Each booking supplies twelve fields, passed in this order to the
                                // PojoForOrderHistory constructor; BookingAmount is taken as the
                                // order's grand total.
                                String bookingId = current.optString("BookingId");
                                String ordertransactionNo = current.optString("TransactionNo");
                                String bookingType = current.optString("BookingType");
                                String deliveryDate = current.optString("DeliveryDate");
                                String deliveryTime = current.optString("DeliveryTime");
                                String bookingCount = current.optString("BookingCount");
                                String orderGrandTotal = current.optString("BookingAmount");
                                String address1 = current.optString("Address1");
                                String address2 = current.optString("Address2");
                                String city = current.optString("City");
                                String pinCode = current.optString("Pincode");
                                String paymentStatus = current.optString("PaymentStatus");

                                currentBooking = new PojoForOrderHistory(bookingId, ordertransactionNo, bookingType, deliveryDate, deliveryTime, bookingCount,
                                        orderGrandTotal, address1, address2, city, pinCode, paymentStatus);

                                bookings.add(currentBooking);
                            }

                        }

                        // Three bookings give three rows and hide the empty-state text; zero
                        // bookings hide the list and show the text.
                        if(bookings.size()!=0) {
                            noProductsView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            // A new adapter is built for every reply that has bookings, with the
                            // layout manager set again alongside it.
                            bookingAdapter = new AdapterForOrderHistory(getActivity(), bookings);
                            recyclerView.setAdapter(bookingAdapter);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        }
                        else
                        {
                            noProductsView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On failure only the progress layout is hidden; neither the list nor the
                        // empty-state text changes.
                        progressLayout.setVisibility(View.GONE);
                    }
                });

        // Returns at once; one of the listeners runs later when the reply or error arrives, so the
        // progress layout stays up until then.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);

    }



}
