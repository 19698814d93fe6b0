/*
 * Collects a new customer's registration details, checks them on the device and posts them to the
 * server, then stores the returned user id and name and opens the home page. On creation it saves
 * a fixed provider id to preferences and fetches countries and states in a single request. The
 * country list fills the country spinner, and picking a country rebuilds the state spinner from
 * the cached states whose country id matches. The chosen ids are kept in fields that the register
 * button's checks read, so a state can only be picked after a country. Volley listeners handle the
 * network results: they hide the progress overlay and report failures with toasts.
 */
package net.talrolor.aquapoint.Login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talrolor.aquapoint.Adapter.AdapterForSpinnerStateList;
import net.talrolor.aquapoint.AdapterForSpinnerCountryList;
import net.talrolor.aquapoint.Constants.Myconstants;
import net.talrolor.aquapoint.Constants.UrlConstants;
import net.talrolor.aquapoint.Network.VolleySingleton;
import net.talrolor.aquapoint.PojoClass.PojoForCountryList;
import net.talrolor.aquapoint.PojoClass.PojoForStateList;
import net.talrolor.aquapoint.R;
import net.talrolor.aquapoint.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    // json
    String name;
    String email;
    String password;
    String phone;
    String address1;
    String address2;
    String city;
    /**
     * Only the state spinner's listener sets this, and it stays null until that listener first
     * fires; "0" marks the "Select State" placeholder, and the register checks reject both.
     */
    String stateId;
    String pincode;
    /**
     * Only the country spinner's listener sets this; "0" marks the "Select Country" placeholder,
     * and null means no selection has been reported yet.
     */
    String countryId;
    /**
     * This value is fixed: it is written to preferences on creation and sent as ProviderId in the
     * registration body.
     */
    String providerId = "5";
    // end

    //widgets
    EditText nameEditText;
    EditText emailEditText;
    EditText passwordEditText;
    EditText phoneEditText;
    EditText address1EditText;
    EditText address2EditText;
    EditText cityEditText;
    EditText pincodeEditText;
    RelativeLayout progressLayout;

    Button registerButton;

    Spinner stateSpinner;
    Spinner countrySpinner;


    // pojo
    PojoForStateList tempState;
    /**
     * Holds every state the server returned, for all countries; the state spinner never shows it
     * directly, only the filtered subset below.
     */
    ArrayList<PojoForStateList> arrayListState = new ArrayList<>();

    /**
     * Holds the states of the selected country, with a placeholder at index 0, so a spinner
     * position indexes straight into this list.
     */
    ArrayList<PojoForStateList> arrayListFilteredState = new ArrayList<>();

    /**
     * Starts with the "0" placeholder, followed by the server's countries in response order, so a
     * spinner position is also an index into this list.
     */
    ArrayList<PojoForCountryList> arrayListCountry = new ArrayList<>();
    PojoForCountryList tempCountry;
    //end

    AdapterForSpinnerCountryList adapterForSpinnerCountryList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        nameEditText = findViewById(R.id.edittext_name);
        emailEditText = findViewById(R.id.edittext_emailId);
        passwordEditText = findViewById(R.id.edittext_password);
        phoneEditText = findViewById(R.id.editext_phoneNumber);
        address1EditText = findViewById(R.id.editext_address1);
        address2EditText = findViewById(R.id.edittext_address2);
        stateSpinner = findViewById(R.id.spinner_sate);
        cityEditText = findViewById(R.id.editext_city);
        pincodeEditText = findViewById(R.id.edittext_pincode);
        registerButton = findViewById(R.id.button_register);

        progressLayout = findViewById(R.id.progressLayout);

        countrySpinner = findViewById(R.id.spinner_country);


        // The provider id is stored before any request is made, so later screens can read it even
        // if registration never succeeds.
        PreferenceHandler.storePreference(getApplicationContext(), Myconstants.providerId, providerId);


        // The request runs asynchronously and Volley delivers its result on the main thread, so
        // the listeners attached below are already in place when the country spinner gets its
        // adapter.
        jsonCallForGetStateList();

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = nameEditText.getText().toString();
                email = emailEditText.getText().toString();
                password = passwordEditText.getText().toString();
                phone = phoneEditText.getText().toString();
                address1 = address1EditText.getText().toString();
                address2 = address2EditText.getText().toString();
                city = cityEditText.getText().toString();
                pincode = pincodeEditText.getText().toString();


                // The checks run in a fixed order, and the first one that fails shows its toast
                // and stops; for example, a name with the email "a@b" stops at the valid-email
                // check. Address1, address2 and city are never checked and may be sent empty.
                if (name.length() != 0) {
                    if (email.length() != 0) {
                        if (isValidEmail(email)) {
                            if (password.length() != 0) {
                                if (phone.length() != 0) {
                                    // countryId and stateId come from the spinners, not the text
                                    // fields, so they are checked for null and for the placeholder
                                    // id "0".
                                    if (countryId != null && !countryId.equalsIgnoreCase("0")) {
                                        if (stateId != null && !stateId.equalsIgnoreCase("0")) {
                                            if (pincode.length() != 0) {
                                                jsonCallForRegister();
                                            } else {
                                                Toasty.error(getApplicationContext(), "Please enter your pincode", Toast.LENGTH_SHORT, true).show();
                                            }
                                        } else {
                                            Toasty.error(getApplicationContext(), "Please select your state", Toast.LENGTH_SHORT, true).show();
                                        }
                                    } else {
                                        Toasty.error(getApplicationContext(), "Please select your country", Toast.LENGTH_SHORT, true).show();
                                    }

                                } else {
                                    Toasty.error(getApplicationContext(), "Please enter your phone number", Toast.LENGTH_SHORT, true).show();
                                }

                            } else {
                                Toasty.error(getApplicationContext(), "Please enter your password", Toast.LENGTH_SHORT, true).show();

                            }


                        } else {
                            Toasty.error(getApplicationContext(), "Please enter the valid email id", Toast.LENGTH_SHORT, true).show();
                        }
                    } else {
                        Toasty.error(getApplicationContext(), "Please enter your email id", Toast.LENGTH_SHORT, true).show();
                    }
                } else {
                    Toasty.error(getApplicationContext(), "Please enter your name", Toast.LENGTH_SHORT, true).show();
                }


            }
        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built from arrayListCountry, so the position maps directly to an
                // entry, with position 0 being the placeholder.
                countryId = arrayListCountry.get(position).getCountryId();

                if (!countryId.equalsIgnoreCase("0")) {
                    arrayListFilteredState.clear();
                    // A placeholder with id "0" at index 0 keeps the register state check failing
                    // until a real state is chosen.
                    tempState = new PojoForStateList("0", "Select State", "0");
                    arrayListFilteredState.add(tempState);

                    // Each state whose country id matches is copied across. For example, if
                    // countryId is "3" and the states carry country ids 3, 5 and 3, the filtered
                    // list holds the placeholder plus two states.
                    for (int i = 0; i < arrayListState.size(); i++) {
                        if (countryId.equalsIgnoreCase(arrayListState.get(i).getCountryId())) {
                            arrayListFilteredState.add(arrayListState.get(i));
                        }
                    }

                    Log.i("Provision Store", "arrayListFilteredState size: " + arrayListFilteredState.size());

                    // A new adapter is built on every country change, because the filtered list
                    // was cleared and refilled in place.
                    AdapterForSpinnerStateList adapterForSpinnerStateList = new AdapterForSpinnerStateList(getApplicationContext(), arrayListFilteredState);
                    stateSpinner.setAdapter(adapterForSpinnerStateList);

                    // Each country selection attaches a new listener, which replaces the previous
                    // one; its position indexes arrayListFilteredState, the list the adapter
                    // shows.
                    stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            stateId = arrayListFilteredState.get(position).getStateId();
                            Log.i("Provision Store", "state id: " + stateId);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } else {
                    // When the placeholder country is chosen, the state list is emptied and the
                    // spinner gets an empty adapter, so no state can be picked.
                    Log.i("Provision Store", "country id else: " + countryId);
                    arrayListFilteredState.clear();
                    AdapterForSpinnerStateList adapterForSpinnerStateList = new AdapterForSpinnerStateList(getApplicationContext(), arrayListFilteredState);
                    stateSpinner.setAdapter(adapterForSpinnerStateList);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    private boolean isValidEmail(String email) {
        String emailPattern = "^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*" + "(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(email);
        // matches() needs the whole string to fit the pattern, so leading or trailing spaces make
        // the address invalid.
        return matcher.matches();
    }


    // json calls
    public void jsonCallForGetStateList() {
        // The three lists are cleared before the request, so calling this again replaces their
        // contents instead of adding duplicates.
        progressLayout.setVisibility(View.VISIBLE);
        arrayListState.clear();
        arrayListCountry.clear();
        arrayListFilteredState.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, UrlConstants.getUrlForGetStateList(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseStateListResponse(response);
            }

            private void parseStateListResponse(String response) {
                progressLayout.setVisibility(View.INVISIBLE);
                Log.i("Provision Store", UrlConstants.getUrlForGetStateList() + response);
                // The placeholder is added before any parsing, so it always sits at position 0 and
                // its id "0" fails the register check.
                tempCountry = new PojoForCountryList("0", "Select Country");
                arrayListCountry.add(tempCountry);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optJSONArray returns null when the key is missing or is not an array.
                    JSONArray jsonArrayCountryList = jsonObject.optJSONArray("Countrieslist");

                    for (int i = 0; i < jsonArrayCountryList.length(); i++) {
                        JSONObject jsonObjectCountryList = jsonArrayCountryList.optJSONObject(i);

                        // optString returns an empty string for a missing key, so incomplete
                        // entries are still added, with empty ids or names.
                        String countryId = jsonObjectCountryList.optString("CountryId");
                        String countryName = jsonObjectCountryList.optString("CountryName");

                        tempCountry = new PojoForCountryList(countryId, countryName);
                        arrayListCountry.add(tempCountry);
                    }

                    Log.i("Provision Store", "arraylist country: " + arrayListCountry.size());


                    // States are cached only here; the state spinner is filled later from this
                    // list whenever a country is selected.
                    JSONArray jsonArrayStateList = jsonObject.optJSONArray("Stateslist");
                    for (int i = 0; i < jsonArrayStateList.length(); i++) {
                        JSONObject jsonObjectStateList = jsonArrayStateList.optJSONObject(i);

                        String stateId = jsonObjectStateList.optString("StateId");
                        String stateName = jsonObjectStateList.optString("StateName");
                        String stateCountryId = jsonObjectStateList.optString("CountryId");

                        tempState = new PojoForStateList(stateId, stateName, stateCountryId);
                        arrayListState.add(tempState);

                    }
                    Log.i("Provision Store", "arraylist state: " + arrayListState.size());


                    // The country adapter is set only after both lists have been parsed, so any
                    // country selection can already filter against the full state list.
                    adapterForSpinnerCountryList = new AdapterForSpinnerCountryList(getApplicationContext(), arrayListCountry);
                    countrySpinner.setAdapter(adapterForSpinnerCountryList);


                } catch (JSONException e) {
                    // On a parse error the exception is only printed: the lists keep whatever was
                    // parsed before it, and the country spinner may have no adapter.
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed fetch leaves the country spinner empty, so a country cannot be chosen
                // and registration cannot pass its checks.
                progressLayout.setVisibility(View.GONE);
                Toasty.error(getApplicationContext(), "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
            }
        });
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    public void jsonCallForRegister() {
        progressLayout.setVisibility(View.VISIBLE);

        // The keys follow the server's field names: the city goes out as Address3, and stateId and
        // countryId are the ids picked in the spinners.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Customername", name);
            jsonObject.put("Password", password);
            jsonObject.put("ContactNo", phone);
            jsonObject.put("EmailId", email);
            jsonObject.put("Address1", address1);
            jsonObject.put("Address2", address2);
            jsonObject.put("Address3", city);
            jsonObject.put("StateId", stateId);
            jsonObject.put("Pincode", pincode);
            jsonObject.put("CountryId", countryId);
            jsonObject.put("ProviderId", providerId);
        } catch (JSONException e) {
            // A failed put is only printed, and the request is still sent with the fields that
            // were added.
            e.printStackTrace();
        }

        // the request body holds the password, so only the url is logged
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetRegistartion());
        // JsonObjectRequest sends the object as the JSON body of a POST and parses the reply into
        // a JSONObject before calling the listener.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetRegistartion(), jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseRegisterResponse(response);
            }

            private void parseRegisterResponse(JSONObject response) {
                System.out.println(response);
                progressLayout.setVisibility(View.GONE);
                Log.i("Provision Store", "response: " + response);
                String code = response.optString("code");
                String message = response.optString("message");

                // Only the code "1" counts as success. Any other value, including an empty string
                // when the key is missing, shows the server's message as an error.
                if (code.equalsIgnoreCase("1")) {
                    String userId = response.optString("userid");
                    String userName = response.optString("username");


                    // The id and name returned by the server are saved to preferences before the
                    // home page opens, where other screens can read them.
                    PreferenceHandler.storePreference(getApplicationContext(), Myconstants.userId, userId);
                    PreferenceHandler.storePreference(getApplicationContext(), Myconstants.userName, userName);


                    Toasty.success(getApplicationContext(), message, Toast.LENGTH_SHORT, true).show();

                    Intent intentHome = new Intent(getApplicationContext(), HomePageActivity.class);
                    startActivity(intentHome);
                    // finish() removes the registration screen, so pressing back from the home
                    // page does not return to it.
                    finish();

                } else {
                    Toasty.error(getApplicationContext(), message, Toast.LENGTH_SHORT, true).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors hide the overlay and keep the entered fields, so the
                // user can press register again.
                progressLayout.setVisibility(View.GONE);
                Toasty.error(getApplicationContext(), "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
            }
        });
        // Both requests go through the app-wide Volley queue, and the activity is only used to get
        // that singleton.
        VolleySingleton.getInstance(this).addToRequestQueue(jsonRequest);

    }

}
