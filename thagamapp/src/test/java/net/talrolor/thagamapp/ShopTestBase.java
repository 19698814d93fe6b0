/*
 * Supplies shared setup and helpers for Robolectric tests that drive the app against the local
 * shop stub. The before-test step also clears the static HomePageActivity.menu, and the after-test
 * step reaches Volley's private queue by reflection to cancel pending requests. All waiting goes
 * through waitFor, which idles the paused main looper in 20 ms steps until a condition holds or 10
 * seconds pass, so replies from background threads get delivered. Navigation helpers build on each
 * other: registerThroughApp starts at the splash, and drawer, openAllProducts, tapRow, openCart
 * and checkout walk the home page's screens, each waiting for its screen and reply before
 * returning.
 */
package net.talrolor.thagamapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.Fragments.CartFragment;
import net.talrolor.thagamapp.Fragments.CategoryListFragment;
import net.talrolor.thagamapp.Fragments.DeliveryAddressFragment;
import net.talrolor.thagamapp.Fragments.ProductDetailsFragment;
import net.talrolor.thagamapp.Fragments.ProductListFragment;
import net.talrolor.thagamapp.Login.HomePageActivity;
import net.talrolor.thagamapp.Login.SplashActivity;
import net.talrolor.thagamapp.Network.VolleySingleton;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/**
 * Starts the shop stand-in once, empties it before each test and points the app's config url at
 * it; helpers wait for the app's network replies, tap list rows and walk the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    /** Rows of "All Products": the catalogue's products 701..709 in catalogue order. */
    protected static final int PONNI_5KG = 0, GROUNDNUT_OIL = 5;

    /**
     * Shared by every test of the run and reset before each one, so one test's data does not carry
     * into the next.
     */
    protected ShopServer server;

    @Before
    public void pointAppAtShopStandIn() {
        // The relative path is resolved against the working directory of the test run.
        server = ShopServer.startOnce(new File("../stubs/shop"));
        server.reset();
        // Set before any activity starts, since startApp's splash loads its config from this url.
        UrlConstants.setUrlOfCofigFile(server.configUrl("7"));
        HomePageActivity.menu = null; // static: would otherwise still hold an earlier test's menu
    }

    /** Replies still on their way when a test ends must not reach the next test's screens. */
    @After
    public void cancelRepliesStillOnTheirWay() throws Exception {
        // The queue is a private field, so it is read by reflection. A filter that accepts every
        // request makes cancelAll drop each one still pending.
        Field queue = VolleySingleton.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.get(VolleySingleton.getInstance(RuntimeEnvironment.getApplication()))).cancelAll(request -> true);
    }

    /** Runs the main looper until the condition holds, as replies arrive from the stand-in. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // The 10 second limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idleFor moves the paused looper's clock on by 20 ms and runs whatever is due,
            // including reply callbacks posted by the network threads.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            // A RuntimeException from the condition counts as false, so conditions may dereference
            // views that do not exist yet. Checked exceptions still propagate and fail the test.
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // views not there yet
            }
            // The limit is checked after the condition, so a condition that is true on the first
            // pass never times out.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // A real sleep gives the stub server and the request threads time to answer between
            // idles.
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for a second, so that replies still on their way are delivered. */
    protected void letRepliesArrive() throws Exception {
        // The condition depends only on time, so this always runs the looper for about a second
        // and returns well within waitFor's 10 second limit.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected void waitForToast(final String text) throws Exception {
        // Only the latest toast is compared, so a later toast replacing the awaited one before a
        // check makes this time out.
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Fills the registration form; country and state take the first real entry. */
    protected void fillRegistration(Activity register, String email) throws Exception {
        final Spinner country = register.findViewById(R.id.spinner_country);
        // Entry 0 is a placeholder ("Select State" for the state list), so the wait is for more
        // than one entry and index 1 is the first real one.
        waitFor(() -> country.getAdapter() != null && country.getAdapter().getCount() > 1);
        country.setSelection(1);
        final Spinner state = register.findViewById(R.id.spinner_sate);
        waitFor(() -> state.getAdapter() != null && state.getAdapter().getCount() > 1);
        state.setSelection(1);
        // Runs what the two selections posted to the looper before the text fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        type(register, R.id.edittext_name, "Asha");
        type(register, R.id.edittext_emailId, email);
        type(register, R.id.edittext_password, "secret");
        type(register, R.id.editext_phoneNumber, "9876543210");
        type(register, R.id.editext_address1, "12 Beach Road");
        type(register, R.id.edittext_address2, "Besant Nagar");
        type(register, R.id.editext_city, "Chennai");
        type(register, R.id.edittext_pincode, "600090");
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Starts the app, registers a new user through its own screen and returns the home page. */
    protected HomePageActivity registerThroughApp() throws Exception {
        // With no stored user, startApp returns the register screen.
        final Activity register = startApp();
        fillRegistration(register, "asha@mail.com");
        register.findViewById(R.id.button_register).performClick();
        // The register reply arrives asynchronously, and the next activity is only started after
        // it.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        // Robolectric records started intents without running them, so the home page is built here
        // by launch().
        HomePageActivity home = (HomePageActivity) launch(shadowOf(register).getNextStartedActivity());
        // menu is static and cleared before each test, so a non-null value means this home page
        // has set it; badge() and openCart rely on it.
        waitFor(() -> HomePageActivity.menu != null);
        settle(home.getWindow().getDecorView());
        return home;
    }

    /** The fragment now shown in the home page's content frame. */
    protected Fragment shown(HomePageActivity home) {
        // Idling first runs pending fragment transactions, so the lookup sees the latest screen.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits until the content frame shows a fragment of the given type, and returns it. */
    protected <F extends Fragment> F waitShown(HomePageActivity home, Class<F> type) throws Exception {
        // Both checks are needed, because a fragment can sit in the frame before its view is
        // created.
        waitFor(() -> type.isInstance(shown(home)) && shown(home).getView() != null);
        return type.cast(shown(home));
    }

    /** The list with that id in the fragment, once it shows at least one row. */
    protected RecyclerView loaded(Fragment fragment, int id) throws Exception {
        final RecyclerView list = fragment.getView().findViewById(id);
        // Requires at least one row, so a reply with an empty list keeps this waiting until it
        // times out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The text each row of the list shows in its view with that id (rows bound off screen too). */
    protected List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : rowViews(list, id)) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** The view with that id of each row of the list, as the adapter binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected List<View> rowViews(RecyclerView list, int id) {
        // Binds every position into its own fresh holder instead of reading on-screen children.
        // Rows outside the visible area are read too, in adapter order, and earlier views are not
        // overwritten by later binds.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> views = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            views.add(holder.itemView.findViewById(id));
        }
        return views;
    }

    /** The row shown at that position, scrolled into view. */
    protected View row(RecyclerView list, int position) throws Exception {
        // Layout runs on the looper, so findViewByPosition returns null until waitFor's idling has
        // laid out the scrolled position.
        list.scrollToPosition(position);
        waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    protected String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    protected int visibility(Fragment fragment, int id) {
        return fragment.getView().findViewById(id).getVisibility();
    }

    /** Waits, as a user would, until the screen's requests are answered (its progress overlay is hidden). */
    protected void settle(View anyView) throws Exception {
        waitFor(() -> {
            // Searches from the root, so any view of the screen will do. A screen with no overlay
            // counts as settled.
            View progress = anyView.getRootView().findViewById(R.id.progressLayout);
            return progress == null || progress.getVisibility() != View.VISIBLE;
        });
    }

    /** Clicks the drawer entry: 0 Home, 1 Categories, 2 Cart, 3 My Orders. */
    protected void drawer(HomePageActivity home, int position) throws Exception {
        settle(home.getWindow().getDecorView());
        ListView list = home.findViewById(R.id.drawer_list);
        // Builds a fresh row view for the click and passes the position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Runs what the click posted, such as the fragment replace.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drawer -> Categories -> "All Products": the product list of every product. */
    protected ProductListFragment openAllProducts(HomePageActivity home) throws Exception {
        drawer(home, 1);
        // Row 0 of the category list is "All Products".
        tapRow(loaded(waitShown(home, CategoryListFragment.class), R.id.recyclerview_categoryList), 0);
        ProductListFragment products = waitShown(home, ProductListFragment.class);
        loaded(products, R.id.recyclerview_ProductList);
        return products;
    }

    /** Adds one of each product at these "All Products" rows through its details screen. */
    protected void addToCart(HomePageActivity home, int... rows) throws Exception {
        // Counts adds so far: after the nth add the stored cart count must read n, for example "1"
        // then "2" for rows 0 and 5.
        int lines = 0;
        for (int row : rows) {
            // Reopens All Products for each row, since the previous details screen has replaced
            // the list.
            ProductListFragment products = openAllProducts(home);
            tapRow(products.getView().findViewById(R.id.recyclerview_ProductList), row);
            ProductDetailsFragment details = waitShown(home, ProductDetailsFragment.class);
            waitFor(() -> text(details, R.id.textview_productName).length() > 0);
            details.getView().findViewById(R.id.button_addToCart).performClick();
            final String expected = String.valueOf(++lines);
            waitFor(() -> expected.equals(PreferenceHandler.getPreferenceFromString(home, Myconstants.cartCount)));
        }
    }

    /** Opens the cart with the toolbar's cart icon and waits for its reply. */
    protected CartFragment openCart(HomePageActivity home) throws Exception {
        settle(home.getWindow().getDecorView());
        // Clicks the menu item by its id through the shadow, which calls the activity's item
        // handling.
        shadowOf(home).clickMenuItem(R.id.ic_cart);
        CartFragment cart = waitShown(home, CartFragment.class);
        waitFor(() -> visibility(cart, R.id.progressLayout) == View.GONE);
        return cart;
    }

    /** Cart -> Checkout: the delivery address form, once prefilled from the server. */
    protected DeliveryAddressFragment checkout(HomePageActivity home) throws Exception {
        // openCart has already waited for the cart's overlay to hide before the checkout click.
        openCart(home).getView().findViewById(R.id.button_checkout).performClick();
        DeliveryAddressFragment address = waitShown(home, DeliveryAddressFragment.class);
        // A non-empty pincode marks that the server's prefill reply has been applied.
        waitFor(() -> text(address, R.id.edittext_pincode).length() > 0);
        return address;
    }

    /** The count the toolbar's cart badge draws. */
    protected String badge() throws Exception {
        // The cart icon is a layer drawable. Its count layer is a CountDrawable whose private
        // count field holds the string it draws.
        LayerDrawable icon = (LayerDrawable) HomePageActivity.menu.findItem(R.id.ic_cart).getIcon();
        Field count = CountDrawable.class.getDeclaredField("count");
        count.setAccessible(true);
        return (String) count.get(icon.findDrawableByLayerId(R.id.ic_group_count));
    }

    /** Starts the launcher and returns the activity it opens once the config is loaded. */
    protected Activity startApp() throws Exception {
        // setup() takes the splash through create, start and resume, which is when it sends its
        // config request.
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash records its next activity once the config reply has arrived.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return launch(next);
    }

    protected Activity launch(Intent intent) throws Exception {
        // Resolves the class named by the intent's component and builds it with the same intent,
        // so its extras reach the new activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tap on the row at the given position, as a finger would give it. */
    protected void tapRow(RecyclerView list, int position) throws Exception {
        // Waits for the screen's overlay to hide first, so the tap lands on rows filled by the
        // reply.
        settle(list);
        touchRow(list, position);
        // Runs what the tap started, such as the replace with the details screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The finger's touch alone: what it starts is left for the main looper to run. */
    protected void touchRow(RecyclerView list, int position) throws Exception {
        View row = row(list, position);
        // The row's centre, in the list's own coordinates, since getLeft and getTop are relative
        // to the parent list.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and then an up 10 ms later at the same point form a tap for the list's touch
        // handling.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
