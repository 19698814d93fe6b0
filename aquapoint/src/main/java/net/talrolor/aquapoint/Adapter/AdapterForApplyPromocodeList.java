/*
 * Shows promo codes as single-choice radio rows in a RecyclerView and applies the tapped one on
 * the server. A tap stores the row position, rebinds every row so only that row stays checked, and
 * then POSTs the chosen promo code id to the apply-promocode URL through the shared Volley queue.
 * The user and provider ids are read from preferences once, in the constructor. The reply's totals
 * go straight into static text views of ApplyPromocodeFragment, and its progress layout is shown
 * before the request and hidden in both callbacks. Those static fragment fields must therefore be
 * set before any row is tapped.
 */
package net.talrolor.aquapoint.Adapter;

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

import net.talrolor.aquapoint.Constants.Myconstants;
import net.talrolor.aquapoint.Constants.UrlConstants;
import net.talrolor.aquapoint.Fragments.ApplyPromocodeFragment;
import net.talrolor.aquapoint.Network.VolleySingleton;
import net.talrolor.aquapoint.PojoClass.PojoForPromocodeList;
import net.talrolor.aquapoint.R;
import net.talrolor.aquapoint.Utils.PreferenceHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterForApplyPromocodeList  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PojoForPromocodeList> promocodes ;

    private LayoutInflater inflater;
    private Context context;
    /**
     * NO_POSITION means no row is selected. Only one row is checked at a time because every bind compares
     * its position to this value.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Holds the id of the last tapped promo code; the click handler sets it just before the
     * request, which reads it from here.
     */
    String promocodeId;
    String userId,providerId;
    public AdapterForApplyPromocodeList(Context context, List<PojoForPromocodeList> data)
    {
        inflater = LayoutInflater.from(context);
        this.promocodes = data;
        this.context=context;

        // Read once here, so later changes to these preferences do not reach requests sent by this
        // adapter.
        userId= PreferenceHandler.getPreferenceFromString(context, Myconstants.userId);
        providerId= PreferenceHandler.getPreferenceFromString(context, Myconstants.providerId);
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.promocode_list_item, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        MyHolder myHolder= (MyHolder) holder;

        // The row label is the name, a single space, then the description.
        myHolder.radioButton.setText(promocodes.get(position).getPromocodeName()
                +" "+promocodes.get(position).getDescription());

        myHolder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { // updating the selected position reflects the change in my radio button layout.
                // Uses the position this row was bound with, so the chosen index is only as
                // current as the last bind.
                selectedPosition =  position;
                // by using notifyDataSetChanged() method the layout will change therefore the radio button will display checked.
                notifyDataSetChanged();
                // Must be assigned before the call below, because jsonCallForApplyPromocode builds
                // its body from this field, not from a parameter.
                promocodeId=promocodes.get(position).getPromocodeId();
                jsonCallForApplyPromocode();
            }
        });





        // Assign checked or unchecked to my radio button
        myHolder.radioButton.setChecked(selectedPosition == position);


        // Alternates row colours by position: 4 % 2 is 0, so the row is white; 3 % 2 is 1, so the
        // row is grey.
        if(position%2==0)
        {
            myHolder.mainLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        else{
            myHolder.mainLayout.setBackgroundColor(Color.parseColor("#E2E2E2"));
        }


    }

    @Override
    public int getItemCount() {
        return promocodes.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder{

        RadioButton radioButton;
        RelativeLayout mainLayout;

        public MyHolder(View itemView) {
            super(itemView);

            radioButton=(RadioButton)itemView.findViewById(R.id.radioButton);
            mainLayout=(RelativeLayout) itemView.findViewById(R.id.layout_main);

        }
    }

    /**
     * Each tap sends one request; replies are applied in the order they arrive, whichever promo
     * code they belong to.
     */
    public void jsonCallForApplyPromocode() {
        ApplyPromocodeFragment.progressLayout.setVisibility(View.VISIBLE);

        JSONObject input = new JSONObject();
        try {
            input.put("UserId", userId);
            input.put("Promocodeid", promocodeId);
            // "Checked" is sent as the string "true", not as a JSON boolean.
            input.put("Checked", "true");
            input.put("ProviderId", providerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("Provision Store", "input: " + UrlConstants.getUrlForApplyPromoCode() + input);

        //  Using the POST API
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                UrlConstants.getUrlForApplyPromoCode(), input, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                showPromocodeTotals(response);
            }

            public void showPromocodeTotals(JSONObject response) {

                System.out.println(response);

                ApplyPromocodeFragment.progressLayout.setVisibility(View.GONE);

                Log.i("Provision Store", "response: " + response);

                // optString gives an empty string for a missing key, so a reply without totals
                // leaves labels that read just "   Rs.".
                String subTotal = response.optString("Offersubtotal");
                String grandTotal = response.optString("Offergrandtotal");
                String totalDeliveryCharge = response.optString("TotalDeliverycharge");

                ApplyPromocodeFragment.textview_subTotal.setText("   Rs."+subTotal);
                ApplyPromocodeFragment.textview_grandTotal.setText(  "   Rs."+grandTotal);
                ApplyPromocodeFragment.textview_totalDeliveryCharge.setText("   Rs."+totalDeliveryCharge);

            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On error the progress layout is hidden and a message is shown; the totals shown
                // before stay unchanged.
                ApplyPromocodeFragment.progressLayout.setVisibility(View.GONE);
                Toasty.error(context, "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
            }
        });

        // Adding request to request queue
        VolleySingleton.getInstance(context).addToRequestQueue(jsObjRequest);

    }


}
