/*
 * Shows no layout of its own. It fetches the config file and hands the text to
 * UrlConstants.parseConfigJson; only after that succeeds does it pick the next screen and finish,
 * since every other endpoint is null until the parse.
 */
package net.talrolor.thagamapp.Login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import es.dmoral.toasty.Toasty;

import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.Network.VolleySingleton;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

import org.json.JSONException;

/**
 * Launcher: loads the config file that names the API urls, then opens the home page when a user
 * is already stored, or registration otherwise.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringRequest configRequest = new StringRequest(Request.Method.GET, UrlConstants.getUrlOfCofigFile(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    UrlConstants.parseConfigJson(response);
                } catch (JSONException e) {
                    // On a bad config, or on the failed request handled below, only a toast
                    // appears and this screen stays; nothing retries.
                    Toasty.error(getApplicationContext(), "Invalid configuration", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                // A stored user id of any value counts as registered; an id that was never stored
                // reads as null.
                boolean registered = PreferenceHandler.getPreferenceFromString(getApplicationContext(), Myconstants.userId) != null;
                startActivity(new Intent(getApplicationContext(), registered ? HomePageActivity.class : RegisterActivity.class));
                // finish removes the splash screen, so Back from the next screen does not return
                // here.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toasty.error(getApplicationContext(), "Unable to load the configuration", Toast.LENGTH_SHORT, true).show();
            }
        });
        // Volley delivers both callbacks on the main thread, so they can start activities and show
        // toasts directly.
        VolleySingleton.getInstance(this).addToRequestQueue(configRequest);
    }
}
