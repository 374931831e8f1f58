/*
 * Checks what MainActivity shows at launch, both on a phone and on a landscape tablet
 * (sw600dp-land). A fresh install shows the market and language dialog over the start screen. Once
 * AppHost.configure has set PL and English, the start screen and its tiles appear without the
 * dialog.
 */
package pl.norletro.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.norletro.mobile.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    /**
     * Launches as the home-screen launcher would and returns the screen text that AppHost.screen
     * reports.
     */
    private String start() {
        AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return AppHost.screen();
    }

    @Test
    public void cleanInstallShowsFirstRunDialogOverStartScreen() {
        String screen = start();
        assertTrue(screen, screen.contains("Buy a ticket"));
        // The dialog's texts must follow a "[dialog]" line in the screen text.
        assertTrue(screen, screen.contains("[dialog]\nMarket and language"));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void cleanInstallOnTabletShowsFirstRunDialog() {
        String screen = start();
        assertTrue(screen, screen.contains("[dialog]\nMarket and language"));
    }

    @Test
    public void configuredAppShowsStartScreenAndTiles() {
        AppHost.configure("PL", "en");
        String screen = start();
        assertFalse(screen, screen.contains("[dialog]"));
        // The four tile labels must appear in this order, one per line, so reordering the tiles
        // breaks this check.
        assertTrue(screen, screen.contains("Flight status\nOnline check-in\nManage reservation\nContact"));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void configuredAppOnTabletShowsStartScreenBesideTheMenu() {
        AppHost.configure("PL", "en");
        String screen = start();
        assertFalse(screen, screen.contains("[dialog]"));
        assertTrue(screen, screen.contains("Manage reservation"));
    }
}
