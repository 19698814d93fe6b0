/*
 * Checkout tests covering the promo screen, the delivery-type check, the booking summary for self
 * pickup and for home delivery, and the delivery address form. Each test builds a cart with
 * withCart and moves forward with ShopTestBase helpers: checkout to the promo screen, pickPromo,
 * then selfPickupSummary or deliveryAddress, and finally placeOrder. The totals are asserted as
 * the displayed strings. The promo screen pads its figures with three spaces, while the summary
 * uses "Rs. " and "₹ ". Two tests mount BookingSummaryFragment directly with an argument Bundle,
 * so that it can be given an error reply.
 */
package net.talrolor.aquapoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.util.Arrays;
import java.util.Calendar;

import net.talrolor.aquapoint.Constants.Myconstants;
import net.talrolor.aquapoint.Fragments.ApplyPromocodeFragment;
import net.talrolor.aquapoint.Fragments.BookingSummaryFragment;
import net.talrolor.aquapoint.Fragments.DeliveryAddressFragment;
import net.talrolor.aquapoint.Fragments.HomeFragment;
import net.talrolor.aquapoint.Login.HomePageActivity;
import net.talrolor.aquapoint.Utils.PreferenceHandler;

import org.junit.Test;

/**
 * Jobs 9, 10 and 11 with the cart 501 (120, offer, tax 5% = 6.00) and 502 (250, tax 12% = 30.00):
 * subtotal 370.00, tax 36.00, home delivery 2 x 20 = 40.00. AQUA15 takes 15% of the offer line
 * only: 18.00, so the offer subtotal is 352.00.
 */
public class CheckoutTest extends ShopTestBase {

    @Test
    public void promoListShowsAndPickingOneShowsOfferTotals() throws Exception {
        HomePageActivity home = withCart("501", "502");
        ApplyPromocodeFragment fragment = checkout(home, 2);
        View promo = fragment.getView();
        RecyclerView list = rows(fragment, R.id.recyclerview_promocode, 2);
        // Each radio button's text joins the code and the description of its promo.
        assertEquals(Arrays.asList("SAVE10 10 percent off every offer product", "AQUA15 15 percent off every offer product"),
                column(list, R.id.radioButton));
        expectText("   Rs.370.00", promo.findViewById(R.id.textview_subTotal));
        expectText("   Rs.40.00", promo.findViewById(R.id.textview_totalDeliveryCharge));
        expectText("   Rs.410.00", promo.findViewById(R.id.textview_grandTotal));
        pickPromo(fragment, 1);
        expectText("   Rs.352.00", promo.findViewById(R.id.textview_subTotal));
        expectText("   Rs.392.00", promo.findViewById(R.id.textview_grandTotal)); // 352.00 + 40.00
        // Picking a row checks its own radio and unchecks the other, so only one promo is ever
        // selected.
        assertTrue(((RadioButton) onScreen(list, 1).findViewById(R.id.radioButton)).isChecked());
        assertTrue(!((RadioButton) onScreen(list, 0).findViewById(R.id.radioButton)).isChecked());
    }

    @Test
    public void submitWithoutDeliveryTypeIsRefused() throws Exception {
        HomePageActivity home = withCart("501");
        // No delivery type has been chosen yet, so submit must refuse to move on.
        checkout(home, 1).getView().findViewById(R.id.button_submit).performClick();
        expectToast("Please Select the delivery type");
        // The refusal leaves the promo screen in place.
        assertTrue(shown(home) instanceof ApplyPromocodeFragment);
    }

    @Test
    public void selfPickupSummaryShowsPromoTotalsWithoutDeliveryAndOrderReturnsHome() throws Exception {
        HomePageActivity home = withCart("501", "502");
        ApplyPromocodeFragment promo = checkout(home, 2);
        pickPromo(promo, 1);
        expectText("   Rs.352.00", promo.getView().findViewById(R.id.textview_subTotal));
        // With self pickup the summary carries the promo subtotal forward but adds no delivery
        // charge.
        BookingSummaryFragment summary = selfPickupSummary(home, promo);
        View view = summary.getView();
        RecyclerView rows = rows(summary, R.id.recyclerview_summary, 2);
        assertEquals(Arrays.asList("Twenty Litre Can Refill", "Twenty Litre Can New"), column(rows, R.id.textview_productName));
        // Tax per line: 5% of 120.00 = 6.00 and 12% of 250.00 = 30.00, for a total of 36.00.
        assertEquals(Arrays.asList("₹ 6.00", "₹ 30.00"), column(rows, R.id.textview_tax));
        assertEquals(Arrays.asList("1", "1"), column(rows, R.id.textview_qty));
        // The summary rows show list prices; the 18.00 discount appears only in the subtotal
        // below.
        assertEquals(Arrays.asList("₹ 120.00", "₹ 250.00"), column(rows, R.id.textview_amount));
        assertEquals("Rs. 352.00", text(view, R.id.textview_subTotal));
        assertEquals("Rs. 36.00", text(view, R.id.textview_taxAmount));
        // Self pickup has no delivery charge, so 0.00 is shown in place of 40.00.
        assertEquals("Rs.0.00", text(view, R.id.textview_totalDeliveryCharge));
        assertEquals("Rs. 388.00", text(view, R.id.textview_grandTotal)); // 352.00 + 36.00
        assertEquals("Our executive will touch with you shortly. Thank you", text(view, R.id.textView_address));
        placeOrder(summary);
        expectToast("Order placed successfully");
        shown(home, HomeFragment.class);
        // Placing the order empties the cart, and the badge drops to 0.
        assertEquals("0", badge());
    }

