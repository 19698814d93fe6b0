/*
 * Checks the start of the app. The splash loads the config and opens the register screen, or the
 * home page when a user id is stored. Registration rejects a missing country, a malformed email
 * and a taken email. On success it stores the user's name and opens the home page with its
 * subcategory names. Two tests build RegisterActivity themselves: one with create() only, so no
 * reply can arrive before it acts, and one with the state-list url pointed at a closed port.
 */
package net.talrolor.thagamapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.Constants.UrlConstants;
import net.talrolor.thagamapp.Fragments.HomeFragment;
import net.talrolor.thagamapp.Login.HomePageActivity;
import net.talrolor.thagamapp.Login.RegisterActivity;
import net.talrolor.thagamapp.Login.SplashActivity;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends ShopTestBase {

    @Test
    public void launcherLoadsConfigRegistersAndShowsHomeSubcategoriesByName() throws Exception {
        Activity register = startApp();
        // A fresh start, with no stored user, must land on the register screen.
        assertTrue(register instanceof RegisterActivity);
        fillRegistration(register, "asha@mail.com");
        Spinner state = register.findViewById(R.id.spinner_sate);
        // Read after fillRegistration picked an entry; entry 0 is the placeholder.
        assertEquals(Arrays.asList("Select State", "Tamil Nadu", "Kerala", "Karnataka"), entries(state));
        register.findViewById(R.id.button_register).performClick();
        waitForToast("Registered successfully");
        assertEquals("Asha", PreferenceHandler.getPreferenceFromString(register, Myconstants.userName));
        // The success toast came first, so the home page's intent is already recorded.
        HomePageActivity home = (HomePageActivity) launch(shadowOf(register).getNextStartedActivity());
        RecyclerView list = loaded(waitShown(home, HomeFragment.class), R.id.recyclerview_homeList);
        // Expects these names, in this order, in the home list.
        assertEquals(Arrays.asList("Basmati Rice", "Millets", "Ponni Rice"), rows(list, R.id.list_name));
    }

    @Test
    public void registerBeforeCountryAndStateListsLoadAsksForCountry() throws Exception {
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Created only: the main looper does not run, so the list reply cannot arrive meanwhile.
        Activity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(splash).getNextStartedActivity()).create().get();
        // A null adapter proves the country list reply has not been applied, so the click below
        // meets an empty country spinner.
        assertNull(((Spinner) register.findViewById(R.id.spinner_country)).getAdapter());
        type(register, R.id.edittext_name, "Asha");
        type(register, R.id.edittext_emailId, "asha@mail.com");
        type(register, R.id.edittext_password, "secret");
        type(register, R.id.editext_phoneNumber, "9876543210");
        register.findViewById(R.id.button_register).performClick();
        // Read at once, with no waiting, so the toast must come from the click's own checks and
        // not from a server reply.
        assertEquals("Please select your country", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void malformedEmailIsRefusedWithItsMessage() throws Exception {
        Activity register = startApp();
        fillRegistration(register, "asha@mail");
        register.findViewById(R.id.button_register).performClick();
        waitForToast("Please enter the valid email id");
        // No recorded next activity shows that the refusal stopped the flow before the home page.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void emailWithAPlusAndAHyphenatedDomainRegisters() throws Exception {
        Activity register = startApp();
        // Both a plus in the local part and a hyphen in the domain must pass the email check.
        fillRegistration(register, "asha+shop@my-mail.com");
        register.findViewById(R.id.button_register).performClick();
        waitForToast("Registered successfully");
    }

    @Test
    public void failedCountryAndStateListHidesTheOverlayAndSaysSo() throws Exception {
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        UrlConstants.URL_FOR_GET_STATE_LIST = "http://127.0.0.1:1/"; // a closed port; the next start's config resets it
        // Launched only after the url change, so its state list request goes to the closed port.
        Activity register = launch(shadowOf(splash).getNextStartedActivity());
        waitForToast("Unable to reach the server");
        // On failure the overlay must be hidden, not left covering the form.
        assertEquals(View.GONE, register.findViewById(R.id.progressLayout).getVisibility());
    }

    @Test
    public void takenEmailIsRefusedWithTheServersMessage() throws Exception {
        HomePageActivity home = registerThroughApp();
        // Clearing the stored id makes the next start show the register screen again, while the
        // server still holds the first registration.
        PreferenceHandler.clearPreferenceParticularData(home, Myconstants.userId);
        Activity register = startApp();
        assertTrue(register instanceof RegisterActivity);
        fillRegistration(register, "asha@mail.com");
        register.findViewById(R.id.button_register).performClick();
        waitForToast("Email id already exists");
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void launcherOpensHomeWhenAUserIsStored() throws Exception {
        // Stored before the splash starts, since the splash chooses its next screen from the
        // stored user id.
        PreferenceHandler.storePreference(RuntimeEnvironment.getApplication(), Myconstants.userId, "1");
        assertTrue(startApp() instanceof HomePageActivity);
    }

    /**
     * Each entry's text is read from the view the adapter builds for it, through its spinnerText
     * view.
     */
    private List<String> entries(Spinner spinner) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            names.add(((TextView) spinner.getAdapter().getView(i, null, spinner).findViewById(R.id.spinnerText)).getText().toString());
        }
        return names;
    }
}
