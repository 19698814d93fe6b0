/*
 * Tests of HomePageActivity's navigation: the drawer titles and the screen each of them opens,
 * then a relaunch with a stored user. In the relaunch, the toolbar badge must start from the
 * stored count before the cart is opened from the icon.
 */
package net.talrolor.aquapoint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.talrolor.aquapoint.Fragments.CartFragment;
import net.talrolor.aquapoint.Fragments.CategoryListFragment;
import net.talrolor.aquapoint.Fragments.HomeFragment;
import net.talrolor.aquapoint.Fragments.OrderHistoryFragment;
import net.talrolor.aquapoint.Login.HomePageActivity;

import org.junit.Test;

/** Jobs 1 (stored user) and 15: the drawer, the toolbar cart icon and its badge. */
public class HomePageActivityTest extends ShopTestBase {

    @Test
    public void drawerReachesHomeCategoriesCartAndMyOrders() throws Exception {
        HomePageActivity home = registerThroughApp();
        ListView drawer = home.findViewById(R.id.drawer_list);
        String[] titles = {"Home", "Categories", "Cart", "My Orders"};
        for (int i = 0; i < titles.length; i++) {
            // Each drawer row view is built directly from the adapter to read its title, with no
            // need to scroll or lay out the list.
            assertEquals(titles[i], ((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.tv_title)).getText());
        }
        drawerClick(home, 1);
        shown(home, CategoryListFragment.class);
        drawerClick(home, 2);
        View cart = shown(home, CartFragment.class).getView();
        // A freshly registered user has an empty cart and no orders, so both screens end on their
        // empty text.
        waitFor(() -> cart.findViewById(R.id.textview_noProducts).getVisibility() == View.VISIBLE);
        drawerClick(home, 3);
        View orders = shown(home, OrderHistoryFragment.class).getView();
        waitFor(() -> orders.findViewById(R.id.textview_noProducts).getVisibility() == View.VISIBLE);
        assertEquals("No orders found", text(orders, R.id.textview_noProducts));
        drawerClick(home, 0);
        shown(home, HomeFragment.class);
    }

    @Test
    public void relaunchWithStoredUserOpensHomeWhoseBadgeStartsFromTheStoredCountAndIconOpensCart() throws Exception {
        withCart("501", "502");
        // The static menu is reset so that the waitFor below passes only once the relaunched
        // activity has built its own menu.
        HomePageActivity.menu = null;
        HomePageActivity home = (HomePageActivity) startApp();
        waitFor(() -> HomePageActivity.menu != null);
        // The badge reads the two-line count stored by withCart, before the cart is fetched again.
        assertEquals("2", badge());
        // settle lets the relaunched home finish its pending work before the icon tap.
        settle(home.getWindow().getDecorView());
        shadowOf(home).clickMenuItem(R.id.ic_cart);
        CartFragment cart = shown(home, CartFragment.class);
        rows(cart, R.id.recyclerview_cartList, 2);
    }
}
