/*
 * Shows the cart's booking summary and places the order, hooking into the home activity's cart
 * icon badge so it can be reset after a booking. onCreateView reads deliveryType from the
 * arguments, plus the customer and address fields when the type is "H". It then requests the cart
 * info, which fills totals, address text and product rows. Tapping place order posts the same
 * fields. A reply with code "1" clears the cart count in both badge and preferences, then either
 * returns home (type "S") or opens PaymentActivity with the transaction data from the reply.
 * Fields set in onCreateView are shared by both requests; for type "S" the customer and address
 * fields stay null.
 */
package net.talrolor.aquapoint.Fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import net.talrolor.aquapoint.Adapter.AdapterForSummaryList;
import net.talrolor.aquapoint.Constants.Myconstants;
import net.talrolor.aquapoint.Constants.UrlConstants;
import net.talrolor.aquapoint.CountDrawable;
import net.talrolor.aquapoint.Login.HomePageActivity;
import net.talrolor.aquapoint.Network.VolleySingleton;
import net.talrolor.aquapoint.Payment.PaymentActivity;
import net.talrolor.aquapoint.PojoClass.PojoForSummaryList;
import net.talrolor.aquapoint.R;
import net.talrolor.aquapoint.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the arguments and preferences read in onCreateView, so both request methods can
 * build their bodies from them later.
 */
public class BookingSummaryFragment extends Fragment {

