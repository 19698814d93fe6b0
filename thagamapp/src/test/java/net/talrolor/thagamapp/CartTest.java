/*
 * Exercises the cart screen against a cart built through the app: rows and totals, the quantity
 * stepper, deleting rows, updating, clearing and checkout. cartOfTwo registers, adds the two
 * products and opens the cart, keeping the activity in home for tests that reopen screens or read
 * preferences. Tests that act on the server wait for shown text, a toast or the empty-cart view to
 * change, since replies arrive later.
 */
package net.talrolor.thagamapp;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.Fragments.CartFragment;
import net.talrolor.thagamapp.Fragments.DeliveryAddressFragment;
import net.talrolor.thagamapp.Login.HomePageActivity;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

import org.junit.Test;

/**
 * A cart of Ponni Rice 5 kg (701, 320) and Groundnut Oil 1 litre (706, 210.75), one each, with a
 * delivery charge of 30 per line: subtotal 530.75, delivery 60.00, grand total 590.75.
 */
public class CartTest extends ShopTestBase {

    /**
     * Set by cartOfTwo; openCart and the preference check use it afterwards.
     */
    private HomePageActivity home;

    private CartFragment cartOfTwo() throws Exception {
        home = registerThroughApp();
        addToCart(home, PONNI_5KG, GROUNDNUT_OIL);
        return openCart(home);
    }

    private RecyclerView list(CartFragment cart) throws Exception {
        return loaded(cart, R.id.recyclerview_cartList);
    }

    private View row(CartFragment cart, int position) throws Exception {
        return row(list(cart), position);
    }

    /**
     * Reads the number each row's ElegantNumberButton shows, as strings such as "1", in row order.
     */
    private List<String> quantities(CartFragment cart) throws Exception {
        List<String> numbers = new ArrayList<>();
        for (View stepper : rowViews(list(cart), R.id.number_button)) {
            numbers.add(((ElegantNumberButton) stepper).getNumber());
        }
        return numbers;
    }

    /**
     * Clicks the stepper's third child, which these tests rely on to raise a row's quantity by
     * one.
     */
    private void plus(CartFragment cart, int position) throws Exception {
        ((ViewGroup) row(cart, position).findViewById(R.id.number_button)).getChildAt(2).performClick();
    }

    @Test
    public void showsRowsAndTotals() throws Exception {
        CartFragment cart = cartOfTwo();
        assertEquals(Arrays.asList("Ponni Rice 5 kg", "Groundnut Oil 1 litre"), rows(list(cart), R.id.textview_productName));
        assertEquals(Arrays.asList("Rs.320.00", "Rs.210.75"), rows(list(cart), R.id.textview_productAmount));
        assertEquals("Rs.530.75", text(cart, R.id.textview_subTotal));
        assertEquals("Delivery charge for each product - Rs.30.00", text(cart, R.id.textview_deliveryCharge));
        // Delivery is charged per cart line, not per unit: 2 lines x 30 = 60.00, and 530.75 +
        // 60.00 = 590.75.
        assertEquals("Rs.60.00", text(cart, R.id.textview_totalDeliveryCharge));
        assertEquals("Rs.590.75", text(cart, R.id.textview_grandTotal));
        assertEquals("2", badge());
    }

    @Test
    public void stepperPlusSendsTheNewQuantityAndTheTotalsFollow() throws Exception {
        CartFragment cart = cartOfTwo();
        plus(cart, 0); // Ponni Rice 5 kg x2: 640 + 210.75
        waitFor(() -> text(cart, R.id.textview_subTotal).equals("Rs.850.75"));
        assertEquals("Rs.910.75", text(cart, R.id.textview_grandTotal));
        // Delivery stays 60.00 after the quantity rises to 2, so the charge counts lines rather
        // than units.
        assertEquals("Rs.60.00", text(cart, R.id.textview_totalDeliveryCharge));
        // A freshly opened cart still shows 2 for the first row, so the new quantity outlived this
        // screen.
        CartFragment again = openCart(home);
        assertEquals(Arrays.asList("2", "1"), quantities(again));
    }

    @Test
    public void deleteRemovesTheRowAndDeletingTheLastShowsTheEmptyCart() throws Exception {
        CartFragment cart = cartOfTwo();
        row(cart, 0).findViewById(R.id.textview_delete).performClick();
        // The delete reply comes later, so the test waits for the adapter to hold one row before
        // reading it.
        waitFor(() -> list(cart).getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Groundnut Oil 1 litre"), rows(list(cart), R.id.textview_productName));
        assertEquals("Rs.210.75", text(cart, R.id.textview_subTotal));
        assertEquals("Rs.240.75", text(cart, R.id.textview_grandTotal)); // 210.75 + 30
        assertEquals("Rs.30.00", text(cart, R.id.textview_totalDeliveryCharge));
        assertEquals("1", badge());
        row(cart, 0).findViewById(R.id.textview_delete).performClick();
        // Deleting the last row swaps the list layout for the empty-cart text instead of showing
        // an empty list.
        waitFor(() -> visibility(cart, R.id.textview_noProducts) == View.VISIBLE);
        assertEquals(View.GONE, visibility(cart, R.id.layout_main));
        assertEquals("0", badge());
    }

    @Test
    public void updateSendsTheShownQuantitiesAndReloads() throws Exception {
        CartFragment cart = cartOfTwo();
        plus(cart, 1); // Groundnut Oil x2: 320 + 421.50
        cart.getView().findViewById(R.id.textview_update).performClick();
        waitForToast("Cart updated");
        waitFor(() -> quantities(cart).equals(Arrays.asList("1", "2"))); // as reloaded from the server
        // 320 + 2 x 210.75 = 741.50; the grand total adds 60.00 for the two lines.
        assertEquals("Rs.741.50", text(cart, R.id.textview_subTotal));
        assertEquals("Rs.801.50", text(cart, R.id.textview_grandTotal));
        // The badge counts lines, so it stays 2 although there are now three units.
        assertEquals("2", badge());
    }

    @Test
    public void clearEmptiesTheCartAndResetsTheBadge() throws Exception {
        CartFragment cart = cartOfTwo();
        cart.getView().findViewById(R.id.textview_clear).performClick();
        waitForToast("Cart cleared");
        waitFor(() -> visibility(cart, R.id.textview_noProducts) == View.VISIBLE);
        assertEquals("Your cart is empty", text(cart, R.id.textview_noProducts));
        assertEquals(View.GONE, visibility(cart, R.id.layout_main));
        assertEquals("0", badge());
        // Clearing writes "0" to the stored cart count, while placing an order in CheckoutTest
        // leaves it unset.
        assertEquals("0", PreferenceHandler.getPreferenceFromString(home, Myconstants.cartCount));
    }

    @Test
    public void checkoutOpensTheDeliveryAddress() throws Exception {
        cartOfTwo().getView().findViewById(R.id.button_checkout).performClick();
        waitShown(home, DeliveryAddressFragment.class);
    }

    @Test
    public void leavingBeforeTheUpdateOrClearReplyArrivesDoesNotCrash() throws Exception {
        // Back is pressed before the update reply arrives, so letRepliesArrive delivers it to a
        // fragment that is no longer shown; the test passes if nothing throws.
        cartOfTwo().getView().findViewById(R.id.textview_update).performClick();
        home.onBackPressed();
        letRepliesArrive();
        CartFragment cart = openCart(home);
        cart.getView().findViewById(R.id.textview_clear).performClick();
        home.onBackPressed();
        letRepliesArrive();
        assertEquals(View.VISIBLE, visibility(openCart(home), R.id.textview_noProducts)); // cleared all the same
    }
}
