/*
 * Shows each promocode as a radio-button row with alternating backgrounds and keeps one choice in
 * selectedPosition. Tapping a row records its position and promocode id, redraws the list so only
 * that row stays checked, and posts an apply request. The request carries the user and provider
 * ids read from preferences when the adapter is built. The reply's subtotal, grand total and
 * delivery charge go into static views of ApplyPromocodeFragment, whose progress overlay shows
 * while the request runs, so that fragment's static fields must be set before any row is tapped.
 */
package net.talrolor.thagamapp.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import es.dmoral.toasty.Toasty;

import java.util.List;

import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.Fragments.ApplyPromocodeFragment;
import net.talrolor.thagamapp.Network.VolleySingleton;
import net.talrolor.thagamapp.PojoClass.PojoForPromocodeList;
import net.talrolor.thagamapp.R;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterForApplyPromocodeList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private List<PojoForPromocodeList> promocodes;
    private Context context;
    /**
     * Starts at RecyclerView.NO_POSITION, which no row index matches, so no radio button is
     * checked until the first tap.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Written by the click handler just before the request is built; the request reads this field
     * instead of taking the id as an argument.
     */
    String selectedPromocodeId;
    String userId,providerId;

    public AdapterForApplyPromocodeList(Context context, List<PojoForPromocodeList> data) {
        inflater = LayoutInflater.from(context);
        promocodes = data;
        this.context = context;
        // Both ids are read once here, so a preference change after construction is not seen until
        // a new adapter is made.
        userId=PreferenceHandler.getPreferenceFromString(context, Myconstants.userId);
        providerId=PreferenceHandler.getPreferenceFromString(context, Myconstants.providerId);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.promocode_list_item, parent, false);
        return new AdapterForApplyPromocodeList.MyHolder(view);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        AdapterForApplyPromocodeList.MyHolder myHolder = (AdapterForApplyPromocodeList.MyHolder) holder;

        // The label is the name and description joined by one space, e.g. "SAVE10 Flat discount".
        myHolder.radioButton.setText(promocodes.get(position).getPromocodeName()+" "+promocodes.get(position).getDescription());

        myHolder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the position and then notifying the whole set rebinds every visible row,
                // which unchecks the previously chosen row at the setChecked call below.
                selectedPosition = position;
                notifyDataSetChanged();
                // Must come before the call on the next line, because jsonCallForApplyPromocode
                // reads selectedPromocodeId from the field.
                selectedPromocodeId=promocodes.get(position).getPromocodeId();
                jsonCallForApplyPromocode();

            }
        });
        // Runs on every bind, so a recycled holder drops the checked state of the row it showed
        // before; with selectedPosition 3, only row 3 is checked.
        myHolder.radioButton.setChecked(selectedPosition==position);

        // Even positions get white and odd positions gray, e.g. rows 0, 2 and 4 are white and rows
        // 1 and 3 are gray.
        if (position % 2 == 0) {
            myHolder.layoutMain.setBackgroundColor(Color.parseColor("#ffffff"));
        }else{
            myHolder.layoutMain.setBackgroundColor(Color.parseColor("#E2E2E2"));
        }
    }

    @Override
    public int getItemCount() {
        return promocodes.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        RelativeLayout layoutMain;

        public MyHolder(View itemView) {
            super(itemView);

            radioButton = (RadioButton) itemView.findViewById(R.id.radioButton);
            layoutMain = (RelativeLayout) itemView.findViewById(R.id.layout_main);

        }
    }


    /**
     * Json function for applying the selected promocode
     */

    public void jsonCallForApplyPromocode() {

        // The overlay is hidden again in both the success and the error listener.
        ApplyPromocodeFragment.progressLayout.setVisibility(View.VISIBLE);
        JSONObject params = new JSONObject();

        try {
            params.put("UserId", userId);
            params.put("Promocodeid", selectedPromocodeId);
            // Sent as the string "true", not a JSON boolean.
            params.put("Checked", "true");
            params.put("ProviderId", providerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForApplyPromoCode()+ params);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForApplyPromoCode() , params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        ApplyPromocodeFragment.progressLayout.setVisibility(View.GONE);
                        Log.i("Provision Store", "response: " + response);

                        // optString yields an empty string for an absent key, so a reply without
                        // these fields shows just "   Rs." in each view.
                        String subtotal = response.optString("Offersubtotal");
                        String grandtotal = response.optString("Offergrandtotal");
                        String deliveryCharge = response.optString("TotalDeliverycharge");

                        ApplyPromocodeFragment.textview_subTotal.setText("   Rs."+subtotal);
                        ApplyPromocodeFragment.textview_grandTotal.setText("   Rs."+grandtotal);
                        ApplyPromocodeFragment.textview_totalDeliveryCharge.setText("   Rs."+deliveryCharge);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the overlay is hidden and a message is shown; the totals keep
                        // their previous text.
                        ApplyPromocodeFragment.progressLayout.setVisibility(View.GONE);
                        Toasty.error(context, "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
                    }
                });

        // Queuing returns at once; the totals change only when the response listener runs.
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjRequest);

    }
}
