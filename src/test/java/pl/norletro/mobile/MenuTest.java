/*
 * Robolectric tests drive MainActivity's navigation drawer and options menu for different markets
 * and login states. Each test begins with start, which sets the market (always with English) and,
 * when asked, stores a user parsed from JSON in SharedUserData before the launch. drawerItem opens
 * the drawer and finds a view inside the fragment tagged "menuFragment". screenAfterClick and
 * linkAfterClick tap that view, then read either the tag of the fragment now in the content frame
 * or the URI of the VIEW intent the tap started. The logout, server-switch and tablet tests check
 * that the stored user, the drawer items and the option items change together.
 */
package pl.norletro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;

import com.google.gson.Gson;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.activities.RemindActivity;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.data.statics.Server;
import pl.norletro.mobile.model.User;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * The same store that start writes the user into; the assertions read it back to check the
     * user and the server after a logout or a server switch.
     */
    private SharedUserData userData;

    @Before
    public void setUp() {
        AppHost.prepare();
        // Fetched after AppHost.prepare, so every test reads the store of the application prepared
        // for it.
        userData = SharedUserData.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The user is saved before the launch, so the activity starts in the logged-in state the
     * logout tests expect; when loggedIn is false, nothing is written.
     */
    private MainActivity start(String market, boolean loggedIn) {
        AppHost.configure(market, "en");
        if (loggedIn) {
            // Gson fills the User fields that match the keys token, customerId (7) and profileId
            // (8).
            userData.saveUser(new Gson().fromJson("{\"token\":\"t1\",\"customerId\":7,\"profileId\":8}", User.class));
        }
        return AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** The user swipes the drawer open (no frames are drawn here, so it opens without sliding). */
    private View drawerItem(MainActivity activity, int id) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer opens with animation switched off; the idle gives the menu fragment time to
        // settle before its views are looked up.
        AppHost.idle(100);
        // The view is found inside the menu fragment's own view and returned even when hidden, so
        // callers can assert isShown() false on items the current market or login state leaves
        // out.
        return activity.getSupportFragmentManager().findFragmentByTag("menuFragment").getView().findViewById(id);
    }

    /**
     * Returns the tag of the fragment that the tap put in content_frame; tags such as "TIMETABLE"
     * or "BUY_TICKET" name the screen.
     */
    private String screenAfterClick(MainActivity activity, int id) {
        drawerItem(activity, id).performClick();
        // A longer idle than the drawer's, leaving time for the click's fragment change before the
        // content frame is read.
        AppHost.idle(1000);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getTag();
    }

    /**
     * Used for items that leave the app: the tap must start an ACTION_VIEW intent, and the link is
     * its data URI.
     */
    private Uri linkAfterClick(MainActivity activity, int id) {
        drawerItem(activity, id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call reads only the intent
        // started by its own click.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void drawerItemsOpenScreensAndMarketLinks() {
        // Market PL, logged out: two items change the content screen, one starts an activity and
        // the rest open external links.
        MainActivity activity = start("PL", false);
        assertEquals("TIMETABLE", screenAfterClick(activity, R.id.fragment_menu__item_timetable));
        assertEquals("BUY_TICKET", screenAfterClick(activity, R.id.fragment_menu__item_buy_ticket));
        drawerItem(activity, R.id.fragment_menu__item_remind).performClick();
        // The remind item starts RemindActivity instead of replacing the content fragment.
        assertEquals(RemindActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The hotel link's currency follows the market: PL gives PLN.
        assertEquals("PLN", linkAfterClick(activity, R.id.fragment_menu__item_hotels).getQueryParameter("selected_currency"));
        Uri cars = linkAfterClick(activity, R.id.fragment_menu__item_cars);
        assertEquals("CLIENT_ID", cars.getQueryParameter("clientId"));
        assertEquals("AFFILIATE_ID", cars.getQueryParameter("aid"));
        assertEquals("http://m.airline.example/inspiracje/", linkAfterClick(activity, R.id.fragment_menu__item_inspirations).toString());
        // PL: the loyalty group with the business programme, not the single frequent-flyer item
        assertFalse(drawerItem(activity, R.id.fragment_menu__item_miles_and_more).isShown());
        // The loyalty header is tapped before its business subitem is clicked for its link.
        drawerItem(activity, R.id.fragment_menu__loyalty_program_header).performClick();
        assertEquals("https://business.airline.example/pl/en/", linkAfterClick(activity, R.id.fragment_menu__subitem_lot_for_companies).toString());

        // A second launch in the same test, for US, which shows the single frequent-flyer item and
        // hides the loyalty group.
        activity = start("US", false);
        assertFalse(drawerItem(activity, R.id.fragment_menu__loyality_content).isShown());
        assertEquals("http://www.miles-and-more.com/", linkAfterClick(activity, R.id.fragment_menu__main_item_miles_and_more).toString());
    }

    @Test
    public void screenOpenedByStartPageStaysWhenThePhoneIsTurned() {
        // This test builds its own controller instead of calling start, so it sets the market
        // itself.
        AppHost.configure("PL", "en");
        // The extra startPage 3 selects the ticket purchase screen, as the final assertion
        // expects.
        ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("startPage", 3)).setup();
        AppHost.settle();
        // recreate() plays a phone rotation; the assertion then shows that the screen chosen by
        // the extra survives the rebuild.
        launch.recreate();
        AppHost.settle();
        assertEquals("BUY_TICKET", launch.get().getSupportFragmentManager().findFragmentById(R.id.content_frame).getTag());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletInLandscapeShowsMenuInlineWithDrawerLocked() {
        // With the sw600dp-land qualifier the layout for large landscape screens is used.
        MainActivity activity = start("PL", false);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The menu sits beside the content, so the drawer is locked closed and the items are
        // clicked straight from the activity instead of through drawerItem.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertTrue(activity.findViewById(R.id.content_menu).isShown());
        activity.findViewById(R.id.fragment_menu__item_timetable).performClick();
        AppHost.idle(1000);
        assertEquals("TIMETABLE", activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getTag());
        // The user is logged out, so the screen offers "Log in".
        assertTrue(AppHost.screen().contains("Log in"));
    }

    @Test
    public void logOutFromDrawer() {
        // Logged in: the drawer shows logout and hides login.
        MainActivity activity = start("PL", true);
        assertTrue(drawerItem(activity, R.id.fragment_menu__item_logout).isShown());
        assertFalse(drawerItem(activity, R.id.fragment_menu__item_login).isShown());
        drawerItem(activity, R.id.fragment_menu__item_logout).performClick();
        AppHost.idle(300);
        // The click clears the stored user and shows the logout message.
        assertNull(userData.getUser());
        assertTrue(AppHost.screen().contains("You have been logged out."));
        // Afterwards the drawer items and the options menu item must both switch back to the
        // logged-out state.
        assertTrue(drawerItem(activity, R.id.fragment_menu__item_login).isShown());
        assertFalse(drawerItem(activity, R.id.fragment_menu__item_profile).isShown());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_login).isVisible());
    }

    @Test
    public void logOutFromOptionsMenu() {
        MainActivity activity = start("PL", true);
        // The same logout, started from the options menu; the drawer must follow as well.
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_logout).isVisible());
        assertFalse(menu.findItem(R.id.menu_login).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_logout);
        AppHost.idle(300);
        assertNull(userData.getUser());
        assertTrue(AppHost.screen().contains("You have been logged out."));
        // The same Menu object is read again after the logout, so its items must have been updated
        // in place.
        assertTrue(menu.findItem(R.id.menu_login).isVisible());
        assertFalse(menu.findItem(R.id.menu_logout).isVisible());
        assertTrue(drawerItem(activity, R.id.fragment_menu__item_login).isShown());
        assertFalse(drawerItem(activity, R.id.fragment_menu__item_profile).isShown());
        assertFalse(drawerItem(activity, R.id.fragment_menu__item_logout).isShown());
    }

    /**
     * Opens the server dialog from the options menu, taps the given radio button and confirms it;
     * the dialog is found by the tag "serverChangeFragment".
     */
    private void chooseServer(MainActivity activity, int radio) {
        shadowOf(activity).clickMenuItem(R.id.menu_server_change);
        AppHost.idle(300);
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("serverChangeFragment")).getView();
        dialog.findViewById(radio).performClick();
        dialog.findViewById(R.id.dialog_confirm__confirm).performClick();
        AppHost.idle(300);
    }

    @Test
    public void serverSwitchSavesServerAndRelaunchesLoggedOut() {
        MainActivity activity = start("PL", true);
        // Choosing production starts nothing and keeps the user.
        chooseServer(activity, R.id.dialog_server_change__production);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Server.PRODUCTION, userData.getServer());
        assertTrue(userData.getUser() != null);

        // Choosing dev saves DEV, clears the user and relaunches MainActivity.
        chooseServer(activity, R.id.dialog_server_change__dev);
        assertEquals(Server.DEV, userData.getServer());
        assertNull(userData.getUser());
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK is set, so the relaunch replaces the task's existing
        // activities.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The relaunched activity starts logged out, which the login item shows.
        assertTrue(drawerItem(AppHost.launch(MainActivity.class, relaunch), R.id.fragment_menu__item_login).isShown());
    }
}
