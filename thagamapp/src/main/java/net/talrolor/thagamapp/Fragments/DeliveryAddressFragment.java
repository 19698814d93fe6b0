/*
 * Collects delivery contact details, address, date and time, pre-fills them from the server, and
 * hands them on to BookingSummaryFragment. onCreateView reads the delivery type from the
 * arguments, binds the views, and reads the user and provider ids from preferences. It also
 * records the current date and time as fallbacks and starts the address request, whose reply fills
 * the text fields. The date and time views open pickers limited to today onward, and the allowed
 * time range depends on whether the chosen date is today. Submit checks the fields in a fixed
 * order and, if all pass, replaces the content frame with the summary screen, carrying every value
 * in a Bundle.
 */
package net.talrolor.thagamapp.Fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.Network.VolleySingleton;
import net.talrolor.thagamapp.R;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryAddressFragment extends Fragment {

    EditText nameInput,emailInput,phoneInput,address1Input,address2Input,
            countryInput,stateInput,cityInput,pincodeInput;

    Button submitButton;
    RelativeLayout progressLayout;
    String userId,providerId;
    /**
     * Submit copies every input into these strings on each press. currentDate and currentTime are
     * set once in onCreateView and stand in for an empty date or time.
     */
    String deliveryType,name,email,phone,deliveryDate,deliveryTime,address1,address2,country,state,city,pincode,
    currentDate,currentTime;
    TextView deliveryDateView,deliveryTimeView;

    /**
     * Reset to the current date on each date-view click and used as the picker's initial
     * selection; the hour and minute fields below do the same for the time picker.
     */
    private int selectedYear, selectedMonth, selectedDay;
    private int selectedHour, selectedMinute;
    /**
     * Start of the day held in currentDate, in epoch milliseconds, used as the date picker's lower
     * bound.
     */
    long minDateMillis = 0;

    public DeliveryAddressFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_delivery_address, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            Log.i("Provision Store", "bundle: " + bundle);
            // getString gives null when the key is absent, and that value is passed unchanged into
            // the summary Bundle.
            deliveryType = bundle.getString("deliveryType");
            Log.i("Provision Store", "delivery type: " + deliveryType);
        }

        nameInput = (EditText) view.findViewById(R.id.edittext_name);
        emailInput = (EditText) view.findViewById(R.id.edittext_emailId);
        phoneInput = (EditText) view.findViewById(R.id.editext_phoneNumber);
        deliveryDateView = (TextView) view.findViewById(R.id.editext_deliveryDate);
        address1Input = (EditText) view.findViewById(R.id.editext_address1);
        address2Input = (EditText) view.findViewById(R.id.edittext_address2);
        countryInput = (EditText) view.findViewById(R.id.edittext_country);
        stateInput = (EditText) view.findViewById(R.id.edittext_state);
        cityInput = (EditText) view.findViewById(R.id.editext_city);
        pincodeInput = (EditText) view.findViewById(R.id.edittext_pincode);
        submitButton = (Button) view.findViewById(R.id.button_submit);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
        deliveryTimeView = (TextView) view.findViewById(R.id.textview_deliveryTime);


        // Both ids are read before jsonCallForGetDeliverAddress runs, since its request body is
        // built from them.
        userId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.userId);
        providerId = PreferenceHandler.getPreferenceFromString(getActivity(), Myconstants.providerId);


        Calendar calendar = Calendar.getInstance();
        System.out.println("Current time => " + calendar.getTime());
        // dd-MMM-yyyy matches the text the date picker writes into deliveryDateView, so the today
        // comparison in the time listener and the fallback in submit share one format.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        // hh:mm aa gives 12-hour time with an AM/PM marker, the same shape the time pickers write,
        // so 14:05 is stored as 02:05 PM.
        SimpleDateFormat ti = new SimpleDateFormat("hh:mm aa");

        currentDate = df.format(calendar.getTime());
        currentTime = ti.format(calendar.getTime());

        // Called after the views are bound, because the reply handler writes straight into them
        // and the progress overlay must already be found.
        jsonCallForGetDeliverAddress();


        deliveryDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the time forces a new time to be chosen for the new date, since the
                // allowed time window depends on the date.
                deliveryTimeView.setText("");
                final Calendar c = Calendar.getInstance();
                selectedYear = c.get(Calendar.YEAR);
                selectedMonth = c.get(Calendar.MONTH);
                selectedDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog picker = new DatePickerDialog(getActivity(),R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {

                        // monthOfYear from the picker is zero-based, hence the +1. Parsing with
                        // dd-MM-yyyy and formatting with dd-MMM-yyyy pads the day and names the
                        // month, so day 5 with month index 2 becomes 05-Mar followed by the year.
                        String input = dayOfMonth+"-"+(monthOfYear+1)+"-"+year;

                        SimpleDateFormat fmt1 = new SimpleDateFormat("dd-MM-yyyy");
                        SimpleDateFormat fmt2 = new SimpleDateFormat("dd-MMM-yyyy");
                        try {
                            String correctDate = fmt2.format(fmt1.parse(input));

                            deliveryDateView.setText(correctDate);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }



                    }
                }, selectedYear, selectedMonth, selectedDay);

                try {

                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                    // Parsing the date-only string yields midnight at the start of today, so today
                    // itself stays selectable and only earlier days are blocked.
                    Date date = sdf.parse(currentDate);
                    c.setTime(date);
                    c.add(Calendar.DATE, 1);
                    minDateMillis = date.getTime();

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Applied before show so the picker opens already limited.
                picker.getDatePicker().setMinDate(minDateMillis);
                picker.show();

            }
        });



        deliveryTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Calendar ct = Calendar.getInstance();
                // The current hour and minute become the dialog's initial value and, in the today
                // branch, also its minimum.
                selectedHour = ct.get(Calendar.HOUR_OF_DAY);
                selectedMinute = ct.get(Calendar.MINUTE);

                String dateFormat = "dd-MMM-yyyy";
                SimpleDateFormat simpDate = new SimpleDateFormat(dateFormat);
                // Formatted like the deliveryDateView text so a string compare can tell whether
                // the chosen date is today; equalsIgnoreCase tolerates case differences in the
                // month name.
                String today = simpDate.format(ct.getTime());

                // If the chosen date is today, or no date is chosen (submit then books today), the
                // earliest time is now. Any other date gets the fixed 09:00 to 18:30 window.
                if (today.equalsIgnoreCase(deliveryDateView.getText().toString()) || deliveryDateView.getText().length() == 0) {
                    TimePickerDialog tpd = TimePickerDialog.newInstance(
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

                                    // The values are not zero-padded. HH reads the 24-hour value,
                                    // so 14 and 5 become 02:05 PM and 12 and 30 become 12:30 PM.
                                    String input = hourOfDay + ":" + minute;

                                    SimpleDateFormat fmt1 = new SimpleDateFormat("HH:mm");
                                    SimpleDateFormat fmt2 = new SimpleDateFormat("hh:mm a");
                                    try {
                                        String correctTime = fmt2.format(fmt1.parse(input));

                                        deliveryTimeView.setText(correctTime);

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }


                                }
                            }, selectedHour, selectedMinute, false);

                    // Blocks times earlier than the current minute; seconds are set to zero.
                    tpd.setMinTime(selectedHour, selectedMinute, 0);
                    tpd.show(getActivity().getFragmentManager(), "");
                }else {
                    TimePickerDialog tpd = TimePickerDialog.newInstance(
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

                                     // Same conversion as the today branch, so hour 9 and minute 0
                                     // give 09:00 AM.
                                     String input = hourOfDay + ":" + minute;

                                    SimpleDateFormat fmt1 = new SimpleDateFormat("HH:mm");
                                    SimpleDateFormat fmt2 = new SimpleDateFormat("hh:mm a");
                                    try {
                                        String correctTime = fmt2.format(fmt1.parse(input));

                                        deliveryTimeView.setText(correctTime);

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, selectedHour, selectedMinute, false);

                    // This dialog opens at the current hour and minute but is bounded to the 09:00
                    // to 18:30 range by the next two calls.
                    tpd.show(getActivity().getFragmentManager(), "");
                    tpd.setMinTime(9, 0, 0);
                    tpd.setMaxTime(18, 30, 0);
                }

            }

        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                name = nameInput.getText().toString();
                email = emailInput.getText().toString();
                phone = phoneInput.getText().toString();
                deliveryDate = deliveryDateView.getText().toString();
                deliveryTime = deliveryTimeView.getText().toString();
                address1 = address1Input.getText().toString();
                address2 = address2Input.getText().toString();
                country = countryInput.getText().toString();
                state = stateInput.getText().toString();
                city = cityInput.getText().toString();
                pincode = pincodeInput.getText().toString();

                // An empty date means today in the currentDate format. An empty time means the
                // time recorded when the view was created, not when submit was pressed.
                if (deliveryDate.length() == 0) {
                    deliveryDate = currentDate;
                }

                if (deliveryTime.length() == 0) {
                    deliveryTime = currentTime;
                }

                Log.i("Provision Store", "date and time: " + deliveryDate+" "+deliveryTime);

                // Checks run in this order and stop at the first failure, showing one error toast
                // for that field. Email must be non-empty and must also match isValidEmail; phone
                // and pincode are only checked for being non-empty.
                if (name.length() != 0) {
                    if (email.length() != 0) {
                        if (isValidEmail(email)) {
                            if (phone.length() != 0) {
                                if (address1.length() != 0) {
                                    if (address2.length() != 0) {
                                        if (country.length() != 0) {
                                            if (state.length() != 0) {
                                                if (city.length() != 0) {
                                                    if (pincode.length() != 0) {

                                                        // These keys are what BookingSummaryFragment
                                                        // receives, and the delivery type from this
                                                        // fragment's own arguments is passed on unchanged.
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("deliveryType", deliveryType);
                                                        bundle.putString("name", name);
                                                        bundle.putString("emailId", email);
                                                        bundle.putString("phoneNo", phone);
                                                        bundle.putString("deliveryDate", deliveryDate);
                                                        bundle.putString("deliveryTime", deliveryTime);
                                                        bundle.putString("address1", address1);
                                                        bundle.putString("address2", address2);
                                                        bundle.putString("city", city);
                                                        bundle.putString("state", state);
                                                        bundle.putString("country", country);
                                                        bundle.putString("pincode", pincode);

                                                        Fragment fragment = new BookingSummaryFragment();
                                                        fragment.setArguments(bundle);

                                                        FragmentManager fragmentManager = getFragmentManager();
                                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                        // addToBackStack lets the back key return to this
                                                        // form. commitAllowingStateLoss commits even after
                                                        // the activity has saved its state, at the cost that
                                                        // the change may be lost if that state is later
                                                        // restored.
                                                        fragmentTransaction.replace(R.id.content_frame, fragment);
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
                        } else {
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


        return view;
    }



    private boolean isValidEmail(String email){
        String expression="^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Posts the user and provider ids with Volley and shows the progress overlay until a reply or
     * error arrives. The response listener sets every form field, so anything typed before the
     * reply arrives is overwritten.
     */
    public void jsonCallForGetDeliverAddress() {
        progressLayout.setVisibility(View.VISIBLE);
        JSONObject inputObject = new JSONObject();
        try {
            inputObject.put("UserId", userId);
            inputObject.put("ProviderId", providerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Provision Store", "input: " + UrlConstants.getUrlForGetDeliveryAddress()+ inputObject);

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UrlConstants.getUrlForGetDeliveryAddress(), inputObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        progressLayout.setVisibility(View.GONE);

                        Log.i("Provision Store", "response: " + response);

                        // optString returns an empty string for a missing key, so an absent value
                        // blanks the matching input rather than failing.
                        String customerName = response.optString("Customername");
                        String emailId = response.optString("EmailId");
                        String phoneNo = response.optString("ContactNo");
                        String adddress1 = response.optString("Address1");
                        String address2 = response.optString("Address2");
                        String address3 = response.optString("Address3");
                        String stateName = response.optString("Statename");
                        String countryName = response.optString("CountryName");
                        String Pincode = response.optString("Pincode");

                            nameInput.setText(customerName);
                            emailInput.setText(emailId);
                            phoneInput.setText(phoneNo);
                            address1Input.setText(adddress1);
                            address2Input.setText(address2);
                            // The server's Address3 value is shown in the city field.
                            cityInput.setText(address3);
                            stateInput.setText(stateName);
                            countryInput.setText(countryName);
                            pincodeInput.setText(Pincode);


                        }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the form is left as it was, with no message, and can be filled in by
                // hand.
                progressLayout.setVisibility(View.GONE);

            }
        });
        // Volley delivers both listeners on the main thread, which is why they can touch the views
        // directly.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

}
