package pl.norletro.mobile;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.norletro.mobile.activities.MainActivity;

/**
 * The start: `mvn -q test -Dtest=AppStart [-Dstart.market=PL] [-Dstart.page=N]` launches
 * MainActivity against the stand-in server as the launcher would and prints what is on the screen.
 * Without start.market it is a clean install (the first-run dialog shows); with it, the market and
 * English are chosen already, as after a first run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppHost.prepare();
        String market = System.getProperty("start.market");
        if (market != null) {
            AppHost.configure(market, "en");
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String page = System.getProperty("start.page");
        if (page != null) {
            intent.putExtra("startPage", Integer.parseInt(page));
        }
        AppHost.launch(MainActivity.class, intent);
        System.out.println("==== screen ====\n" + AppHost.screen() + "\n================");
    }
}
