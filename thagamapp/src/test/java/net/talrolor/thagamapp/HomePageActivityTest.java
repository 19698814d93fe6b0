/*
 * Checks the drawer entries and the toolbar cart badge, including a restart of the app while a
 * user is already stored.
 */
package net.talrolor.thagamapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.Arrays;

import net.talrolor.thagamapp.Fragments.CartFragment;
import net.talrolor.thagamapp.Fragments.CategoryListFragment;
import net.talrolor.thagamapp.Fragments.HomeFragment;
import net.talrolor.thagamapp.Fragments.OrderHistoryFragment;
import net.talrolor.thagamapp.Login.HomePageActivity;

import org.junit.Test;

/** The toolbar's cart icon with its badge, and the navigation drawer. */
public class HomePageActivityTest extends ShopTestBase {

    @Test
    public void drawerReachesHomeCategoriesCartAndMyOrders() throws Exception {
        HomePageActivity home = registerThroughApp();
        // Drawer positions 0 to 3 open home, categories, cart and my orders, and each fragment
        // must appear in turn.
        drawer(home, 1);
        waitShown(home, CategoryListFragment.class);
        drawer(home, 2);
        waitShown(home, CartFragment.class);
        drawer(home, 3);
        waitShown(home, OrderHistoryFragment.class);
        drawer(home, 0);
        waitShown(home, HomeFragment.class);
    }

    @Test
    public void cartIconOpensTheCartAndTheBadgeStartsFromTheStoredCount() throws Exception {
        addToCart(registerThroughApp(), PONNI_5KG);
        // menu is static, so it is cleared first; waiting for it to be set again ensures the new
        // activity has built its menu before the badge is read.
        HomePageActivity.menu = null;
        Activity started = startApp(); // a user is stored: straight to a new home page
        waitFor(() -> HomePageActivity.menu != null);
        // The badge reads 1 from the count stored by the earlier session.
        assertEquals("1", badge());
        CartFragment cart = openCart((HomePageActivity) started);
        assertEquals(Arrays.asList("Ponni Rice 5 kg"), rows(loaded(cart, R.id.recyclerview_cartList), R.id.textview_productName));
    }
}
