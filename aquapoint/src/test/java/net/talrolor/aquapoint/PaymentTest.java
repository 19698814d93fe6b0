/*
 * Follows a home delivery order of 501 from the address form to PaymentActivity and back to Home.
 * The intent that the order reply starts is checked, then launched, and its pay button posts the
 * status. The HomePageActivity started after paying shows the order in My Orders with its address,
 * total and Unpaid status.
 */
package net.talrolor.aquapoint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.talrolor.aquapoint.Fragments.BookingSummaryFragment;
import net.talrolor.aquapoint.Fragments.OrderHistoryFragment;
import net.talrolor.aquapoint.Login.HomePageActivity;
import net.talrolor.aquapoint.Payment.PaymentActivity;

import org.junit.Test;

/** Jobs 11 ("H") and 12: a home delivery order is paid through the gateway stand-in (unpaid). */
public class PaymentTest extends ShopTestBase {

    @Test
    public void homeDeliveryOrderOpensPaymentWhosePayPostsUnpaidAndReturnsHome() throws Exception {
        HomePageActivity home = withCart("501");
        deliveryAddress(home, checkout(home, 1)).getView().findViewById(R.id.button_submit).performClick();
        BookingSummaryFragment summary = shown(home, BookingSummaryFragment.class);
        expectText("Rs. 146.00", summary.getView().findViewById(R.id.textview_grandTotal)); // 120 + 6.00 tax + 20.00
        placeOrder(summary);
        // The payment activity is started only when the order reply comes in, so the test polls
        // for it first.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        // The cart is emptied as soon as the order is placed, before anything is paid.
        assertEquals("0", badge());

        Activity payment = launch(intent);
        assertEquals("Transaction No: TXN000001", text(payment.getWindow().getDecorView(), R.id.textview_transactionId));
        assertEquals("Amount to pay: Rs.146.00", text(payment.getWindow().getDecorView(), R.id.textview_amount));
        // Pay posts the status, and the status later shown in My Orders is Unpaid.
        payment.findViewById(R.id.button_pay).performClick();
        expectToast("Payment status updated");
        Intent next = shadowOf(payment).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());

        // The intent started after paying is launched as a new HomePageActivity.
        HomePageActivity again = (HomePageActivity) launch(next);
        drawerClick(again, 3);
        RecyclerView orders = rows(shown(again, OrderHistoryFragment.class), R.id.recyclerview_orderHistory, 1);
        View row = row(orders, 0);
        assertEquals("Home Delivery", text(row, R.id.textview_bookingType));
        // For home delivery, the row shows the comma-joined address in place of dashes.
        assertEquals("12 Beach Road,Besant Nagar,Chennai,600090", text(row, R.id.textview_deliveryAddress));
        assertEquals("Rs.146.00", text(row, R.id.textview_grandTotal));
        // Unlike self pickup, a home delivery row shows its payment status.
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_paymentStatus).getVisibility());
        assertEquals("Unpaid", text(row, R.id.textview_paymentStaus));
    }
}
