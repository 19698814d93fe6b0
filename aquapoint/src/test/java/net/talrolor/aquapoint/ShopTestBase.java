package net.talrolor.aquapoint;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import net.talrolor.aquapoint.Constants.UrlConstants;
import net.talrolor.aquapoint.Login.HomePageActivity;
import net.talrolor.aquapoint.Login.SplashActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/**
 * Starts the shop stand-in once, empties it before each test and points the app's config url at
 * it; helpers wait for the app's network replies and tap list rows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    protected ShopServer server;

    @Before
    public void pointAppAtShopStandIn() {
        server = ShopServer.startOnce(new File("../stubs/shop"));
        server.reset();
        UrlConstants.setUrlOfCofigFile(server.configUrl("5"));
    }

    /** Runs the main looper until the condition holds, as replies arrive from the stand-in. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // views not there yet
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    protected void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Fills the registration form; country and state take the first real entry. */
    protected void fillRegistration(Activity register, String email) throws Exception {
        final Spinner country = register.findViewById(R.id.spinner_country);
        waitFor(() -> country.getAdapter() != null && country.getAdapter().getCount() > 1);
        country.setSelection(1);
        final Spinner state = register.findViewById(R.id.spinner_sate);
        waitFor(() -> state.getAdapter() != null && state.getAdapter().getCount() > 1);
        state.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) register.findViewById(R.id.edittext_name)).setText("Asha");
        ((TextView) register.findViewById(R.id.edittext_emailId)).setText(email);
        ((TextView) register.findViewById(R.id.edittext_password)).setText("secret");
        ((TextView) register.findViewById(R.id.editext_phoneNumber)).setText("9876543210");
        ((TextView) register.findViewById(R.id.editext_address1)).setText("12 Beach Road");
        ((TextView) register.findViewById(R.id.edittext_address2)).setText("Besant Nagar");
        ((TextView) register.findViewById(R.id.editext_city)).setText("Chennai");
        ((TextView) register.findViewById(R.id.edittext_pincode)).setText("600090");
    }

    /** Starts the app, registers a new user through its own screen and returns the home page. */
    protected HomePageActivity registerThroughApp() throws Exception {
        final Activity register = startApp();
        fillRegistration(register, "asha@mail.com");
        register.findViewById(R.id.button_register).performClick();
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        HomePageActivity home = (HomePageActivity) launch(shadowOf(register).getNextStartedActivity());
        waitFor(() -> HomePageActivity.menu != null);
        return home;
    }

    /** The fragment now shown in the home page's content frame. */
    protected Fragment shown(HomePageActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Starts the launcher and returns the activity it opens once the config is loaded. */
    protected Activity startApp() throws Exception {
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return launch(next);
    }

    protected Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tap on the row at the given position, as a finger would give it. */
    protected void tapRow(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
