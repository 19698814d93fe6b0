/*
 * Shows a registration form, loads country and state lists from the server into two linked
 * spinners, checks the entered fields and posts them to a registration endpoint. onCreate binds
 * the views, stores the provider id, starts the list request and attaches the button and spinner
 * listeners. The list response fills countries and allStates; each country selection rebuilds
 * filteredStates for the state spinner. The spinner listeners write countryId and stateId, which
 * the button handler checks before jsonCallForRegister sends every field. A reply with code "1"
 * stores the returned user id and name and opens HomePageActivity.
 */
package net.talrolor.thagamapp.Login;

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

import net.talrolor.thagamapp.Adapter.AdapterForSpinnerStateList;
import net.talrolor.thagamapp.AdapterForSpinnerCountryList;
import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.Network.VolleySingleton;
import net.talrolor.thagamapp.PojoClass.PojoForCountryList;
import net.talrolor.thagamapp.PojoClass.PojoForStateList;
import net.talrolor.thagamapp.R;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity{

   EditText nameInput,emailInput,passwordInput,phoneInput,address1Input,address2Input,cityInput,pincodeInput;
    Button registerButton;
    Spinner countrySpinner,stateSpinner;
    /**
     * The text fields are copied from the inputs on each button press, while countryId and stateId
     * are written only by the spinner listeners and stay null until a selection happens.
     */
    String name,email,password,phone,address1,address2,city,pincode,countryId,stateId;
    RelativeLayout progressLayout;

    PojoForCountryList currentCountry;
    PojoForStateList currentState;
    AdapterForSpinnerCountryList countryAdapter;
    /**
     * allStates holds every state from the server, filteredStates holds only the selected
     * country's states behind a placeholder, and countries holds the placeholder plus every parsed
     * country; spinner positions index these lists directly.
     */
    ArrayList<PojoForStateList> allStates = new ArrayList<PojoForStateList>();
    ArrayList<PojoForStateList> filteredStates = new ArrayList<PojoForStateList>();
    ArrayList<PojoForCountryList> countries = new ArrayList<PojoForCountryList>();

    /**
     * Read once when the activity object is built; the same value is stored in preferences and
     * sent with the registration.
     */
    String providerId = UrlConstants.getProviderId();





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        nameInput = (EditText)findViewById(R.id.edittext_name);
        emailInput = (EditText)findViewById(R.id.edittext_emailId);
        passwordInput = (EditText)findViewById(R.id.edittext_password);
        phoneInput = (EditText)findViewById(R.id.editext_phoneNumber);
        address1Input = (EditText)findViewById(R.id.editext_address1);
        address2Input = (EditText)findViewById(R.id.edittext_address2);
        stateSpinner = (Spinner)findViewById(R.id.spinner_sate);
        cityInput = (EditText)findViewById(R.id.editext_city);
        pincodeInput = (EditText)findViewById(R.id.edittext_pincode);
        registerButton = (Button)findViewById(R.id.button_register);
        progressLayout = (RelativeLayout)findViewById(R.id.progressLayout);
        countrySpinner = (Spinner)findViewById(R.id.spinner_country);


        // Runs on every creation of the activity, so the stored provider id is rewritten each time
        // the screen opens.
        PreferenceHandler.storePreference(getApplicationContext(), Myconstants.providerId,providerId);



        // Volley delivers responses on the main thread, so the listeners attached below are
        // already in place when the response sets the country adapter.
        jsonCallForGetStateList();


        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // store the editext values in the string
                name = nameInput.getText().toString();
                email = emailInput.getText().toString();
                password = passwordInput.getText().toString();
                phone = phoneInput.getText().toString();
                address1 = address1Input.getText().toString();
                address2 = address2Input.getText().toString();
                city = cityInput.getText().toString();
                pincode = pincodeInput.getText().toString();



                //there is invalid user show the toast saying enter the infromation
                if(name.length()!=0) {
                    if(email.length()!=0) {

                        // check whether the valid email id or not
                        if(isValidEmail(email)) {
                            if(password.length()!=0) {
                                if (phone.length() != 0) {
                                    // "0" is the id given to the "Select Country" and "Select
                                    // State" placeholder entries, so choosing a placeholder counts
                                    // as no selection.
                                    if(countryId != null && !countryId.equalsIgnoreCase("0")) {
                                        if(stateId != null && !stateId.equalsIgnoreCase("0")) {
                                            if(pincode.length() != 0) {


                                                // means user entered all the details
                                                // so register the user and send them to the home page

                                                jsonCallForRegister();

                                            }else {
                                                Toasty.error(getApplicationContext(),"Please enter your pincode",Toast.LENGTH_SHORT,true).show();
                                            }
                                        }else {
                                            Toasty.error(getApplicationContext(),"Please select your state",Toast.LENGTH_SHORT,true).show();
                                        }
                                    }else {
                                        Toasty.error(getApplicationContext(),"Please select your country",Toast.LENGTH_SHORT,true).show();
                                    }
                                }else {
                                    Toasty.error(getApplicationContext(),"Please enter your phone number",Toast.LENGTH_SHORT,true).show();
                                }
                            }else {
                                Toasty.error(getApplicationContext(),"Please enter your password",Toast.LENGTH_SHORT,true).show();
                            }
                        }else {
                            Toasty.error(getApplicationContext(), "Please enter the valid email id", Toast.LENGTH_SHORT, true).show();
                        }
                    }else {
                        Toasty.error(getApplicationContext(),"Please enter your email id", Toast.LENGTH_SHORT,true).show();
                    }
                }else {
                    Toasty.error(getApplicationContext(), "Please enter your name", Toast.LENGTH_SHORT, true).show();
                }
            }
        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The country adapter is built from this same list, so the spinner position maps
                // straight to an entry; position 0 is the placeholder.
                countryId = countries.get(position).getCountryId();

                // For a real country the state list is rebuilt from scratch with a "Select State"
                // placeholder first, so the state spinner always opens on a non-choice.
                if(!countryId.equalsIgnoreCase("0")) {
                    filteredStates.clear();
                    currentState = new PojoForStateList("0", "Select State","0");
                    filteredStates.add(currentState);



                    // Keeps only states whose country id matches, ignoring case; if allStates
                    // holds three states for country "2" and selecting "2", filteredStates ends
                    // with four entries and the log shows 4.
                    for (int i = 0; i < allStates.size(); i++) {
                        if (countryId.equalsIgnoreCase(allStates.get(i).getCountryId())) {
                            filteredStates.add(allStates.get(i));
                        }
                    }
                    Log.i("Provision Store", "arrayListFilteredState size: " + filteredStates.size());

                    // A new adapter is built over the same filteredStates list on each country
                    // change, so the state spinner always shows the current filter.
                    AdapterForSpinnerStateList stateAdapter = new AdapterForSpinnerStateList(getApplicationContext(), filteredStates);
                    stateSpinner.setAdapter(stateAdapter);

                    // The state listener is attached again after every country change; it reads
                    // filteredStates by position, which matches the adapter just set.
                    stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            stateId = filteredStates.get(i).getStateId();
                            Log.i("Provision Store", "state id: " + stateId);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }else {
                    Log.i("Provision Store", "country id else: " + countryId);
                    // Choosing the country placeholder empties the state list and gives the state
                    // spinner an adapter with no entries.
                    filteredStates.clear();

                    AdapterForSpinnerStateList stateAdapter = new AdapterForSpinnerStateList(getApplicationContext(),filteredStates);
                    stateSpinner.setAdapter(stateAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }



    //method to return the true or false based on the valid email id
    private boolean isValidEmail(String email)
    {
        String ePattern = "^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }


    public void jsonCallForGetStateList() {

        progressLayout.setVisibility(View.VISIBLE);
        // Clearing the lists first keeps a repeated call from appending a second copy of every
        // country and state.
        allStates.clear();
        countries.clear();
        filteredStates.clear();
        StringRequest request = new StringRequest(Request.Method.GET, UrlConstants.getUrlForGetStateList(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The success path hides the overlay with INVISIBLE, while both error listeners
                // use GONE.
                progressLayout.setVisibility(View.INVISIBLE);






                Log.i("Provision Store", UrlConstants.getUrlForGetStateList() + response);
                // The country placeholder is added before parsing, so it is in the list even when
                // the JSON cannot be parsed.
                currentCountry = new PojoForCountryList("0","Select Country");
                countries.add(currentCountry);
                try {
                    JSONObject jsonObject = new JSONObject(response);



                    // The response is expected to be one object holding a "Countrieslist" array
                    // and a "Stateslist" array; fields are read with optString, so a missing key
                    // gives an empty string rather than an exception.
                    JSONArray countries_array = jsonObject.optJSONArray("Countrieslist");
                    for(int i=0;i<countries_array.length();i++){
                        JSONObject countriesObject = countries_array.optJSONObject(i);


                        String countryId = countriesObject.optString("CountryId");
                        String countryName = countriesObject.optString("CountryName");




                        // currentCountry is reused as a scratch holder; after the loop it refers
                        // to the last parsed country.
                        currentCountry = new PojoForCountryList(countryId, countryName);
                        countries.add(currentCountry);
                    }
                    Log.i("Provision Store", "arraylist country: " + countries.size());


                    JSONArray states_array = jsonObject.optJSONArray("Stateslist");
                    for(int i=0;i<states_array.length();i++){
                        JSONObject statesObject = states_array.optJSONObject(i);

                        String stateId = statesObject.optString("StateId");
                        String stateName = statesObject.optString("StateName");
                        String countryId = statesObject.optString("CountryId");



                        // Each state keeps its country id, which the country spinner listener
                        // compares against when filtering.
                        currentState = new PojoForStateList(stateId,stateName,countryId);
                        allStates.add(currentState);


                    }
                    Log.i("Provision Store", "arraylist state: " + allStates.size());

                    // The adapter is set only after both arrays are parsed; a JSONException skips
                    // this step and leaves the country spinner without an adapter, so no country
                    // can be selected.
                    countryAdapter = new AdapterForSpinnerCountryList(getApplicationContext(),countries);
                    countrySpinner.setAdapter(countryAdapter);





                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The request failed, so the lists stay as they were after the clear, and the
                // spinners get no new adapter.
                progressLayout.setVisibility(View.GONE);
                Toasty.error(getApplicationContext(), "Unable to reach the server", Toast.LENGTH_SHORT, true).show();
            }
        });
// Add the request to the RequestQueue.
        VolleySingleton.getInstance(this).addToRequestQueue(request);

    }


    public void jsonCallForRegister() {
        progressLayout.setVisibility(View.VISIBLE);
        // Every value is put as a string; a JSONException is only printed, and the request below
        // is still sent with whatever keys were added.
        JSONObject input = new JSONObject();
        try {
           input.put("Customername",name);
            input.put("Password",password);
            input.put("ContactNo",phone);
            input.put("EmailId",email);
            input.put("Address1",address1);
            input.put("Address2",address2);
            // The city is sent under the key "Address3".
            input.put("Address3",city);
            input.put("StateId",stateId);
            input.put("Pincode",pincode);
            input.put("CountryId",countryId);
            input.put("ProviderId",providerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("Provision Store","input: "+ UrlConstants.getUrlForGetRegistartion());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetRegistartion(), input, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                System.out.println(response);
                progressLayout.setVisibility(View.GONE);


                Log.i("Provision Store", "response: " + response);
                // optString returns an empty string for a missing key, so a reply without "code"
                // goes to the error branch and shows an empty message.
                String code = response.optString("code");
                String message = response.optString("message");

                // Only code "1" counts as success; any other code shows the server's message and
                // leaves the form on screen for another try.
                if (code.equalsIgnoreCase("1")) {
                    String userid = response.optString("userid");
                    String username = response.optString("username");




                    // The stored user id and name are written before the home page starts, so they
                    // are in preferences when it opens.
                    PreferenceHandler.storePreference(getApplicationContext(), Myconstants.userId, userid);
                    PreferenceHandler.storePreference(getApplicationContext(), Myconstants.userName, username);

                    Toasty.success(getApplicationContext(),message, Toast.LENGTH_SHORT, true).show();

                    Intent homePageIntent = new Intent(getApplicationContext(),HomePageActivity.class);
                    startActivity(homePageIntent);
                    // finish closes the registration screen so Back from the home page does not
                    // return to the filled form.
                    finish();



                }else {
                    Toasty.error(getApplicationContext(), message, Toast.LENGTH_SHORT, true).show();
                }






            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the progress overlay is hidden and a message is
                // shown.
                progressLayout.setVisibility(View.GONE);
                Toasty.error(getApplicationContext(), "Unable to reach the server", Toast.LENGTH_SHORT, true).show();

            }

        });
        // Uses the same shared queue as the state list request; the click handler starts no second
        // guard, so pressing the button again while a request runs queues another registration.
        VolleySingleton.getInstance(RegisterActivity.this).addToRequestQueue(request);

    }

}
