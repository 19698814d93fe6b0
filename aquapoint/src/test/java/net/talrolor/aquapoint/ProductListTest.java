/*
 * Exercises the product list's bottom tabs, its search box and row taps on the full catalogue list
 * of provider 5, reached through Drawer, Categories and All Products. Each tab tap goes through
 * tab(), which clicks the AHBottomNavigation item and idles the looper so the re-sorted adapter is
 * in place. Rows are read with column()/row() from the base class. The expected orders are in the
 * price table at the top of the class.
 */
package net.talrolor.aquapoint;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.util.Arrays;
import java.util.List;

import net.talrolor.aquapoint.Fragments.CategoryListFragment;
import net.talrolor.aquapoint.Fragments.IndividualCategoryListFragment;
import net.talrolor.aquapoint.Fragments.ProductDetailsFragment;
import net.talrolor.aquapoint.Fragments.ProductListFragment;
import net.talrolor.aquapoint.Login.HomePageActivity;

import org.junit.Test;

/** Job 6: the product list's tabs, search and taps (all products of provider 5 unless said). */
public class ProductListTest extends ShopTestBase {

    // catalogue order 501..510 and prices; low to high by price: 505 65, 503 85.5, 504 99.75,
    // 501 120, 508 149.5, 502 250, 510 350, 509 499, 506 1450, 507 8999.99
    private static final List<String> LOW_TO_HIGH = Arrays.asList("Rs.65", "Rs.85.5", "Rs.99.75", "Rs.120", "Rs.149.5",
            "Rs.250", "Rs.350", "Rs.499", "Rs.1450", "Rs.8999.99");

    @Test
    public void tabsSortByPriceShowOffersAndResetToServerOrder() throws Exception {
        ProductListFragment products = allProducts(registerThroughApp());
        tab(products, 1);
        assertEquals(LOW_TO_HIGH, column(list(products, 10), R.id.textview_productAmount));
        tab(products, 2);
        List<String> highToLow = column(list(products, 10), R.id.textview_productAmount);
        assertEquals(Arrays.asList("Rs.8999.99", "Rs.1450", "Rs.499", "Rs.350", "Rs.250", "Rs.149.5", "Rs.120",
                "Rs.99.75", "Rs.85.5", "Rs.65"), highToLow);
        // The offers tab keeps the order of the last sort. After high-to-low the five offer
        // products come out as 507, 508, 501, 503, 505. The unsorted case is in
        // tapOnOffersTabOpensTheTappedProduct, where they come out as 501, 503, 505, 507, 508.
        tab(products, 3); // offer products (IsPromocode Y) in the high-to-low order: 507, 508, 501, 503, 505
        RecyclerView offers = list(products, 5);
        assertEquals(Arrays.asList("Hot and Cold Dispenser", "Manual Can Pump", "Twenty Litre Can Refill",
                "Half Litre Bottles Pack of 24", "Mineral Water Five Litre"), column(offers, R.id.textview_productName));
        assertEquals(View.VISIBLE, row(offers, 0).findViewById(R.id.offers_lable).getVisibility());
        tab(products, 0);
        // Tab 0 brings back the catalogue order 501..510, whose prices are in the table above
        // LOW_TO_HIGH.
        assertEquals(Arrays.asList("Rs.120", "Rs.250", "Rs.85.5", "Rs.99.75", "Rs.65", "Rs.1450", "Rs.8999.99",
                "Rs.149.5", "Rs.499", "Rs.350"), column(list(products, 10), R.id.textview_productAmount));
        // Row 1 after the reset is product 502, which is not among the offer products 501, 503,
        // 505, 507, 508, so its offer label is hidden.
        assertEquals(View.GONE, row(list(products, 10), 1).findViewById(R.id.offers_lable).getVisibility());
    }

    @Test
    public void tapOnResetTabAfterASortOpensTheTappedProduct() throws Exception {
        // After a low-to-high sort, row 0 would be product 505 (Rs.65). Tapping row 0 after the
        // reset must open 501, "Twenty Litre Can Refill". This shows the tap handler reads the
        // list as it is now shown, not the sorted copy.
        HomePageActivity home = registerThroughApp();
        ProductListFragment products = allProducts(home);
        tab(products, 1);
        tab(products, 0);
        tapRow(list(products, 10), 0);
        expectText("Twenty Litre Can Refill", shown(home, ProductDetailsFragment.class).getView().findViewById(R.id.textview_productName));
    }

    @Test
    public void tapOnOffersTabOpensTheTappedProduct() throws Exception {
        HomePageActivity home = registerThroughApp();
        ProductListFragment products = allProducts(home);
        tab(products, 3); // 501, 503, 505, 507, 508
        // With no sort before the offers tab, the rows keep catalogue order, so row 1 is 503,
        // "Half Litre Bottles Pack of 24".
        tapRow(list(products, 5), 1);
        expectText("Half Litre Bottles Pack of 24", shown(home, ProductDetailsFragment.class).getView().findViewById(R.id.textview_productName));
    }

    @Test
    public void searchFiltersByNameAndNoMatchShowsNoProductsText() throws Exception {
        ProductListFragment products = allProducts(registerThroughApp());
        SearchView search = products.getView().findViewById(R.id.searchView);
        View noProducts = products.getView().findViewById(R.id.textview_noProducts);
        // setQuery with submit false only fires the text-change listener. "PUMP" in capitals still
        // matches both pump names, so the filter ignores case.
        search.setQuery("PUMP", false);
        assertEquals(Arrays.asList("Manual Can Pump", "Electric Can Pump"), column(list(products, 2), R.id.textview_productName));
        assertEquals(View.GONE, noProducts.getVisibility());
        search.setQuery("kettle", false);
        // Waits until the adapter holds no rows, so the text check below runs after the filter has
        // been applied.
        list(products, 0);
        assertEquals(View.VISIBLE, noProducts.getVisibility());
    }

    @Test
    public void offersTabWithoutOfferProductsShowsNoProductsText() throws Exception {
        HomePageActivity home = registerThroughApp();
        drawerClick(home, 1);
        // Category row 2, then subcategory row 1, leads to a list holding only product 506.
        tapRow(rows(shown(home, CategoryListFragment.class), R.id.recyclerview_categoryList, 4), 2);
        tapRow(rows(shown(home, IndividualCategoryListFragment.class), R.id.recyclerview_categoryList, 3), 1);
        ProductListFragment products = shown(home, ProductListFragment.class);
        list(products, 1); // 506, not an offer product
        // Switching to offers must empty the list. The list itself is hidden and the no-products
        // text is shown in its place.
        tab(products, 3);
        assertEquals(View.VISIBLE, products.getView().findViewById(R.id.textview_noProducts).getVisibility());
        assertEquals(View.GONE, products.getView().findViewById(R.id.recyclerview_ProductList).getVisibility());
    }

    /** A tap on the bottom navigation's tab: 0 reset, 1 low-high, 2 high-low, 3 offers. */
    private void tab(ProductListFragment products, int position) {
        AHBottomNavigation tabs = products.getView().findViewById(R.id.bottom_navigation);
        // performClick only queues the tab's work on the main looper. idle() runs it, so the
        // caller reads the re-sorted list rather than the old one.
        tabs.getViewAtPosition(position).performClick();
        idle();
    }

    private RecyclerView list(ProductListFragment products, int count) throws Exception {
        // Fails the test when the adapter does not reach exactly count rows within the wait time.
        return rows(products, R.id.recyclerview_ProductList, count);
    }
}
