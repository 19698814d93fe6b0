/*
 * Collects a delivery address and a delivery date and time, pre-fills the address from the server,
 * validates the entries and hands them to a BookingSummaryFragment. onCreateView binds the views,
 * reads the user and provider ids from preferences, records today's date and time as fallbacks,
 * and starts the prefill POST, whose response writes into the text fields. The date view opens a
 * picker that starts at today and clears any chosen time, because the time picker's bounds depend
 * on the date: from now for today, 9:00 to 18:30 otherwise. Submit checks the fields in a fixed
 * order, toasts the first failure, and otherwise replaces this fragment on the back stack.
 */
package net.talrolor.aquapoint.Fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import es.dmoral.toasty.Toasty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import net.talrolor.aquapoint.Constants.Myconstants;
import net.talrolor.aquapoint.Constants.UrlConstants;
import net.talrolor.aquapoint.Network.VolleySingleton;
import net.talrolor.aquapoint.R;
import net.talrolor.aquapoint.Utils.PreferenceHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryAddressFragment extends Fragment {
    EditText nameInput, emailInput, phoneInput, address1Input, address2Input, countryInput,stateInput, cityInput, pincodeInput;
    TextView deliveryDateView, deliveryTimeView;
    Button submitButton;
    RelativeLayout progressLayout;
    /**
     * The strings are filled from the views on each submit tap, and deliveryType comes from the
     * arguments. currentDate and currentTime are set once, when the view is created, in the same
     * text formats that the pickers write.
     */
    String name, emailId, phoneNo, deliveryDate, deliveryTime, address1, address2, country,state, city, pincode,deliveryType,currentDate,currentTime;
    /**
     * Lower bound handed to the date picker and recomputed on every tap of the date view; it keeps
     * its previous value (0 at first) if parsing today's date fails.
     */
    long minDateMillis = 0;
    /**
     * Seeds for the picker dialogs, refreshed from the clock on each tap; the listener callbacks
     * receive their own parameters with these names, which shadow the fields.
     */
    private int year, month, dayOfMonth,hourOfDay,minute;
    /**
     * Read from preferences during setup and sent as the body of the prefill request, so whatever
     * the preferences hold at that moment is what the server sees.
     */
    String userId,providerId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_delivery_address, container, false);
        // With no arguments, deliveryType stays null and is passed on as null at submit.
        Bundle data = this.getArguments();
        if (data != null) {
            Log.i("Provision Store", "bundle: " + data);
            deliveryType = data.getString("deliveryType");
            Log.i("Provision Store", "delivery type: " + deliveryType);
        }
        nameInput = (EditText) rootView.findViewById(R.id.edittext_name);
        emailInput = (EditText) rootView.findViewById(R.id.edittext_emailId);
        phoneInput = (EditText) rootView.findViewById(R.id.editext_phoneNumber);
        deliveryDateView = (TextView) rootView.findViewById(R.id.editext_deliveryDate);
        address1Input = (EditText) rootView.findViewById(R.id.editext_address1);
        address2Input = (EditText) rootView.findViewById(R.id.edittext_address2);
        countryInput = (EditText) rootView.findViewById(R.id.edittext_country);
        stateInput = (EditText)rootView.findViewById(R.id.edittext_state) ;
        cityInput = (EditText) rootView.findViewById(R.id.editext_city);
        pincodeInput = (EditText) rootView.findViewById(R.id.edittext_pincode);
        submitButton = (Button) rootView.findViewById(R.id.button_submit);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        deliveryTimeView=(TextView)rootView.findViewById(R.id.textview_deliveryTime);
        // These reads must run before jsonCallForGetDeliverAddress below, since that method puts
        // both ids into its request body.
        userId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.userId);
        providerId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.providerId);
        Calendar calendar = Calendar.getInstance();
        System.out.println("Current time => " + calendar.getTime());
        // dd-MMM-yyyy is the shared date text format: the date picker writes it, the date-view
        // listener parses currentDate with it, and the time-view listener compares the view's text
        // against today's date in it, so all of these must change together. MMM uses the default
        // locale's month abbreviations.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        SimpleDateFormat tf = new SimpleDateFormat("hh:mm aa");
        // Captured once per view creation; submit falls back to these when the date or time view
        // is still empty.
        currentDate= df.format(calendar.getTime());
        currentTime=tf.format(calendar.getTime());
        // The request runs asynchronously, and its response replaces the text in the name, email,
        // phone and address fields, including anything typed in the meantime.
        jsonCallForGetDeliverAddress();
        deliveryDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A previously chosen time may fall outside the bounds that apply to the new date,
                // so it is cleared and must be picked again, or it falls back to currentTime on
                // submit.
                deliveryTimeView.setText("");
                final Calendar c = Calendar.getInstance();

                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                // The dialog opens on today's date; the listener below rebuilds the chosen date in
                // the view's text format.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.DatePickerTheme,new DatePickerDialog.OnDateSetListener() {


                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1. For example, day 5 with
                        // monthOfYear 2 gives "5-3-<year>"; dd-MM-yyyy still parses the single
                        // digits, and df re-renders the result as "05-Mar-<year>" in an English
                        // locale.
                        String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                        try {

                            String dateAfterFormat=df.format(sdf1.parse(date));
                            deliveryDateView.setText(dateAfterFormat);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, year, month, dayOfMonth);

                try {
                    // currentDate carries no time of day, so parsing it yields the start of today
                    // and today itself stays selectable.
                    Date date = new SimpleDateFormat("dd-MMM-yyyy").parse(currentDate);
                    c.setTime(date);
                    c.add(Calendar.DATE, 1);
                    minDateMillis = date.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Dates before today are disabled in the picker.
                datePickerDialog.getDatePicker().setMinDate(minDateMillis);
                datePickerDialog.show();

            }
        });

        deliveryTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                // The current hour and minute seed the dialog and, for a same-day delivery, also
                // set its minimum.
                hourOfDay = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                // Today's date is formatted exactly like the date view so the two can be compared
                // as plain text. When no date has been picked, the view is empty and submit sends
                // today's date, so today's picker is used then too.
                String today = df.format(c.getTime());
                // Delivery today: earliest time is now; other days: business hours only
                if(today.equalsIgnoreCase(deliveryDateView.getText().toString()) || deliveryDateView.getText().length() == 0){
                    TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                            // Builds 24-hour text and converts it to 12-hour text with AM/PM. For
                            // example, hourOfDay 14 and minute 5 give "14:5", which becomes "02:05
                            // PM"; the other branch repeats the same conversion.
                            String time = hourOfDay + ":" + minute;
                            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                            SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
                            try {
                                String timeAfterFormat=df.format(sdf1.parse(time));
                                deliveryTimeView.setText(timeAfterFormat);

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    },hourOfDay, minute, false);
                    // Times earlier than the current minute cannot be chosen for a delivery today.
                    timePickerDialog.setMinTime(hourOfDay,minute,00);
                    timePickerDialog.show(getActivity().getFragmentManager(), "");
                }else {
                    // For a later date, the picker opens at the current time but is limited to
                    // business hours.
                    TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                            String time = hourOfDay + ":" + minute;
                            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                            SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
                            try {
                                String timeAfterFormat = df.format(sdf1.parse(time));
                                deliveryTimeView.setText(timeAfterFormat);

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, hourOfDay, minute, false);
                    timePickerDialog.show(getActivity().getFragmentManager(), "");
                    // The allowed window is 9:00 to 18:30, and these bounds are applied after
                    // show() has been called.
                    timePickerDialog.setMinTime(9, 0, 00);
                    timePickerDialog.setMaxTime(18, 30, 00);//HH:MM:SS
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values are read at tap time, so edits made after the prefill response are what
                // get submitted.
                name = nameInput.getText().toString();
                emailId = emailInput.getText().toString();
                phoneNo = phoneInput.getText().toString();
                deliveryDate = deliveryDateView.getText().toString();
                deliveryTime=deliveryTimeView.getText().toString();
                address1 = address1Input.getText().toString();
                address2 = address2Input.getText().toString();
                country = countryInput.getText().toString();
                state=stateInput.getText().toString();
                city = cityInput.getText().toString();
                pincode = pincodeInput.getText().toString();
                // An untouched date view means delivery today; an untouched time view means the
                // time captured when the view was created, not the time of the tap.
                if(deliveryDate.length()==0){
                    deliveryDate=currentDate;
                }
                if(deliveryTime.length()==0){
                    deliveryTime=currentTime;
                }
                Log.i("Provision Store","date and time: "+deliveryDate+" "+deliveryTime);
                // Checks run in this order: name, email present, email format, phone, address1,
                // address2, country, state, city, pincode; only the first failure is toasted. The
                // length checks do not trim, so a field holding only spaces passes.
                if (name.length() != 0) {
                    if (emailId.length() != 0) {
                        if(isValidEmail(emailId)) {
                            if (phoneNo.length() != 0) {
                                        if (address1.length() != 0) {
                                            if (address2.length() != 0) {
                                                if (country.length() != 0) {
                                                    if (state.length() != 0) {
                                                        if (city.length() != 0) {
                                                            if (pincode.length() != 0) {
                                                                // Every collected value, plus deliveryType, travels
                                                                // to the summary screen as a string argument under
                                                                // these keys.
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("deliveryType",deliveryType);
                                                                bundle.putString("name", name);
                                                                bundle.putString("emailId", emailId);
                                                                bundle.putString("phoneNo", phoneNo);
                                                                bundle.putString("deliveryDate", deliveryDate);
                                                                bundle.putString("deliveryTime", deliveryTime);
                                                                bundle.putString("address1", address1);
                                                                bundle.putString("address2", address2);
                                                                bundle.putString("city", city);
                                                                bundle.putString("state", state);
                                                                bundle.putString("country", country);
                                                                bundle.putString("pincode", pincode);
                                                                BookingSummaryFragment bookingSummaryFragment = new BookingSummaryFragment();
                                                                bookingSummaryFragment.setArguments(bundle);
                                                                FragmentTransaction fragmentTransaction = DeliveryAddressFragment.this.getFragmentManager().beginTransaction();
                                                                fragmentTransaction.replace(R.id.content_frame, bookingSummaryFragment);
                                                                // Adding to the back stack lets Back return to this
                                                                // form. commitAllowingStateLoss lets the commit go
                                                                // through even after the activity has saved its
                                                                // state, at the cost that the change can be lost if
                                                                // that state is later restored.
                                                                fragmentTransaction.addToBackStack(null);
                                                                fragmentTransaction.commitAllowingStateLoss();
                                                            } else {
                                                                Toasty.error(getActivity(), "Please enter your pincode", Toast.LENGTH_SHORT, true).show();
                                                            }
                                                        } else {
                                                            Toasty.error(getActivity(), "Please enter your city", Toast.LENGTH_SHORT, true).show();
                                                        }
                                                    } else {
                                                        Toasty.error(getActivity(), "Please enter your state", Toast.LENGTH_SHORT, true).show();
                                                    }
                                                } else {
                                                    Toasty.error(getActivity(), "Please enter your country", Toast.LENGTH_SHORT, true).show();
                                                }
                                            } else {
                                                Toasty.error(getActivity(), "Please enter the address2", Toast.LENGTH_SHORT, true).show();
                                            }
                                        } else {
                                            Toasty.error(getActivity(), "Please enter the address1", Toast.LENGTH_SHORT, true).show();
                                        }
                            } else {
                                Toasty.error(getActivity(), "Please enter your phone number", Toast.LENGTH_SHORT, true).show();
                            }
                        }else {
                            Toasty.error(getActivity(), "Please enter the valid email id", Toast.LENGTH_SHORT, true).show();
                        }
                    } else {
                        Toasty.error(getActivity(), "Please enter your email id", Toast.LENGTH_SHORT, true).show();
                    }
                } else {
                    Toasty.error(getActivity(), "Please enter your Name", Toast.LENGTH_SHORT, true).show();
                }

            }
        });
        return rootView;

    }

    private boolean isValidEmail(String email) {
        String EMAIL_STRING = "^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        return Pattern.compile(EMAIL_STRING).matcher(email).matches();
    }

    /**
     * Shows the progress overlay and posts the user and provider ids; the overlay is hidden again
     * on either a response or an error.
     */
    public void jsonCallForGetDeliverAddress() {
        progressLayout.setVisibility(View.VISIBLE);
        JSONObject inputObject = new JSONObject();
        try {
            inputObject.put("UserId", userId);
            inputObject.put("ProviderId", providerId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetDeliveryAddress() + inputObject);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetDeliveryAddress(), inputObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response);
                progressLayout.setVisibility(View.GONE);
                Log.i("Provision Store", "response: " + response);
                // optString returns an empty string for a missing key, so an absent field clears
                // the matching input; the city is read from the "Address3" key.
                String customerName = response.optString("Customername");
                String emailId = response.optString("EmailId");
                String contactNumber = response.optString("ContactNo");
                String address1 = response.optString("Address1");
                String address2 = response.optString("Address2");
                String city = response.optString("Address3");
                String stateName = response.optString("Statename");
                String countryName = response.optString("CountryName");
                String pincode = response.optString("Pincode");
                nameInput.setText(customerName);
                emailInput.setText(emailId);
                phoneInput.setText(contactNumber);
                address1Input.setText(address1);
                address2Input.setText(address2);
                cityInput.setText(city);
                stateInput.setText(stateName);
                countryInput.setText(countryName);
                pincodeInput.setText(pincode);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the overlay is hidden; the fields keep what they had and no
                // message is shown.
                progressLayout.setVisibility(View.GONE);
            }
        });

        // The request is queued on the app-wide queue from VolleySingleton; Volley delivers both
        // callbacks on the main thread, so the listeners can touch views directly.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }
}