    TextView addressView, deliveryChargeView, subTotalView, taxAmountView, grandTotalView, placeOrderView;
    RecyclerView summaryRecyclerView;
    AdapterForSummaryList summaryAdapter;
    ArrayList<PojoForSummaryList> summaryList = new ArrayList<>();
    PojoForSummaryList summaryItem;
    RelativeLayout progressLayout;
    /**
     * Only deliveryType, userId and providerId are set for type "S". The customer, date and
     * address fields remain null unless the arguments carried type "H".
     */
    String userId, deliveryType, customerName, emailId, phoneNo, deliveryDate, deliveryTime, address1, address2, city, state, country, pincode,providerId;
    MenuItem cartMenuItem;
    /**
     * The cart icon's layers and the count badge placed in them, kept so a successful order can
     * reset the count to "0".
     */
    LayerDrawable cartIconLayers ;
    CountDrawable cartCountDrawable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_booking_summary, container, false);
        // Depends on HomePageActivity.menu already being inflated. The cast on the next line
        // requires the cart icon to be a LayerDrawable.
        cartMenuItem = HomePageActivity.menu.findItem(R.id.ic_cart);
        cartIconLayers = (LayerDrawable) cartMenuItem.getIcon();
        Drawable reuse = cartIconLayers.findDrawableByLayerId(R.id.ic_group_count);
        // Reuses the badge already in the count layer so the shown count carries over. A new
        // CountDrawable is created only when that layer holds something else.
        if (reuse != null && reuse instanceof CountDrawable) {
            cartCountDrawable = (CountDrawable) reuse;
        } else {
            cartCountDrawable = new CountDrawable(getActivity());
        }
        // mutate gives this icon its own drawable state, so swapping the layer does not alter
        // other drawables loaded from the same resource.
        cartIconLayers.mutate();
        cartIconLayers.setDrawableByLayerId(R.id.ic_group_count, cartCountDrawable);
        providerId= PreferenceHandler.getPreferenceFromString(getActivity(),Myconstants.providerId);
        addressView = (TextView) view.findViewById(R.id.textView_address);
        summaryRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_summary);
        subTotalView = (TextView) view.findViewById(R.id.textview_subTotal);
        taxAmountView = (TextView) view.findViewById(R.id.textview_taxAmount);
        grandTotalView = (TextView) view.findViewById(R.id.textview_grandTotal);
        placeOrderView = (TextView) view.findViewById(R.id.textview_placeOrder);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
        deliveryChargeView = (TextView) view.findViewById(R.id.textview_totalDeliveryCharge);

        // get the delivery type from the delivery address or apply promocode page
        Bundle bundle = getArguments();
        // Without arguments, deliveryType and every customer field stay null, and the summary
        // request goes out with only UserId and ProviderId.
        if (bundle != null) {
            Log.i("Provision Store", "bundle: " + bundle);
            deliveryType = bundle.getString("deliveryType");
            // The address page sends type "H" with the customer fields. The promocode page's
            // direct option sends "S" with nothing else, so those fields are read only for "H".
            if (deliveryType.equalsIgnoreCase("H")) {

                customerName = bundle.getString("name");
                emailId = bundle.getString("emailId");
                phoneNo = bundle.getString("phoneNo");
                deliveryDate = bundle.getString("deliveryDate");
                deliveryTime = bundle.getString("deliveryTime");
                address1 = bundle.getString("address1");
                address2 = bundle.getString("address2");
                city = bundle.getString("city");
                state = bundle.getString("state");
                country = bundle.getString("country");
                pincode = bundle.getString("pincode");

            }
            Log.i("Provision Store", "delivery type: " + deliveryType);
        }

        // userId must be set before jsonCallForBookingSummary on the next line, because that call
        // puts it in the request body straight away.
        userId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.userId);
        jsonCallForBookingSummary();

        // Each tap sends a new order request. Nothing here blocks a second tap while one is in
        // progress, apart from the visible progress layout.
        placeOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jsonCallForPlaceOrder();
            }
        });

        return view;
    }

    // json call for book the order after verifying the response and pass the ordering details as an intent to payment page

    public void jsonCallForPlaceOrder() {
        progressLayout.setVisibility(View.VISIBLE);
        JSONObject params = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so for type "S" the customer,
            // address and date keys are absent from the body.
            params.put("UserId", userId);
            params.put("BookingType", deliveryType);
            params.put("Customername", customerName);
            params.put("EmailId", emailId);
            params.put("ContactNo", phoneNo);
            params.put("Address1", address1);
            params.put("Address2",address2);
            params.put("City",city);
            params.put("State",state);
            params.put("Country",country);
            params.put("Pincode",pincode);
            params.put("DeliveryDate",deliveryDate);
            params.put("DeliveryTime",deliveryTime);
            params.put("ProviderId",providerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetPlaceOrder() + params);
        JsonObjectRequest myRequest = new JsonObjectRequest(Request.Method.POST,
                UrlConstants.getUrlForGetPlaceOrder(), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Drops the reply if the fragment has been detached, because the toasts,
                        // preferences and navigation below all need the activity.
                        if (getActivity() == null) return;
                        System.out.println(response);
                        progressLayout.setVisibility(View.GONE);
                        Log.i("Provision Store", "response: " + response);
                        String code = response.optString("code");
                        String message = response.optString("message");
                        // Only code "1" counts as success. Any other value, including "" when the
                        // key is missing, shows the server's message as an error.
                        if (code.equalsIgnoreCase("1")) {
                            String transactionId = response.optString("lsTransactionNo");
                            String total = response.optString("total");
                            String userName = response.optString("UserName");
                            String emailId = response.optString("EmailId");
                            String contactNo = response.optString("ContactNo");
                            String bookingId=response.optString("bookingid");
                            // Clears the badge and the stored cart count together so the icon and
                            // preferences agree that the cart is empty.
                            cartCountDrawable.setCount("0");
                            PreferenceHandler.clearPreferenceParticularData(getActivity(), Myconstants.cartCount);
                            // Type "S" finishes with a toast and a return to HomeFragment. Any
                            // other type, normally "H", goes on to payment.
                            if (deliveryType.equalsIgnoreCase("S")) {
                                Toasty.success(getActivity(), message, Toast.LENGTH_SHORT, true).show();
                                HomeFragment selectedFragment = new HomeFragment();
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                transaction.replace(R.id.content_frame, selectedFragment);
                                // Added to the back stack, so Back from HomeFragment returns to
                                // this summary.
                                transaction.addToBackStack(null);
                                transaction.commitAllowingStateLoss();
                            } else {
                                // The payment screen gets the total and contact details from this
                                // reply rather than from the fields entered earlier. userId and
                                // providerId come from preferences.
                                Intent intent = new Intent(getActivity(), PaymentActivity.class);
                                intent.putExtra("transactionId", transactionId);
                                intent.putExtra("amount", total);
                                intent.putExtra("emailId", emailId);
                                intent.putExtra("phoneNo", contactNo);
                                intent.putExtra("name", userName);
                                intent.putExtra("userId",userId);
                                intent.putExtra("providerId", providerId);
                                intent.putExtra("bookingId",bookingId);
                                startActivity(intent);
                            }
                        } else {
                            Toasty.error(getActivity(), message, Toast.LENGTH_SHORT, true).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                progressLayout.setVisibility(View.GONE);
                // On network failure the order state is left untouched: the cart count stays as it
                // was and no navigation happens.
                Toasty.error(getActivity(), "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
            }
        });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(myRequest);
    }


    // json call for get the cart details

    public void jsonCallForBookingSummary() {
        // Runs once per onCreateView, so returning to this page re-fetches the summary.
        progressLayout.setVisibility(View.VISIBLE);
        JSONObject params = new JSONObject();
        try {
            params.put("UserId", userId);
            // As in the order request, null address fields are dropped from the body by put, so
            // type "S" sends only the user, type and provider.
            params.put("BookingType", deliveryType);
            params.put("Address1", address1);
            params.put("Address2",address2);
            params.put("City",city);
            params.put("Pincode",pincode);
            params.put("ProviderId",providerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetCartInfo() + params);
        JsonObjectRequest myRequest = new JsonObjectRequest(Request.Method.POST,
                UrlConstants.getUrlForGetCartInfo(), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        progressLayout.setVisibility(View.GONE);
                        Log.i("Provision Store", "response: " + response);
                        // The offer totals are what get displayed as subtotal and grand total, not
                        // any other total keys in the reply.
                        String offerSubTotal = response.optString("Offersubtotal");
                        String offerGrandTotal = response.optString("Offergrandtotal");
                        String taxAmount = response.optString("TotalTaxAmount");
                        String deliveryCharge = response.optString("TotalDeliverycharge");

                        JSONObject shippingInfoObject = response.optJSONObject("shippinginfo");
                        // A reply without it, such as an error reply, has no shipping info or rows.
                        if (shippingInfoObject == null) shippingInfoObject = new JSONObject();
                        // These locals shadow the fields of the same name, so the address shown
                        // comes from the server reply, not from the arguments.
                        String address1 = shippingInfoObject.optString("Address1");
                        String address2 = shippingInfoObject.optString("Address2");
                        String city = shippingInfoObject.optString("City");
                        String pincode = shippingInfoObject.optString("Pincode");
                        // The address text below is chosen from this reply value, not from the
                        // deliveryType argument. A missing value gives "", which takes the
                        // "executive" branch.
                        String orderType = shippingInfoObject.optString("BookingType");

                        // Cleared before refilling so a second reply does not duplicate rows.
                        summaryList.clear();

                        JSONArray productArray = response.optJSONArray("productlist");
                        if (productArray == null) productArray = new JSONArray();
                        // Each product entry becomes one summary row. Missing fields become ""
                        // through optString.
                        for (int i = 0; i < productArray.length(); i++) {
                            JSONObject productJson = productArray.optJSONObject(i);
                            String productName = productJson.optString("ProductName");
                            String productTaxAmount = productJson.optString("TaxAmount");
                            String productQuantity = productJson.optString("Quantity");
                            String productTotalPrice = productJson.optString("TotalPrice");

                            summaryItem = new PojoForSummaryList(productName, productTaxAmount, productQuantity, productTotalPrice);
                            summaryList.add(summaryItem);
                        }

                        // For example, Address1 "A", Address2 "B", City "C", Pincode "1" displays
                        // as "A,B,C,1". Empty parts still keep their commas.
                        if (orderType.equalsIgnoreCase("H")) {
                            addressView.setText(address1 + "," + address2 + "," + city + "," + pincode);
                        } else {
                            addressView.setText("Our executive will touch with you shortly. Thank you");
                        }


                        subTotalView.setText("Rs. " + offerSubTotal);
                        grandTotalView.setText("Rs. " + offerGrandTotal);
                        taxAmountView.setText("Rs. " + taxAmount);
                        deliveryChargeView.setText("Rs." + deliveryCharge);
                        // A fresh adapter is built on each reply, including for an empty list, so
                        // stale rows from an earlier reply are replaced.
                        summaryAdapter = new AdapterForSummaryList(getActivity(), summaryList);
                        summaryRecyclerView.setAdapter(summaryAdapter);
                        summaryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner is hidden without a message. The totals, address and rows
                // keep their layout defaults.
                progressLayout.setVisibility(View.GONE);
            }
        });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(myRequest);
    }

    /**
     * Adds nothing beyond the superclass; the summary is refreshed only by onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
