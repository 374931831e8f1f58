package pl.norletro.mobile;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.norletro.mobile.activities.MainActivity;

/**
 * The start: `mvn -q test -Dtest=AppStart [-Dstart.page=N]` launches MainActivity against the
 * stand-in server as the launcher would and prints what is on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppHost.prepare();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String page = System.getProperty("start.page");
        if (page != null) {
            intent.putExtra("startPage", Integer.parseInt(page));
        }
        AppHost.launch(MainActivity.class, intent);
        System.out.println("==== screen ====\n" + AppHost.screen() + "\n================");
    }
}
