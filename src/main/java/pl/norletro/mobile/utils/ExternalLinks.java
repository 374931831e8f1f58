/*
 * Opens web pages in an outside app through a VIEW intent, choosing the address by market code
 * and, for some pages, by the device language. Every public method ends in the three-argument
 * open, which adds optional browser headers and logs instead of throwing when the intent cannot
 * start.
 */
package pl.norletro.mobile.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.util.Log;

import java.util.Locale;

import pl.norletro.mobile.enums.MarketCodeEnum;

public class ExternalLinks {

    public static void open(final Context context, final String url) {
        open(context, url, null);
    }

    /**
     * Any failure, such as no app handling the URI or a null url making Uri.parse throw, is only
     * logged, so callers get no signal that nothing opened.
     */
    public static void open(final Context context, final String url, final Bundle headers) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            if (headers != null) {
                // Browser.EXTRA_HEADERS asks the receiving browser to send these key-value pairs
                // as HTTP request headers; apps that ignore the extra load the page without them.
                intent.putExtra(Browser.EXTRA_HEADERS, headers);
            }
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (final Exception e) {
            Log.e("ExternalLinks", "Could not load external link.", e);
        }
    }

    /**
     * marketCode is matched exactly and case-sensitively, unlike DateFormats; null matches no
     * market. Each listed market sets its own language and currency. Any other code gets English
     * with no currency parameter.
     */
    public static void openHotels(final Context context, final String marketCode) {
        // Each branch passes a fixed URL; only the lang and selected_currency query values differ
        // between markets.
        if ("PL".equals(marketCode)) {
            open(context, "http://hotels.airline.example/index.html?aid=AFFILIATE_ID&label=airline-home-mobile&lang=pl&selected_currency=PLN");
        } else if ("US".equals(marketCode)) {
            open(context, "http://hotels.airline.example/index.html?aid=AFFILIATE_ID&label=airline-home-mobile&lang=en-us&selected_currency=USD");
        } else if ("CA".equals(marketCode)) {
            open(context, "http://hotels.airline.example/index.html?aid=AFFILIATE_ID&label=airline-home-mobile&lang=en-us&selected_currency=CAD");
        } else if ("DE".equals(marketCode)) {
            open(context, "http://hotels.airline.example/index.html?aid=AFFILIATE_ID&label=airline-home-mobile&lang=de&selected_currency=EUR");
        } else if ("FR".equals(marketCode)) {
            open(context, "http://hotels.airline.example/index.html?aid=AFFILIATE_ID&label=airline-home-mobile&lang=fr&selected_currency=EUR");
        } else if ("GB".equals(marketCode)) {
            open(context, "http://hotels.airline.example/index.html?aid=AFFILIATE_ID&label=airline-home-mobile&lang=en&selected_currency=GBP");
        } else {
            open(context, "http://hotels.airline.example/index.html?aid=AFFILIATE_ID&label=airline-home-mobile&lang=en");
        }
    }

    /**
     * Only the PL market looks at the device language: a Polish device gets the Polish page, any
     * other language the English page still priced in PLN. Other markets ignore the language, so a
     * US market on a Polish device still opens the US English page.
     */
    public static void openCars(final Context context, final String marketCode) {
        if ("PL".equals(marketCode)) {
            if(Locale.getDefault().getLanguage().equals("pl")){
                open(context,"http://cars.airline.example/pl/?clientId=CLIENT_ID&aid=AFFILIATE_ID&label=airline-home-mobile&lang=pl&selected_currency=PLN");
            } else {
                open(context,"http://cars.airline.example/en-pl/?clientId=CLIENT_ID&aid=AFFILIATE_ID&label=airline-home-mobile&lang=en&selected_currency=PLN");
            }
        } else if ("US".equals(marketCode)) {
            open(context,"http://cars.airline.example/en-us/?clientId=CLIENT_ID&aid=AFFILIATE_ID&label=airline-home-mobile&lang=en-us&selected_currency=USD");
        } else if ("CA".equals(marketCode)) {
            open(context,"http://cars.airline.example/en-ca/?clientId=CLIENT_ID&aid=AFFILIATE_ID&label=airline-home-mobile&lang=en-us&selected_currency=CAD");
        } else if ("DE".equals(marketCode)) {
            open(context,"http://cars.airline.example/de/?clientId=CLIENT_ID&aid=AFFILIATE_ID&label=airline-home-mobile&lang=de&selected_currency=EUR");
        } else if ("FR".equals(marketCode)) {
            open(context, "http://cars.airline.example/fr/?clientId=CLIENT_ID&aid=AFFILIATE_ID&label=airline-home-mobile&lang=fr&selected_currency=EUR");
        } else if ("GB".equals(marketCode)) {
            open(context, "http://cars.airline.example/en-gb/?clientId=CLIENT_ID&aid=AFFILIATE_ID&label=airline-home-mobile&lang=en&selected_currency=GBP");
        } else {
            // Unknown or null codes get the generic English page with no currency parameter.
            open(context,"http://cars.airline.example/en/?clientId=CLIENT_ID&aid=AFFILIATE_ID&label=airline-home-mobile&lang=en");
        }
    }

    /**
     * Compares against the string form of MarketCodeEnum.PL, so the match is exact and
     * case-sensitive; only the PL market branches on device language, and every other code, null
     * included, opens one fixed page.
     */
    public static void openMilesAndMore(Context context, String marketCode) {
        if(MarketCodeEnum.PL.toString().equals(marketCode)) {
            // getLanguage returns the lower-case language code, so "pl" matches a Polish default
            // locale whatever its country.
            final String language = Locale.getDefault().getLanguage();
            if("pl".equals(language)) {
                open(context, "http://m.airline.example/pl/pl/miles-and-more");
            } else {
                open(context, "http://m.airline.example/pl/en/miles-and-more");
            }
        }else {
            open(context,"http://www.miles-and-more.com/");
        }
    }

    /**
     * Only a PL market with a Polish device language gets the Polish page; a PL market with any
     * other language and every other market open the same English page.
     */
    public static void openLotForCompanies(Context context, String marketCode) {
        if(MarketCodeEnum.PL.toString().equals(marketCode)) {
            final String language = Locale.getDefault().getLanguage();
            if("pl".equals(language)) {
                open(context, "https://business.airline.example/pl/pl/");
            } else {
                open(context, "https://business.airline.example/pl/en/");
            }
        }else {
            open(context, "https://business.airline.example/pl/en/");
        }
    }

    /**
     * A null marketCode opens the international page.
     */
    public static void openInspirations(final Context context, String marketCode) {
        if ("PL".equals(marketCode)) {
            open(context, "http://m.airline.example/inspiracje/");
        } else {
            open(context,"http://m.airline.example/inspirations/");
        }
    }
}