    @Test
    public void backBeforeThePlaceOrderReplyArrivesKeepsTheAppRunning() throws Exception {
        HomePageActivity home = withCart("501");
        // The order is placed, and the summary is popped before the reply can arrive.
        selfPickupSummary(home, checkout(home, 1)).getView().findViewById(R.id.textview_placeOrder).performClick();
        home.getSupportFragmentManager().popBackStackImmediate();
        answered();
        // The promo screen below it is shown again, and the late reply does not stop the app.
        shown(home, ApplyPromocodeFragment.class);
    }

    @Test
    public void summaryReplyWithoutShippingInfoOrRowsShowsNoRows() throws Exception {
        HomePageActivity home = registerThroughApp();
        PreferenceHandler.storePreference(home, Myconstants.providerId, "9"); // answered with an error, without them
        // The fragment is built by hand with the deliveryType argument "S", the same key the
        // summary reads, so that the provider-9 reply is the one it loads.
        BookingSummaryFragment summary = new BookingSummaryFragment();
        Bundle args = new Bundle();
        args.putString("deliveryType", "S");
        summary.setArguments(args);
        home.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, summary).commit();
        // idle() lets the commit run and the request go out, and answered() then delivers the
        // error reply.
        idle();
        answered();
        // Neither the rows nor the shipping info came back, so the adapter stays at zero items.
        assertEquals(0, ((RecyclerView) summary.getView().findViewById(R.id.recyclerview_summary)).getAdapter().getItemCount());
    }

    @Test
    public void homeDeliveryAddressIsPrefilledFromRegistrationAndLeadsToTheSummary() throws Exception {
        HomePageActivity home = withCart("501", "502");
        View form = deliveryAddress(home, checkout(home, 2)).getView();
        // Every field is filled from what registerThroughApp registered, so the user does not
        // retype anything.
        assertEquals("Asha", text(form, R.id.edittext_name));
        assertEquals("asha@mail.com", text(form, R.id.edittext_emailId));
        assertEquals("9876543210", text(form, R.id.editext_phoneNumber));
        assertEquals("12 Beach Road", text(form, R.id.editext_address1));
        assertEquals("Besant Nagar", text(form, R.id.edittext_address2));
        assertEquals("Chennai", text(form, R.id.editext_city));
        assertEquals("Tamil Nadu", text(form, R.id.edittext_state));
        assertEquals("India", text(form, R.id.edittext_country));
        assertEquals("600090", text(form, R.id.edittext_pincode));
        form.findViewById(R.id.button_submit).performClick();
        View summary = shown(home, BookingSummaryFragment.class).getView();
        // Home delivery: 370.00 subtotal + 36.00 tax + 2 x 20.00 delivery = 446.00.
        expectText("Rs. 446.00", summary.findViewById(R.id.textview_grandTotal)); // 370.00 + 36.00 + 40.00
        assertEquals("Rs.40.00", text(summary, R.id.textview_totalDeliveryCharge));
        String address = text(summary, R.id.textView_address);
        // The address fields are joined with commas and no spaces; the check covers only the start
        // and end, so the fields in between are not fixed here.
        assertTrue(address, address.startsWith("12 Beach Road,Besant Nagar,") && address.endsWith("Chennai,600090"));
    }

    @Test
    public void timeWithoutADateIsPickedFromTodaysTimes() throws Exception {
        HomePageActivity home = withCart("501");
        View form = deliveryAddress(home, checkout(home, 1)).getView();
        Calendar minuteAgo = Calendar.getInstance();
        minuteAgo.add(Calendar.MINUTE, -1);
        form.findViewById(R.id.textview_deliveryTime).performClick();
        // The picker is a framework DialogFragment, so pending transactions are run on
        // getFragmentManager, not on the support manager.
        home.getFragmentManager().executePendingTransactions();
        TimePickerDialog picker = (TimePickerDialog) home.getFragmentManager().findFragmentByTag("");
        assertTrue(!picker.isOutOfRange(new Timepoint(23, 59, 59))); // submit sends today: no 18:30 end
        // Just after midnight, a minute ago falls on yesterday, so its time is not yet past today
        // and the check is skipped.
        if (minuteAgo.get(Calendar.DATE) == Calendar.getInstance().get(Calendar.DATE)) { // nor a time already past
            assertTrue(picker.isOutOfRange(new Timepoint(minuteAgo.get(Calendar.HOUR_OF_DAY), minuteAgo.get(Calendar.MINUTE))));
        }
    }

    @Test
    public void deliveryEmailWithAPlusAndAHyphenatedDomainLeadsToTheSummary() throws Exception {
        HomePageActivity home = withCart("501");
        View form = deliveryAddress(home, checkout(home, 1)).getView();
        ((TextView) form.findViewById(R.id.edittext_emailId)).setText("asha+shop@aqua-point.com");
        // Reaching the summary shows that the form accepted an email address with a plus sign and
        // a hyphenated domain.
        form.findViewById(R.id.button_submit).performClick();
        shown(home, BookingSummaryFragment.class);
    }

    @Test
    public void deliveryAddressRefusesAnEmptyFieldWithItsMessage() throws Exception {
        HomePageActivity home = withCart("501");
        DeliveryAddressFragment address = deliveryAddress(home, checkout(home, 1));
        ((TextView) address.getView().findViewById(R.id.edittext_address2)).setText("");
        address.getView().findViewById(R.id.button_submit).performClick();
        // The toast names the exact field that is empty.
        expectToast("Please enter the address2");
        // After the refusal, the form stays on screen.
        assertTrue(shown(home) instanceof DeliveryAddressFragment);
    }
}
