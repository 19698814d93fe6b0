/*
 * Tests that drive HomePageActivity through the home grid, the drawer's category list and a
 * category's subcategory list, checking the row names and where a tap leads. Every test starts
 * from registerThroughApp and reads rows through the helpers of ShopTestBase. The last two tests
 * give the app replies that carry an error and no list. They then check that the All Products row
 * is still listed, because the reply itself cannot have supplied it.
 */
package net.talrolor.aquapoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import java.util.Arrays;

import net.talrolor.aquapoint.Constants.Myconstants;
import net.talrolor.aquapoint.Constants.UrlConstants;
import net.talrolor.aquapoint.Fragments.CategoryListFragment;
import net.talrolor.aquapoint.Fragments.HomeFragment;
import net.talrolor.aquapoint.Fragments.IndividualCategoryListFragment;
import net.talrolor.aquapoint.Fragments.ProductListFragment;
import net.talrolor.aquapoint.Login.HomePageActivity;
import net.talrolor.aquapoint.Utils.PreferenceHandler;

import org.junit.Test;

/** Jobs 3, 4 and 5: home grid, categories and subcategories. */
public class BrowseTest extends ShopTestBase {

    @Test
    public void homeListsSubcategoriesByNameAndTapOpensTheirProducts() throws Exception {
        HomePageActivity home = registerThroughApp();
        RecyclerView grid = rows(shown(home, HomeFragment.class), R.id.recyclerview_homeList, 3);
        assertEquals(Arrays.asList("Bottled Water", "Mineral Water", "Twenty Litre Cans"), column(grid, R.id.list_name));
        // The two product names asserted next belong to Twenty Litre Cans, the third home row.
        ProductListFragment products = homeProducts(home, 2, 2);
        assertEquals(Arrays.asList("Twenty Litre Can Refill", "Twenty Litre Can New"),
                column(rows(products, R.id.recyclerview_ProductList, 2), R.id.textview_productName));
    }

    @Test
    public void backOnHomeFinishesTheActivity() throws Exception {
        HomePageActivity home = registerThroughApp();
        rows(shown(home, HomeFragment.class), R.id.recyclerview_homeList, 3);
        View focused = home.getWindow().getDecorView().findFocus();
        // Back is sent to the focused view, which must be the home fragment's own root view, so
        // the fragment's key handling is what gets tested.
        assertEquals(shown(home).getView(), focused);
        focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The key-down alone must leave the activity running; only the key-up finishes it.
        assertTrue(!home.isFinishing());
        focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void categoriesStartWithAllProductsWhichOpensTheWholeCatalogue() throws Exception {
        HomePageActivity home = registerThroughApp();
        drawerClick(home, 1);
        RecyclerView list = rows(shown(home, CategoryListFragment.class), R.id.recyclerview_categoryList, 4);
        assertEquals(Arrays.asList("All Products", "Water Cans", "Dispensers", "Accessories"),
                column(list, R.id.textview_categoryName));
        // Row 0 is All Products, and its product list must reach ten rows, the whole catalogue.
        tapRow(list, 0);
        rows(shown(home, ProductListFragment.class), R.id.recyclerview_ProductList, 10);
    }

    @Test
    public void categoryTapOpensItsSubcategoriesAndASubcategoryTapItsProducts() throws Exception {
        HomePageActivity home = registerThroughApp();
        drawerClick(home, 1);
        // Row 2 is Dispensers.
        tapRow(rows(shown(home, CategoryListFragment.class), R.id.recyclerview_categoryList, 4), 2);
        // The subcategory list reuses the category list's RecyclerView id and also begins with its
        // own All Products row.
        RecyclerView subcategories = rows(shown(home, IndividualCategoryListFragment.class), R.id.recyclerview_categoryList, 3);
        assertEquals(Arrays.asList("All Products", "Table Top Dispensers", "Bottom Load Dispensers"),
                column(subcategories, R.id.textview_categoryName));
        // Row 2 here is Bottom Load Dispensers, which has a single product.
        tapRow(subcategories, 2);
        RecyclerView products = rows(shown(home, ProductListFragment.class), R.id.recyclerview_ProductList, 1);
        assertEquals(Arrays.asList("Hot and Cold Dispenser"), column(products, R.id.textview_productName));
    }

    @Test
    public void categoriesOfAProviderTheShopRefusesListOnlyAllProductsWhichShowsNoProducts() throws Exception {
        HomePageActivity home = registerThroughApp();
        PreferenceHandler.storePreference(home, Myconstants.providerId, "9"); // answered with an error, without lists
        drawerClick(home, 1);
        // A count of 1 means only the All Products row was listed, with no categories from the
        // refused reply.
        RecyclerView list = rows(shown(home, CategoryListFragment.class), R.id.recyclerview_categoryList, 1);
        assertEquals(Arrays.asList("All Products"), column(list, R.id.textview_categoryName));
        tapRow(list, 0);
        View products = shown(home, ProductListFragment.class).getView();
        // The reply arrives asynchronously, so the test polls until the empty text shows before it
        // checks that the list is hidden.
        waitFor(() -> products.findViewById(R.id.textview_noProducts).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, products.findViewById(R.id.recyclerview_ProductList).getVisibility());
    }

    @Test
    public void subcategoryReplyWithoutItsListShowsOnlyAllProducts() throws Exception {
        HomePageActivity home = registerThroughApp();
        drawerClick(home, 1);
        RecyclerView categories = rows(shown(home, CategoryListFragment.class), R.id.recyclerview_categoryList, 4);
        // The URL is switched only after the categories have loaded, so only the subcategory
        // request gets the error reply.
        UrlConstants.URL_FOR_GET_SUB_CATEGORY_LIST = server.baseUrl() + "/API/LOGIN"; // an error reply, without the list
        tapRow(categories, 2);
        RecyclerView list = rows(shown(home, IndividualCategoryListFragment.class), R.id.recyclerview_categoryList, 1);
        assertEquals(Arrays.asList("All Products"), column(list, R.id.textview_categoryName));
    }
}
