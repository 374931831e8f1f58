/*
 * Robolectric tests that drive the account screens through their views: login, registration,
 * password reminder, profile editing, password change, account deletion and newsletter sign-up.
 * Each test starts from a fresh MainActivity that setUp launches with market PL and language en,
 * and the English message texts the tests look for depend on that language. Requests go to the
 * server named by the server.url property, and post checks results there directly through HTTP
 * status codes. Addresses built from System.nanoTime give each run an unused account, while ANNA
 * is a fixed account that must already exist and be active with password Secret12.
 */
package pl.norletro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.activities.NewsletterConfirmedActivity;
import pl.norletro.mobile.activities.RegisterConfirmedActivity;
import pl.norletro.mobile.activities.RemindRemindedActivity;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.interfaces.Filterable;
import pl.norletro.mobile.rest.Headers;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String ANNA = "anna.nowak@example.com";
    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.prepare();
        AppHost.configure("PL", "en");
        main = AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    @Test
    public void logInFromTheMenu() {
        click(main, R.id.fragment_menu__item_login);
        View button = main.findViewById(R.id.fragment_login__login_button);
        // The gray background while the fields are empty and the dark red one once both are filled
        // show that typing enables the button.
        assertEquals(R.drawable.button_gray, shadowOf(button.getBackground()).getCreatedFromResId());
        type(main, R.id.fragment_login__email, "anna.nowak");
        type(main, R.id.fragment_login__password, "Secret12");
        assertEquals(R.drawable.button_darkred, shadowOf(button.getBackground()).getCreatedFromResId());
        // "anna.nowak" has no @, so the form refuses it with the e-mail message.
        click(main, R.id.fragment_login__login_button);
        see(main, "Enter a valid e-mail address.");
        // A well-formed address whose account is not active yet gets a different message from a
        // wrong password.
        type(main, R.id.fragment_login__email, "new.user@example.com");
        click(main, R.id.fragment_login__login_button);
        see(main, "Your account is not active yet.");
        type(main, R.id.fragment_login__email, ANNA);
        type(main, R.id.fragment_login__password, "Wrong123");
        click(main, R.id.fragment_login__login_button);
        see(main, "Incorrect e-mail or password.");
        // After three failed attempts, no user may be stored.
        assertNull(SharedUserData.getInstance(main).getUser());
        logIn(ANNA, "Secret12");
        assertEquals(View.GONE, main.findViewById(R.id.fragment_menu__item_login).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_menu__item_logout).getVisibility());
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_logout).isVisible());
        assertNotNull(SharedUserData.getInstance(main).getUser().getToken());
    }

    @Test
    public void registerCreatesTheProfile() throws IOException {
        // The four failing clicks pin the order of the form's checks: terms first, then the
        // password rule, then the repeat match, then an address already taken. Each fix reveals
        // only the next message.
        Activity register = menu(R.id.fragment_menu__item_register);
        type(register, R.id.fragment_registration__email, ANNA);
        type(register, R.id.fragment_registration__password, "secretpw");
        type(register, R.id.fragment_registration__password_repeat, "Secret21");
        click(register, R.id.fragment_register__register_button);
        see(register, "Please accept the terms.");
        check(register, R.id.fragment_register__first_permission);
        check(register, R.id.fragment_register__second_permission);
        click(register, R.id.fragment_register__register_button);
        see(register, "The password must have");
        type(register, R.id.fragment_registration__password, "Secret12");
        click(register, R.id.fragment_register__register_button);
        see(register, "The passwords do not match.");
        type(register, R.id.fragment_registration__password_repeat, "Secret12");
        click(register, R.id.fragment_register__register_button);
        see(register, "This e-mail may already be registered.");
        String email = "reg" + System.nanoTime() + "@example.com";
        type(register, R.id.fragment_registration__email, email);
        click(register, R.id.fragment_register__register_button);
        AppHost.waitFor(register::isFinishing);
        Activity confirmed = AppHost.next(register);
        assertTrue(confirmed instanceof RegisterConfirmedActivity);
        see(confirmed, "Your account has been created.");
        // Proves the account exists on the server, independent of the UI.
        assertEquals(200, authenticate(email, "Secret12"));
    }

    @Test
    public void remindPassword() {
        Activity remind = menu(R.id.fragment_menu__item_remind);
        type(remind, R.id.fragment_remind__remind_email, "nobody@example.com");
        click(remind, R.id.fragment_remind__remind_button);
        see(remind, "The password could not be reset.");
        type(remind, R.id.fragment_remind__remind_email, ANNA);
        click(remind, R.id.fragment_remind__remind_button);
        // The reminder request completes asynchronously, so the test waits until an activity has
        // been started before taking it.
        AppHost.waitFor(() -> shadowOf(remind).peekNextStartedActivity() != null);
        assertTrue(AppHost.next(remind) instanceof RemindRemindedActivity);
    }

    @Test
    public void profileAddsChangesAndDeletesSections() throws IOException {
        // The profile is created through REST, so this test covers only the profile screens.
        String email = newProfile();
        logIn(email, "Secret12");
        Activity profile = menu(R.id.fragment_menu__item_profile);
        assertEquals(email, text(profile, R.id.fragment_profile__email));
        click(profile, R.id.fragment_profile__personal_data_add_button);
        pick(profile, R.id.fragment_profile__user_title, "Mr");
        type(profile, R.id.fragment_profile__name, "Jan");
        type(profile, R.id.fragment_profile__last_name, "Kowalski");
        check(profile, R.id.fragment_profile__personal_data_permission);
        click(profile, R.id.fragment_profile__address_add_button);
        type(profile, R.id.fragment_profile__address_street, "Long 1");
        type(profile, R.id.fragment_profile__address_code, "00-950");
        type(profile, R.id.fragment_profile__address_city, "Warsaw");
        pick(profile, R.id.fragment_profile__address_country, "Germany");
        check(profile, R.id.fragment_profile__address_permission);
        click(profile, R.id.fragment_profile__phone_add_button);
        pick(profile, R.id.fragment_profile__phone_country, "Poland");
        // "0601" makes the save fail, and the error lands on the phone number field while the
        // other sections keep their input.
        type(profile, R.id.fragment_profile__phone_number, "0601");
        check(profile, R.id.fragment_profile__phone_permission);
        click(profile, R.id.fragment_profile__card_add_button);
        pick(profile, R.id.fragment_profile__card_line, "Miles And More");
        type(profile, R.id.fragment_profile__card_number, "992233");
        check(profile, R.id.fragment_profile__card_permission);
        click(profile, R.id.fragment_profile__change_button);
        see(profile, "Correct the marked fields.");
        assertNotNull(((EditText) profile.findViewById(R.id.fragment_profile__phone_number)).getError());
        type(profile, R.id.fragment_profile__phone_number, "601234567");
        save(profile);
        // The profile opened again shows what was saved; its card passes the form rules when saved again.
        profile.finish();
        profile = menu(R.id.fragment_menu__item_profile);
        // shown[i] is the text expected in fields[i]; both arrays must keep the same order and
        // length.
        String[] shown = {"Mr", "Jan", "Kowalski", "Long 1", "00-950", "Warsaw", "Germany", "Poland", "601234567", "Miles And More", "992233"};
        int[] fields = {R.id.fragment_profile__user_title, R.id.fragment_profile__name, R.id.fragment_profile__last_name,
                R.id.fragment_profile__address_street, R.id.fragment_profile__address_code, R.id.fragment_profile__address_city,
                R.id.fragment_profile__address_country, R.id.fragment_profile__phone_country, R.id.fragment_profile__phone_number,
                R.id.fragment_profile__card_line, R.id.fragment_profile__card_number};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(shown[i], text(profile, fields[i]));
        }
        // The reopened profile is read-only; the edit menu item turns the form editable again.
        shadowOf(profile).clickMenuItem(R.id.menu_edit);
        type(profile, R.id.fragment_profile__address_city, "Krakow");
        save(profile);
        assertEquals("Krakow", text(profile, R.id.fragment_profile__address_city));
        click(profile, R.id.fragment_profile__card_delete);
        // profile is reassigned above, so it cannot be captured by the lambda; this copy is
        // effectively final.
        Activity reloaded = profile;
        // Deleting the card reloads the profile, which is finished once the card's add button is
        // visible again.
        AppHost.waitFor(() -> reloaded.findViewById(R.id.fragment_profile__card_add_button).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, profile.findViewById(R.id.fragment_profile__card_container).getVisibility());
    }

    @Test
    public void changePasswordFromTheProfile() throws IOException {
        String email = newProfile();
        logIn(email, "Secret12");
        Activity profile = menu(R.id.fragment_menu__item_profile);
        click(profile, R.id.fragment_profile__change_password);
        Activity change = AppHost.next(profile);
        type(change, R.id.fragment_change_password__old_password, "Secret12");
        type(change, R.id.fragment_change_password__password, "Better34");
        type(change, R.id.fragment_change_password__password_repeat, "Better34");
        click(change, R.id.fragment_change_password__change_password);
        AppHost.waitFor(change::isFinishing);
        // 403 for the old password and 200 for the new one show that the change reached the
        // server.
        assertEquals(403, authenticate(email, "Secret12"));
        assertEquals(200, authenticate(email, "Better34"));
    }

    @Test
    public void deleteAccountAfterConfirming() throws IOException {
        String email = newProfile();
        logIn(email, "Secret12");
        Activity profile = menu(R.id.fragment_menu__item_profile);
        click(profile, R.id.fragment_profile__delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm__confirm).performClick();
        AppHost.waitFor(profile::isFinishing);
        // Deletion also clears the stored user in the app.
        assertNull(SharedUserData.getInstance(main).getUser());
        assertEquals(403, authenticate(email, "Secret12"));
    }

    @Test
    public void newsletterSignUpFromTheMenu() {
        click(main, R.id.fragment_menu__item_newsletter);
        String email = "news" + System.nanoTime() + "@example.com";
        // The address has no @, yet the first click reports only the missing consent, so the
        // consent check comes before the e-mail check.
        type(main, R.id.fragment_newsletter__email, "news.example.com");
        type(main, R.id.fragment_newsletter__first_name, "Ewa");
        click(main, R.id.fragment_newsletter__sign_up_for_newsletter_button);
        see(main, "Please accept the consent.");
        check(main, R.id.fragment_newsletter__accept_checkbox);
        click(main, R.id.fragment_newsletter__sign_up_for_newsletter_button);
        EditText mail = (EditText) main.findViewById(R.id.fragment_newsletter__email);
        assertEquals("Enter a valid e-mail address.", String.valueOf(mail.getError()));
        mail.setText(email);
        click(main, R.id.fragment_newsletter__sign_up_for_newsletter_button);
        AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity confirmed = AppHost.next(main);
        assertTrue(confirmed instanceof NewsletterConfirmedActivity);
        click(confirmed, R.id.fragment_newsletter_signed_up__return_to_main_page_button);
        assertTrue(confirmed.isFinishing());
        // Returning from the confirmation puts the START fragment back into MainActivity.
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("START") != null);
        // The server holds the subscription: the same e-mail again is refused.
        click(main, R.id.fragment_menu__item_newsletter);
        type(main, R.id.fragment_newsletter__email, email);
        type(main, R.id.fragment_newsletter__first_name, "Ewa");
        check(main, R.id.fragment_newsletter__accept_checkbox);
        click(main, R.id.fragment_newsletter__sign_up_for_newsletter_button);
        EditText again = (EditText) main.findViewById(R.id.fragment_newsletter__email);
        // The refusal comes from the server, so the test waits for the field error instead of
        // reading it at once.
        AppHost.waitFor(() -> "Signing up for the newsletter failed.".equals(String.valueOf(again.getError())));
    }

    /**
     * On a large landscape screen each form shows its confirmation beside itself instead of
     * starting a new activity.
     */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletFormsShowTheirConfirmationsInPlace() {
        Activity register = menu(R.id.fragment_menu__item_register);
        type(register, R.id.fragment_registration__email, "tab" + System.nanoTime() + "@example.com");
        type(register, R.id.fragment_registration__password, "Secret12");
        type(register, R.id.fragment_registration__password_repeat, "Secret12");
        check(register, R.id.fragment_register__first_permission);
        check(register, R.id.fragment_register__second_permission);
        submit(register, R.id.fragment_register__register_button, R.id.tablet_register__confirmed);
        Activity remind = menu(R.id.fragment_menu__item_remind);
        type(remind, R.id.fragment_remind__remind_email, ANNA);
        submit(remind, R.id.fragment_remind__remind_button, R.id.tablet_remind__reminded);
        click(main, R.id.fragment_menu__item_newsletter);
        type(main, R.id.fragment_newsletter__email, "tab" + System.nanoTime() + "@example.com");
        type(main, R.id.fragment_newsletter__first_name, "Ewa");
        check(main, R.id.fragment_newsletter__accept_checkbox);
        submit(main, R.id.fragment_newsletter__sign_up_for_newsletter_button, R.id.tablet_newsletter__confirmed);
    }

    /** Clicks the form's button; the confirmation beside the form loses its cover. */
    private static void submit(Activity a, int button, int confirmation) {
        // The empty-view title inside the confirmation is shown until the submission succeeds; the
        // final assertion checks that no activity was started instead.
        View cover = a.findViewById(confirmation).findViewById(R.id.empty_view__title);
        assertTrue(cover.isShown());
        click(a, button);
        AppHost.waitFor(() -> !cover.isShown());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    /**
     * Done once the profile menu item becomes visible, which happens only after a successful
     * login.
     */
    private void logIn(String email, String password) {
        click(main, R.id.fragment_menu__item_login);
        type(main, R.id.fragment_login__email, email);
        type(main, R.id.fragment_login__password, password);
        click(main, R.id.fragment_login__login_button);
        AppHost.waitFor(() -> main.findViewById(R.id.fragment_menu__item_profile).getVisibility() == View.VISIBLE);
    }

    /** Clicks a drawer menu item that starts an activity and starts it. */
    private Activity menu(int item) {
        click(main, item);
        return AppHost.next(main);
    }

    /** Saves the profile form and waits for the reloaded profile. */
    private static void save(Activity profile) {
        click(profile, R.id.fragment_profile__change_button);
        // A GONE change button marks the end of edit mode, which comes with the reloaded profile.
        AppHost.waitFor(() -> profile.findViewById(R.id.fragment_profile__change_button).getVisibility() == View.GONE);
    }

    /** Opens the picker of a field and taps the row with the text. */
    private static void pick(Activity a, int field, String row) {
        click(a, field);
        Activity filter = AppHost.next(a);
        ListView list = (ListView) filter.findViewById(R.id.fragment_filter__listview);
        AppHost.waitFor(() -> list.getCount() > 0);
        // No break: every row with the text is clicked. If none matches, the filter stays open and
        // the isFinishing assertion fails.
        for (int i = 0; i < list.getCount(); i++) {
            if (((Filterable) list.getItemAtPosition(i)).getName().equals(row)) list.performItemClick(null, i, i);
        }
        assertTrue(filter.isFinishing());
        // Lets the chosen value reach the field before it is compared.
        AppHost.idle(200);
        assertEquals(row, text(a, field));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void check(Activity a, int id) {
        ((CheckBox) a.findViewById(id)).setChecked(true);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs queued main-thread work over 500 ms of simulated time before AppHost's own idle
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppHost.idle(200);
    }

    private static void see(Activity a, String text) {
        // Substring match, so "The password must have" matches the full rule message.
        AppHost.waitFor(() -> shows(a.getWindow().getDecorView(), text));
    }

    private static boolean shows(View v, String text) {
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        // Views that are not shown, and everything under them, are skipped, because isShown needs
        // every ancestor visible.
        for (int i = 0; v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** A profile registered on the server as the app registers one; returns its e-mail. */
    private static String newProfile() throws IOException {
        String email = "user" + System.nanoTime() + "@example.com";
        assertEquals(200, post("/rest/profiles/new/market/pl/language/en", "{\"userName\":\"" + email + "\",\"password\":\"Secret12\"}"));
        return email;
    }

    private static int authenticate(String email, String password) throws IOException {
        // The JSON is built by concatenation, so the address and password must contain no quotes
        // or backslashes.
        return post("/rest/profiles/authenticate", "{\"userName\":\"" + email + "\",\"password\":\"" + password + "\"}");
    }

    private static int post(String path, String json) throws IOException {
        // The path is appended to server.url, so the property must be set and must not end with a
        // slash. The request goes out with the app's Authorization header.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("server.url") + path).openConnection();
        c.setRequestProperty("Authorization", Headers.getHeaders().getAuthorization());
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // For 4xx replies, HttpURLConnection returns the status here instead of throwing, so a 403
        // can be asserted.
        return c.getResponseCode();
    }
}
