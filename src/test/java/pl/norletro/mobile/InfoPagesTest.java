/*
 * Walks the menu's information pages, each shown in one WebView of the main activity, and checks
 * the HTML handed to it. page joins the base URL and data of the last loadDataWithBaseURL call,
 * and shows looks in that text for the CMS path and heading while rejecting the site's header.
 * After the pages, a link to Baggage is followed through the WebViewClient, and two back presses
 * go to the previous page and then to the start screen.
 */
package pl.norletro.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import pl.norletro.mobile.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    private MainActivity main;

    /** The page last put into the screen's WebView: its base URL and, after a space, its HTML. */
    private String page() {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
        return page.baseUrl + " " + page.data;
    }

    /** Whether the WebView shows the page of the CMS path with the heading, without the site's header. */
    private boolean shows(String path, String heading) {
        // page() is read anew for each check, so the base URL and the HTML of the latest load are
        // searched together.
        return page().contains("/cms/pages/pl/en/" + path) && page().contains("<h1>" + heading + "</h1>") && !page().contains("Site header");
    }

    private void open(int menuItem) {
        main.findViewById(menuItem).performClick();
        AppHost.settle();
    }

    @Test
    public void menuPagesLoadAndLinksGoForwardAndBack() throws Exception {
        AppHost.prepare();
        AppHost.configure("PL", "en");
        main = AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        int[] items = {R.id.fragment_menu__item_checkin, R.id.fragment_menu__item_luggage, R.id.fragment_menu__item_onboard};
        // Path and heading alternate, so item i pairs with pages[2i] and pages[2i+1]; item 1
        // checks baggage.html with Baggage.
        String[] pages = {"checkin.html", "Check-in", "baggage.html", "Baggage", "onboard.html", "On board"};
        for (int i = 0; i < items.length; i++) {
            open(items[i]);
            assertTrue(page(), shows(pages[2 * i], pages[2 * i + 1]));
        }
        open(R.id.fragment_menu__item_flight_prepare);
        assertTrue(page(), shows("prepare-to-fly.html", "Prepare to fly"));
        String first = page();

        // The group captures the href of the anchor whose text starts with Baggage; it may be
        // relative.
        Matcher link = Pattern.compile("href=\"([^\"]+)\">Baggage").matcher(first);
        assertTrue(link.find());
        WebView webView = (WebView) main.findViewById(R.id.webview);
        // The base URL is the text before the first space of page(), and URL resolves the href
        // against it, so a relative link becomes a full address before the client is asked to
        // handle it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new URL(new URL(first.split(" ")[0]), link.group(1)).toString());
        AppHost.settle();
        assertTrue(page(), shows("baggage.html", "Baggage"));
        // The first back press is expected to return to the previous page rather than leave the
        // screen.
        main.onBackPressed();
        AppHost.settle();
        assertTrue(page(), shows("prepare-to-fly.html", "Prepare to fly"));
        main.onBackPressed();
        AppHost.settle();
        // The second back press leaves the web pages for the start screen, whose tiles must appear
        // in this order.
        assertTrue(AppHost.screen(), AppHost.screen().contains("Flight status\nOnline check-in\nManage reservation\nContact"));
    }
}
