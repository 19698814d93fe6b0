/*
 * Takes the booking's ids and amount from the launching intent and shows the transaction number
 * and amount. On the pay button it calls PaymentGateway.pay and posts the result, with the ids, to
 * the payment-info url. Either server reply returns to HomePageActivity and closes this screen,
 * while a network failure only hides the progress overlay.
 */
package net.talrolor.aquapoint.Payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import es.dmoral.toasty.Toasty;

import net.talrolor.aquapoint.Constants.UrlConstants;
import net.talrolor.aquapoint.Login.HomePageActivity;
import net.talrolor.aquapoint.Network.VolleySingleton;
import net.talrolor.aquapoint.R;

import org.json.JSONException;
import org.json.JSONObject;

import paymentgateway.PaymentGateway;

/**
 * Pays a home-delivery order: shows its transaction number and amount, hands the payment to the
 * payment gateway, posts the outcome to the server and returns to the home page.
 */
public class PaymentActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate from intent extras; a missing extra leaves the field null.
     */
    String transactionId, amount, userId, providerId, bookingId;
    RelativeLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        Intent intent = getIntent();
        transactionId = intent.getStringExtra("transactionId");
        amount = intent.getStringExtra("amount");
        userId = intent.getStringExtra("userId");
        providerId = intent.getStringExtra("providerId");
        bookingId = intent.getStringExtra("bookingId");

        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        ((TextView) findViewById(R.id.textview_transactionId)).setText("Transaction No: " + transactionId);
        ((TextView) findViewById(R.id.textview_amount)).setText("Amount to pay: Rs." + amount);
        ((Button) findViewById(R.id.button_pay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gateway's return value is passed straight through as the PaymentStatus sent
                // to the server, with no check here.
                jsonCallForPaymentInfo(PaymentGateway.pay(transactionId, amount));
            }
        });
    }

    public void jsonCallForPaymentInfo(String paymentStatus) {
        // Shown before the request is built and hidden by both the success and the error listener.
        progressLayout.setVisibility(View.VISIBLE);
        JSONObject params = new JSONObject();
        try {
            // JSONObject.put removes the key when the value is null, so a missing extra drops that
            // field from the body instead of sending null.
            params.put("BookingId", bookingId);
            params.put("TransactionNo", transactionId);
            params.put("UserId", userId);
            params.put("ProviderId", providerId);
            params.put("PaymentStatus", paymentStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetPaymentInfo() + params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetPaymentInfo(), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressLayout.setVisibility(View.GONE);
                        Log.i("Provision Store", "response: " + response);
                        String message = response.optString("message");
                        // optString yields an empty string when "code" is absent, so only a code
                        // of "1" counts as success; any other value shows the server message as an
                        // error.
                        if (response.optString("code").equalsIgnoreCase("1")) {
                            Toasty.success(getApplicationContext(), message, Toast.LENGTH_SHORT, true).show();
                        } else {
                            Toasty.error(getApplicationContext(), message, Toast.LENGTH_SHORT, true).show();
                        }
                        Intent home = new Intent(getApplicationContext(), HomePageActivity.class);
                        // Both outcomes end here; FLAG_ACTIVITY_CLEAR_TOP clears the activities
                        // above an existing HomePageActivity in the task.
                        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(home);
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the screen stays open with the pay button live, so pressing pay again
                // calls PaymentGateway.pay again.
                progressLayout.setVisibility(View.GONE);
            }
        });
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }
}
