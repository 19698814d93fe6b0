/*
 * Walks checkout after registering and filling the cart: the delivery address form with its date
 * and time pickers, the booking summary with taxes and promo codes, and placing the order. address
 * builds the cart and returns the address screen, and summary submits that screen and waits for
 * the summary list. The picker helpers reach dialogs through Robolectric: the date picker as the
 * latest shown dialog, the time picker as a fragment found by tag after pending transactions run.
 * Some tests repoint static request URLs at the login endpoint to get replies that lack the fields
 * the screens expect.
 */
package net.talrolor.thagamapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.Fragments.BookingSummaryFragment;
import net.talrolor.thagamapp.Fragments.DeliveryAddressFragment;
import net.talrolor.thagamapp.Fragments.HomeFragment;
import net.talrolor.thagamapp.Login.HomePageActivity;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Delivery address, booking summary and placing the order, for a cart of Ponni Rice 5 kg (701:
 * 320, tax 5%, offer) and Groundnut Oil 1 litre (706: 210.75, tax 12%): subtotal 530.75, tax
 * 16.00 + 25.29 = 41.29, delivery 2 x 30 = 60.00, grand total 632.04. FEST20 takes 20% off the
 * offer line only: discount 64.00, subtotal 466.75, grand total 568.04.
 */
public class CheckoutTest extends ShopTestBase {

    /**
     * Set by address, so a test must call address or summary before using it.
     */
    private HomePageActivity home;

    private DeliveryAddressFragment address() throws Exception {
        home = registerThroughApp();
        addToCart(home, PONNI_5KG, GROUNDNUT_OIL);
        return checkout(home);
    }

    private BookingSummaryFragment summary() throws Exception {
        address().getView().findViewById(R.id.button_submit).performClick();
        BookingSummaryFragment summary = waitShown(home, BookingSummaryFragment.class);
        // The returned list is discarded; tests look the RecyclerView up again themselves.
        loaded(summary, R.id.recyclerview_summary);
        return summary;
    }

    private void applyPromo(BookingSummaryFragment summary, String code) {
        ((TextView) summary.getView().findViewById(R.id.edittext_promoCode)).setText(code);
        // The code is typed into the field first, because the apply click reads it from there.
        summary.getView().findViewById(R.id.textview_apply).performClick();
    }

