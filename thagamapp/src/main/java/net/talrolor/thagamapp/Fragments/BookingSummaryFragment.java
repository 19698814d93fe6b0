/*
 * Shows the cart summary for the chosen delivery type, lets the user apply a promo code and places
 * the order. onCreateView ties the cart badge to a CountDrawable in the home activity's menu and
 * reads the delivery type from the arguments, plus the customer and address fields when that type
 * is "H". It then calls jsonCallForBookingSummary to fill the product list and totals. The same
 * fields form the body of jsonCallForPlaceOrder when the place-order button is pressed, so they
 * must be set before either request runs. The apply button sends the typed code through
 * jsonCallForApplyPromocode, which rewrites the totals and shows or hides the discount row; a
 * successful order resets the badge and the stored cart count and replaces this screen with
 * HomeFragment.
 */
package net.talrolor.thagamapp.Fragments;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import net.talrolor.thagamapp.Adapter.AdapterForSummaryList;
import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.CountDrawable;
import net.talrolor.thagamapp.Login.HomePageActivity;
import net.talrolor.thagamapp.Network.VolleySingleton;
import net.talrolor.thagamapp.PojoClass.PojoForSummaryList;
import net.talrolor.thagamapp.R;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingSummaryFragment extends Fragment {
    TextView addressView, subTotalView, taxAmountView, grandTotalView, placeOrderButton, deliveryChargeView,discountAmountView;
    EditText promoCodeInput;
    TextView applyPromoButton;

    LinearLayout discountLayout;
    RecyclerView summaryRecyclerView;
    /**
     * Customer and address fields are filled only from arguments whose deliveryType is "H". For
     * any other type they stay null, and org.json's put drops a key whose value is null, so those
     * keys are left out of both request bodies.
     */
    String customerName, emailId, phoneNo, deliveryDate, deliveryTime, address1, address2, city, state, country, pincode,deliveryType ,userId, providerId,promoCode;
    RelativeLayout progressLayout;
    PojoForSummaryList currentSummaryItem;
    ArrayList<PojoForSummaryList> summaryItems = new ArrayList<>();
    AdapterForSummaryList summaryAdapter;
    MenuItem cartMenuItem;
    /**
     * Badge layer of the toolbar cart icon; a successful order sets it to "0".
     */
    CountDrawable cartCountDrawable;
    LayerDrawable cartIconLayers;

    public BookingSummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_booking_summary, container, false);
        // HomePageActivity.menu is read statically, so the activity's options menu must exist
        // before this view is built, and the cart icon must be a LayerDrawable with an
        // ic_group_count layer for the cast and lookup to succeed.
        cartMenuItem=HomePageActivity.menu.findItem(R.id.ic_cart);
        cartIconLayers=(LayerDrawable)cartMenuItem.getIcon();
        Drawable drawable=cartIconLayers.findDrawableByLayerId(R.id.ic_group_count);
        // Reuses the badge if the layer already holds one, otherwise creates a fresh
        // CountDrawable, so repeated visits keep a single badge object in the icon.
        if(drawable != null && drawable instanceof CountDrawable){
            cartCountDrawable=(CountDrawable)drawable;
        }else{
            cartCountDrawable=new CountDrawable(getActivity());
        }
        // mutate gives this icon its own drawable state, so swapping the badge layer does not
        // alter other drawables loaded from the same resource.
        cartIconLayers.mutate();
        cartIconLayers.setDrawableByLayerId(R.id.ic_group_count,cartCountDrawable);
        providerId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.providerId);
        addressView = view.findViewById(R.id.textView_address);
        summaryRecyclerView = view.findViewById(R.id.recyclerview_summary);
        subTotalView = view.findViewById(R.id.textview_subTotal);
        taxAmountView = view.findViewById(R.id.textview_taxAmount);
        grandTotalView = view.findViewById(R.id.textview_grandTotal);
        placeOrderButton = view.findViewById(R.id.textview_placeOrder);
        progressLayout = view.findViewById(R.id.progressLayout);
        deliveryChargeView = view.findViewById(R.id.textview_totalDeliveryCharge);
        promoCodeInput = view.findViewById(R.id.edittext_promoCode);
        applyPromoButton = view.findViewById(R.id.textview_apply);
        discountAmountView=view.findViewById(R.id.textview_discountAmount);
        discountLayout=view.findViewById(R.id.layout_discountAmount);
        // getArguments is null when the fragment is created without a bundle; deliveryType and
        // every address field then stay null.
        Bundle bundle = getArguments();
        if(bundle!=null){
            Log.i("Provision Store", "bundle: "+bundle);
            deliveryType = bundle.getString("deliveryType");
            // Only home delivery carries the contact and address fields; the "S" bundle built by
            // ApplyPromocodeFragment holds deliveryType alone.
            if(deliveryType.equalsIgnoreCase("H")) {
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
            Log.i("Provision Store", "delivery type: "+deliveryType);
        }
        // userId must be read before jsonCallForBookingSummary, which puts it in the request body
        // straight away.
        userId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.userId);
        jsonCallForBookingSummary();
        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jsonCallForPlaceOrder();
            }
        });
        promoCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The apply button is enabled and shown in the active color only while the input
                // holds text; typing "A" enables it and deleting back to empty disables it again.
                if (promoCodeInput.getText().toString().length() != 0) {
                    applyPromoButton.setEnabled(true);
                    applyPromoButton.setClickable(true);
                    applyPromoButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
                else {
                    applyPromoButton.setEnabled(false);
                    applyPromoButton.setClickable(false);
                    applyPromoButton.setTextColor(getResources().getColor(R.color.colorPrimaryLight));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        applyPromoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is captured at click time into the field that jsonCallForApplyPromocode
                // reads when it builds its body.
                promoCode = promoCodeInput.getText().toString();
                jsonCallForApplyPromocode();
            }
        });
        return view;
    }
    /**
     * Sends every customer, address and delivery field with the user and provider ids to place the
     * order; the response's "code" decides between success and an error toast showing the server's
     * "message".
     */
    public void jsonCallForPlaceOrder(){
        progressLayout.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserId", userId);
            jsonObject.put("BookingType",deliveryType);
            jsonObject.put("Customername", customerName);
            jsonObject.put("EmailId", emailId);
            jsonObject.put("ContactNo", phoneNo);
            jsonObject.put("Address1", address1);
            jsonObject.put("Address2", address2);
            jsonObject.put("City", city);
            jsonObject.put("State", state);
            jsonObject.put("Country", country);
            jsonObject.put("Pincode", pincode);
            jsonObject.put("DeliveryDate", deliveryDate);
            jsonObject.put("DeliveryTime", deliveryTime);
            jsonObject.put("ProviderId", providerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: "+ UrlConstants.getUrlForGetPlaceOrder()+jsonObject);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetPlaceOrder(), jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A response can arrive after the fragment has left its activity, when getActivity
                // is null and the toast, preference call and fragment manager would have nothing
                // to work with, so the handler stops here.
                if (getActivity() == null) return;
                System.out.println(response);
                progressLayout.setVisibility(View.GONE);
                Log.i("Provision Store", "response: "+response);
                String code=response.optString("code");
                String msg=response.optString("message");
                // Only a code of "1", compared ignoring case, counts as success; a missing code
                // reads as an empty string and takes the error branch.
                if (code.equalsIgnoreCase("1")){
                    // Both the badge and the stored cart count are reset, so the toolbar and the
                    // saved preference agree on an empty cart.
                    cartCountDrawable.setCount("0");
                    PreferenceHandler.clearPreferenceParticularData(getActivity(), Myconstants.cartCount);
                    // Both branches run the same steps, so the delivery type does not change what
                    // happens after a successful order.
                    if(deliveryType.equalsIgnoreCase("S")) {
                            Toasty.success(getActivity(), msg, Toast.LENGTH_SHORT, true).show();
                            HomeFragment homeFragment = new HomeFragment();
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame, homeFragment);
                            // Adding to the back stack lets the back button return here, and
                            // commitAllowingStateLoss lets the replace go through even after the
                            // activity has saved its state.
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commitAllowingStateLoss();
                    }
                    else{
                        Toasty.success(getActivity(), msg, Toast.LENGTH_SHORT, true).show();
                        HomeFragment homeFragment=new HomeFragment();
                        FragmentManager fragmentManager=getFragmentManager();
                        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame,homeFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
                else {
                    Toasty.error(getActivity(), msg, Toast.LENGTH_SHORT, true).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                progressLayout.setVisibility(View.GONE);
                Toasty.error(getActivity(), "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
            }
        });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);

    }
    /**
     * Asks the server for the cart contents and totals for this user, delivery type and address;
     * the response fills the product list, the four total views and the address line.
     */
    public void jsonCallForBookingSummary(){
        progressLayout.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserId", userId);
            jsonObject.put("BookingType",deliveryType);
            jsonObject.put("Address1", address1);
            jsonObject.put("Address2", address2);
            jsonObject.put("City", city);
            jsonObject.put("Pincode", pincode);
            jsonObject.put("ProviderId", providerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: "+ UrlConstants.getUrlForGetCartInfo()+jsonObject);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetCartInfo(), jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) return;
                System.out.println(response);
                progressLayout.setVisibility(View.GONE);
                Log.i("Provision Store", "response: "+response);
                // optString gives an empty string for any missing key, so a missing total is shown
                // as just "₹".
                String subTotal=response.optString("Offersubtotal");
                String grandTotal=response.optString("Offergrandtotal");
                String taxAmount=response.optString("TotalTaxAmount");
                String totalDeliveryCharge=response.optString("TotalDeliverycharge");
                JSONObject shippingInfoObject = response.optJSONObject("shippinginfo");
                // Falling back to an empty object here and an empty array below lets the handler
                // finish when the server omits shippinginfo or productlist: the address parts
                // become empty strings and the list becomes empty.
                if (shippingInfoObject == null) shippingInfoObject = new JSONObject();
                // These locals shadow the fields of the same names, so the response's address is
                // only displayed and is never copied into the fields that jsonCallForPlaceOrder
                // sends.
                String address1 = shippingInfoObject.optString("Address1");
                String address2 = shippingInfoObject.optString("Address2");
                String city = shippingInfoObject.optString("City");
                String pincode = shippingInfoObject.optString("Pincode");
                String bookingType = shippingInfoObject.optString("BookingType");
                summaryItems.clear();
                JSONArray productListArray = response.optJSONArray("productlist");
                if (productListArray == null) productListArray = new JSONArray();
                for (int i = 0; i < productListArray.length(); i++) {
                    JSONObject object = productListArray.optJSONObject(i);
                    String productName = object.optString("ProductName");
                    String tax = object.optString("TaxAmount");
                    String quantity = object.optString("Quantity");
                    String price = object.optString("TotalPrice");
                    currentSummaryItem = new PojoForSummaryList(productName, tax, quantity, price);
                    summaryItems.add(currentSummaryItem);
                }
                // The address line follows the server's BookingType, not the local deliveryType;
                // any value other than "H", including an empty one, shows the executive message
                // instead.
                if(bookingType.equalsIgnoreCase("H")) {
                    // Parts are joined with commas. For example, "A1", "A2", "C", "P" gives
                    // "A1,A2,C,P".
                    addressView.setText(address1 + "," + address2 + "," + city + "," + pincode);
                }
                else {
                    addressView.setText("Our executive will touch with you shortly. Thank you");
                }
                subTotalView.setText("₹"+subTotal);
                grandTotalView.setText("₹"+grandTotal);
                taxAmountView.setText("₹"+taxAmount);
                deliveryChargeView.setText("₹"+totalDeliveryCharge);
                // A new adapter is built on every response from the refilled summaryItems list.
                summaryAdapter = new AdapterForSummaryList(getActivity(), summaryItems);
                summaryRecyclerView.setAdapter(summaryAdapter);
                summaryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the overlay is hidden; the totals, address and list keep what
                // they showed before.
                progressLayout.setVisibility(View.GONE);
            }
        });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);

    }

    @Override
    public void onResume() {
        super.onResume();

    }
    /**
     * Sends the typed promo code with the user and provider ids. Code "1" updates the totals and
     * shows the discount row; any other code hides that row and shows the server message in a
     * dialog.
     */
    public void jsonCallForApplyPromocode(){
        progressLayout.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserId", userId);
            jsonObject.put("ProviderId", providerId);
            jsonObject.put("promocode", promoCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: "+ UrlConstants.getUrlForApplyPromoCode()+jsonObject);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForApplyPromoCode(), jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) return;
                System.out.println(response);
                progressLayout.setVisibility(View.GONE);
                Log.i("Provision Store", "response: "+response);
                String code=response.optString("code");
                String msg=response.optString("message");
                if(code.equalsIgnoreCase("1")){
                    Toasty.success(getActivity(), msg, Toast.LENGTH_SHORT, true).show();
                    String subTotal=response.optString("Offersubtotal");
                    String grandTotal=response.optString("Offergrandtotal");
                    String taxAmount=response.optString("TotalTaxAmount");
                    String totalDeliveryCharge=response.optString("TotalDeliverycharge");
                    String discountAmount=response.optString("DiscountAmount");
                    subTotalView.setText("₹"+subTotal);
                    grandTotalView.setText("₹"+grandTotal);
                    taxAmountView.setText("₹"+taxAmount);
                    deliveryChargeView.setText("₹"+totalDeliveryCharge);
                    discountLayout.setVisibility(View.VISIBLE);
                    // The discount gets a leading minus, so a DiscountAmount of "50" is displayed
                    // as "- ₹50".
                    discountAmountView.setText("- ₹"+discountAmount);
                }
                else {
                    // Hiding the row on failure removes a discount shown by an earlier successful
                    // code, while the totals keep the values from that earlier response.
                    discountLayout.setVisibility(View.GONE);
                    new AlertDialog.Builder(getActivity())
                            .setMessage(msg)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only hides the overlay; no message is shown, and the totals
                // and discount row are left as they were.
                progressLayout.setVisibility(View.GONE);
            }
        });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);

    }
}
