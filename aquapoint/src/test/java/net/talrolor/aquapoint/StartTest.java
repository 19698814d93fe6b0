/*
 * Covers startup and registration against ShopServer. The splash loads the config and opens
 * registration, country and state spinners fill from the server, and a valid form leads to the
 * home page. The refusal tests stay on the register screen and check for a toast. They include a
 * missing state, an email already taken on the server and a state list request that cannot
 * connect. Spinner contents are read through names(), which inflates each adapter row.
 */
package net.talrolor.aquapoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.talrolor.aquapoint.Constants.UrlConstants;
import net.talrolor.aquapoint.Fragments.HomeFragment;
import net.talrolor.aquapoint.Login.HomePageActivity;
import net.talrolor.aquapoint.Login.RegisterActivity;
import net.talrolor.aquapoint.Login.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1 and 2: the launcher, registration and its refusals. */
public class StartTest extends ShopTestBase {

    @Test
    public void launcherLoadsConfigRegistersAndShowsHome() throws Exception {
        HomePageActivity home = registerThroughApp();
        assertTrue(shown(home) instanceof HomeFragment);
        // The home grid of provider 5 must show three rows, the first named "Bottled Water".
        RecyclerView list = rows(shown(home), R.id.recyclerview_homeList, 3);
        assertEquals("Bottled Water", text(row(list, 0), R.id.list_name));
    }

    @Test
    public void stateSpinnerListsOnlyTheChosenCountrysStates() throws Exception {
        Activity register = startApp();
        Spinner country = register.findViewById(R.id.spinner_country);
        // Three entries are the placeholder plus two countries.
        waitFor(() -> country.getAdapter() != null && country.getAdapter().getCount() == 3);
        Spinner state = register.findViewById(R.id.spinner_sate);
        country.setSelection(2); // Sri Lanka
        waitFor(() -> state.getAdapter() != null && state.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Select State", "Western Province", "Central Province"), names(state));
        // Switching from Sri Lanka back to India must replace the state entries: four entries, not
        // three states added to the first ones.
        country.setSelection(1); // India
        waitFor(() -> state.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList("Select State", "Tamil Nadu", "Kerala", "Karnataka"), names(state));
    }

    @Test
    public void emailWithAPlusAndAHyphenatedDomainRegisters() throws Exception {
        Activity register = startApp();
        fillRegistration(register, "asha+shop@aqua-point.com");
        register.findViewById(R.id.button_register).performClick();
        // The server accepts any non-empty email, so reaching the next activity shows that the
        // app's own email check allows "+" and a hyphenated domain.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
    }

    @Test
    public void countryAndStateListThatFailsHidesTheOverlayAndSaysSo() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Overwritten after the splash has parsed the config but before the register screen asks
        // for states. Only that request goes to an unreachable port.
        UrlConstants.URL_FOR_GET_STATE_LIST = "http://127.0.0.1:1/"; // nothing listens there
        Activity register = launch(shadowOf(splash).getNextStartedActivity());
        expectToast("Unable to reach the server");
        // The overlay must be hidden again after the failed request, or the screen would stay
        // blocked.
        assertEquals(View.GONE, register.findViewById(R.id.progressLayout).getVisibility());
    }

    @Test
    public void registerWithoutStateIsRefusedWithItsMessage() throws Exception {
        Activity register = startApp();
        fillRegistration(register, "asha@mail.com");
        ((Spinner) register.findViewById(R.id.spinner_sate)).setSelection(0);
        idle();
        register.findViewById(R.id.button_register).performClick();
        expectToast("Please select your state");
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void registerWithTakenEmailShowsServersMessageAndStays() throws Exception {
        registerThroughApp();
        Activity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fillRegistration(again, "asha@mail.com");
        again.findViewById(R.id.button_register).performClick();
        // The toast text is the server's refusal message passed through as is.
        expectToast("Email id already exists");
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(!again.isFinishing());
    }

    private static List<String> names(Spinner spinner) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // getView with no view to reuse inflates a fresh row for each entry; the name is read
            // from its spinnerText view.
            TextView row = spinner.getAdapter().getView(i, null, spinner).findViewById(R.id.spinnerText);
            out.add(row.getText().toString());
        }
        return out;
    }
}