    private DatePickerDialog openDatePicker(DeliveryAddressFragment address) {
        address.getView().findViewById(R.id.editext_deliveryDate).performClick();
        // The fragment shows a platform DatePickerDialog, so Robolectric's record of the latest
        // dialog is how the test reaches it.
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    private void ok(DatePickerDialog picker) {
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog delivers its button click through a main-thread message, so the looper is
        // idled to let the listener run before the date field is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TimePickerDialog openTimePicker(DeliveryAddressFragment address) throws Exception {
        address.getView().findViewById(R.id.textview_deliveryTime).performClick();
        // The time picker is a dialog fragment added by a transaction, so pending transactions are
        // run before it is looked up by the tag it was shown with.
        home.getFragmentManager().executePendingTransactions();
        return (TimePickerDialog) home.getFragmentManager().findFragmentByTag("");
    }

    private String pickTime(DeliveryAddressFragment address, int hour, int minute) throws Exception {
        TimePickerDialog picker = openTimePicker(address);
        // The listener is called directly with 0 seconds instead of tapping the clock; the dialog
        // is then dismissed and the text the fragment wrote back is returned.
        picker.getOnTimeSetListener().onTimeSet(picker, hour, minute, 0);
        picker.dismiss();
        return text(address, R.id.textview_deliveryTime);
    }

    @Test
    public void addressIsPrefilledFromRegistrationAndSubmitOpensTheSummary() throws Exception {
        DeliveryAddressFragment address = address();
        // ids and expected run in parallel: each index pairs a field with the value registration
        // stored for it.
        int[] ids = {R.id.edittext_name, R.id.edittext_emailId, R.id.editext_phoneNumber, R.id.editext_address1,
                R.id.edittext_address2, R.id.editext_city, R.id.edittext_state, R.id.edittext_country, R.id.edittext_pincode};
        String[] expected = {"Asha", "asha@mail.com", "9876543210", "12 Beach Road", "Besant Nagar", "Chennai", "Tamil Nadu",
                "India", "600090"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], text(address, ids[i]));
        }
        address.getView().findViewById(R.id.button_submit).performClick();
        waitShown(home, BookingSummaryFragment.class);
    }

    @Test
    public void emptyCityIsRefusedWithItsMessage() throws Exception {
        DeliveryAddressFragment address = address();
        ((TextView) address.getView().findViewById(R.id.editext_city)).setText("");
        // With the city blanked, submit is refused: a toast names the field and the address screen
        // stays shown.
        address.getView().findViewById(R.id.button_submit).performClick();
        waitForToast("Please enter your city");
        assertTrue(shown(home) instanceof DeliveryAddressFragment);
    }

    @Test
    public void datePickerStartsTodayAndOtherDaysOfferNineToHalfPastSix() throws Exception {
        DeliveryAddressFragment address = address();
        DatePickerDialog picker = openDatePicker(address);
        // Midnight today in the default time zone, the value the picker's minimum date must equal.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // The minimum is midnight today, so today itself can be picked but no earlier day can.
        assertEquals(day.getTimeInMillis(), picker.getDatePicker().getMinDate());
        // Tomorrow is chosen so that the time picker gets the fixed window of a later day rather
        // than today's.
        day.add(Calendar.DATE, 1);
        picker.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ok(picker);
        // The date field shows the picked day in dd-MMM-yyyy form, built here with the same
        // pattern in the default locale.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(day.getTime()), text(address, R.id.editext_deliveryDate));
        TimePickerDialog time = openTimePicker(address);
        // Both bounds of the window are inclusive: 08:59 and 18:31 are refused, while 09:00 and
        // 18:30 are accepted.
        assertTrue(time.isOutOfRange(new Timepoint(8, 59)));
        assertFalse(time.isOutOfRange(new Timepoint(9, 0)));
        assertFalse(time.isOutOfRange(new Timepoint(18, 30)));
        assertTrue(time.isOutOfRange(new Timepoint(18, 31)));
    }

    @Test
    public void timeWithoutADateIsPickedAsForTodayFromNowOn() throws Exception {
        TimePickerDialog time = openTimePicker(address()); // submit books today when no date is picked
        assertFalse(time.isOutOfRange(new Timepoint(23, 59))); // not the 09:00-18:30 window of other days
    }

    @Test
    public void emailWithAPlusAndAHyphenatedDomainIsAccepted() throws Exception {
        DeliveryAddressFragment address = address();
        ((TextView) address.getView().findViewById(R.id.edittext_emailId)).setText("asha+shop@my-mail.com");
        // Reaching the summary shows the email check lets through a plus in the local part and a
        // hyphen in the domain.
        address.getView().findViewById(R.id.button_submit).performClick();
        waitShown(home, BookingSummaryFragment.class);
    }

    @Test
    public void halfPastTwelveIsSetAsAfternoonForTodayAndOtherDays() throws Exception {
        DeliveryAddressFragment address = address();
        // Hour 12 in 24-hour form falls after noon, so both pickers must show 12:30 PM rather than
        // an AM or zero-hour reading.
        assertEquals("12:30 PM", pickTime(address, 12, 30)); // no date picked: today's picker
        // Pressing OK without moving the date keeps the picker's starting day, today.
        ok(openDatePicker(address)); // today
        assertEquals("12:30 PM", pickTime(address, 12, 30)); // today's picker
    }

    @Test
    public void summaryShowsRowsTotalsAndAddress() throws Exception {
        BookingSummaryFragment summary = summary();
        RecyclerView rows = summary.getView().findViewById(R.id.recyclerview_summary);
        assertEquals(Arrays.asList("Ponni Rice 5 kg", "Groundnut Oil 1 litre"), rows(rows, R.id.textview_productName));
        // Each row's tax is its rate applied to its amount: 5% of 320 = 16.00 and 12% of 210.75 =
        // 25.29.
        assertEquals(Arrays.asList("1", "1"), rows(rows, R.id.textview_qty));
        assertEquals(Arrays.asList("\u20B9 16.00", "\u20B9 25.29"), rows(rows, R.id.textview_tax));
        assertEquals(Arrays.asList("\u20B9 320.00", "\u20B9 210.75"), rows(rows, R.id.textview_amount));
        assertEquals("\u20B9530.75", text(summary, R.id.textview_subTotal));
        assertEquals("\u20B941.29", text(summary, R.id.textview_taxAmount));
        // Delivery is 2 lines x 30 = 60.00; the grand total is 530.75 + 41.29 + 60.00 = 632.04.
        assertEquals("\u20B960.00", text(summary, R.id.textview_totalDeliveryCharge));
        assertEquals("\u20B9632.04", text(summary, R.id.textview_grandTotal));
        // The address joins address 1, address 2, city and pincode with commas and no spaces;
        // state and country are left out.
        assertEquals("12 Beach Road,Besant Nagar,Chennai,600090", text(summary, R.id.textView_address));
        // No promo code has been applied yet, so the discount row is hidden.
        assertEquals(View.GONE, visibility(summary, R.id.layout_discountAmount));
    }

    @Test
    public void goodPromoCodeShowsTheDiscountAndTheNewTotals() throws Exception {
        BookingSummaryFragment summary = summary();
        // FEST20 covers only the offer line, Ponni Rice: 20% of 320 = 64.00.
        applyPromo(summary, "FEST20");
        waitForToast("Promo code applied");
        assertEquals(View.VISIBLE, visibility(summary, R.id.layout_discountAmount));
        assertEquals("- \u20B964.00", text(summary, R.id.textview_discountAmount));
        // The subtotal drops by the discount, 530.75 - 64.00 = 466.75, while tax stays at 41.29 on
        // the undiscounted amounts; grand total 466.75 + 41.29 + 60.00 = 568.04.
        assertEquals("\u20B9466.75", text(summary, R.id.textview_subTotal));
        assertEquals("\u20B941.29", text(summary, R.id.textview_taxAmount));
        assertEquals("\u20B960.00", text(summary, R.id.textview_totalDeliveryCharge));
        assertEquals("\u20B9568.04", text(summary, R.id.textview_grandTotal));
    }

    @Test
    public void unknownPromoCodeShowsTheServersMessageInADialog() throws Exception {
        BookingSummaryFragment summary = summary();
        applyPromo(summary, "FEST99");
        // A rejected code comes back as an AlertDialog with the server's text, not a toast, so the
        // test waits until the latest dialog is one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Invalid promo code", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A refused code leaves the discount row hidden and the total at 632.04.
        assertEquals(View.GONE, visibility(summary, R.id.layout_discountAmount));
        assertEquals("\u20B9632.04", text(summary, R.id.textview_grandTotal));
    }

    @Test
    public void placeOrderReturnsHomeWithTheServersMessageAndResetsTheBadge() throws Exception {
        BookingSummaryFragment summary = summary();
        // Before ordering, the badge counts the two cart lines.
        assertEquals("2", badge());
        summary.getView().findViewById(R.id.textview_placeOrder).performClick();
        waitForToast("Order placed successfully");
        waitShown(home, HomeFragment.class);
        assertEquals("0", badge());
        // Placing the order removes the stored count instead of writing "0", so the read returns
        // null.
        assertNull(PreferenceHandler.getPreferenceFromString(home, Myconstants.cartCount));
    }

    @Test
    public void summaryReplyWithoutShippingInfoAndProductsShowsNoRows() throws Exception {
        DeliveryAddressFragment address = address();
        // Changed after the address screen has loaded, so only the summary request gets the error
        // reply.
        UrlConstants.URL_FOR_GET_CART_INFO = UrlConstants.URL_FOR_GET_LOGIN; // an error reply without either
        address.getView().findViewById(R.id.button_submit).performClick();
        BookingSummaryFragment summary = waitShown(home, BookingSummaryFragment.class);
        // With no rows to wait for, the progress layout hiding marks the reply as handled.
        waitFor(() -> visibility(summary, R.id.progressLayout) == View.GONE);
        RecyclerView rows = summary.getView().findViewById(R.id.recyclerview_summary);
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void leavingBeforeTheSummaryOrOrderReplyArrivesDoesNotCrash() throws Exception {
        address().getView().findViewById(R.id.button_submit).performClick();
        home.onBackPressed(); // runs the pending replace, whose summary request is sent, and pops it again
        letRepliesArrive();
        DeliveryAddressFragment address = waitShown(home, DeliveryAddressFragment.class);
        // The pincode filling in shows the address screen has reloaded its values before it is
        // submitted again.
        waitFor(() -> text(address, R.id.edittext_pincode).length() > 0);
        address.getView().findViewById(R.id.button_submit).performClick();
        BookingSummaryFragment summary = waitShown(home, BookingSummaryFragment.class);
        loaded(summary, R.id.recyclerview_summary);
        summary.getView().findViewById(R.id.textview_placeOrder).performClick();
        // Back is pressed right after placing the order, so its reply reaches a fragment that has
        // left; the test passes if nothing throws.
        home.onBackPressed();
        letRepliesArrive();
    }
}
