/*
 * Builds WebView clients, chrome clients and a user-agent adjustment for web content shown in the
 * app. The buildClient client fetches every non-stylesheet, non-script request itself through
 * OkHttp, adding basic auth for the app's own server, and can log each page start to analytics.
 * The second client logs every page start, and on non-production servers proceeds past certificate
 * errors and answers auth challenges with fixed credentials. Both clients report an HTTP 4xx or
 * 5xx status once per run of the same code, through the static errorCode shared by every client.
 * The chrome clients reset it to null when a page reaches 100 percent.
 */
package pl.norletro.mobile.utils;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.HitBuilders;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import pl.norletro.mobile.R;
import pl.norletro.mobile.data.statics.Server;
import pl.norletro.mobile.model.AnalyticsData;
import pl.norletro.mobile.model.Screen;
import pl.norletro.mobile.rest.ServiceConst;

public class WebViewUtil {

    private static final String TAG = "WebViewUtil";

    /**
     * Captures the first and second parenthesized sections of a user agent that has text before,
     * between and after them. setUserAgent uses only group 1.
     */
    private static final String USER_AGENT_REGEX = ".+(\\(.+\\)).+(\\(.+\\)).+";

    /**
     * Template agent whose first parenthesized section setUserAgent replaces with the device's
     * own.
     */
    private static final String CHROME_USER_AGENT = "Mozilla/5.0 (Linux; Android 4.4.2; LG-D405 Build/KOT49I.A1415179572) " +
            "AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36";

    /**
     * Equals Build.VERSION_CODES.KITKAT. setUserAgent changes the agent only below this level.
     */
    private static final int KITKAT_SDK = 19;

    /**
     * Last HTTP error status sent to analytics, shared across all clients built here. Null means
     * the next 4xx or 5xx is always reported.
     */
    private static Integer errorCode = null;

    public static WebViewClient buildClient(final FragmentActivity activity) {
        // Same as the two-argument form with page-start tracking off.
        return buildClient(activity, false);
    }

    public static WebViewClient buildClient(final FragmentActivity activity, final boolean trackUrl) {
        return new WebViewClient() {

            // One OkHttp client per WebViewClient, reused for all its intercepted requests, with
            // TLS supplied by TLSSocketFactory and its trust manager.
            private OkHttpClient okHttp = new OkHttpClient.Builder()
                    .sslSocketFactory(new TLSSocketFactory(), TLSSocketFactory.getTrustManager())
                    .build();

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
                WebResourceResponse response = null;
                Log.d(TAG, "URL -> " + url);
                if (url.contains("/css/") || url.contains("/js/") || url.contains(".css") || url.contains(".js")) {
                    Log.d(TAG, "Css or js");
                    response = super.shouldInterceptRequest(view, url);
                } else {
                    String pass = "BASIC_AUTH_USER:BASIC_AUTH_PASSWORD";
                    // The header value is "Basic " followed by this user:password pair,
                    // Base64-encoded without line breaks.
                    String base64String = new String(Base64.encode(pass.getBytes(), Base64.NO_WRAP));

                    Request.Builder okHttpRequest = new Request.Builder().url(url);
                    // The credentials go only to the app's own server; other hosts get the plain request.
                    if (ServiceConst.isServerUrl(url)) {
                        okHttpRequest.header("Authorization", "Basic " + base64String);
                    }

                    try {
                        // A blocking call, made on the WebView's request thread. Non-2xx responses
                        // are still returned as content; only an IOException ends in null.
                        Response okHttpResponse = okHttp.newCall(okHttpRequest.build()).execute();
                        String charset = "UTF-8";
                        try {
                            // Any failure here, including a body with no content type, keeps the
                            // UTF-8 default.
                            if (okHttpResponse.body().contentType().charset() != null) {

                                charset = okHttpResponse.body().contentType().charset().name();
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "Cannot deremine charset of downloaded content, using UTF-8");
                        }
                        // The response keeps its own type, and from Lollipop on its own status (HTTP/2
                        // sends no reason phrase).
                        MediaType contentType = okHttpResponse.body().contentType();
                        // For example, "text/html; charset=ISO-8859-1" yields MIME "text/html" and
                        // charset ISO-8859-1. With no content type, the MIME falls back to
                        // text/html and the charset to UTF-8. The body stream is handed to the
                        // WebView unread.
                        response = new WebResourceResponse(contentType != null ? contentType.type() + "/" + contentType.subtype() : "text/html",
                                charset, okHttpResponse.body().byteStream());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // For example, an HTTP/2 404 with an empty message gets "404" as its
                            // reason phrase.
                            response.setStatusCodeAndReasonPhrase(okHttpResponse.code(),
                                    okHttpResponse.message().isEmpty() ? String.valueOf(okHttpResponse.code()) : okHttpResponse.message());
                        }
                        return response;
                    } catch (IOException e) {
                        // Returning null makes the WebView fetch the URL itself, without the
                        // header added above.
                        return null;
                    }
                }
                // Reached only from the stylesheet and script branch.
                return response;

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // When enabled, each page start becomes an analytics event carrying the URL under
                // the custom key "URL".
                if (trackUrl) {
                    Log.d("TrackScreen", url);
                    GaTrackers.getTracker(activity).send(new HitBuilders.EventBuilder()
                            .setCategory(activity.getString(R.string.ga_category))
                            .setAction(activity.getString(R.string.ga_action_open_web_view))
                            .set("URL", url).build());
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                int statusCode = errorResponse.getStatusCode();
                // Example: 404 then 404 reports once, and 404 then 500 reports both. A later 404
                // is reported again because errorCode is now 500. Both branches end by calling
                // super.
                if (statusCode >= 400 && statusCode < 600) {
                    if (errorCode == null || !errorCode.equals(statusCode)) {
                        AnalyticsHelper mAnalyticsHelper = AnalyticsHelper.getInstance(activity);
                        // Reuses the helper's shared ERROR entry and overwrites its page id with
                        // the screen name followed by the status, such as "<name> 404".
                        AnalyticsData errorData = mAnalyticsHelper.map.get(Screen.ERROR);
                        errorData.setPageId(String.format("%s %d", Screen.ERROR.getName(), statusCode));
                        AnalyticsHelper.trackAction(errorData);
                        errorCode = statusCode;
                    } else {
                        super.onReceivedHttpError(view, request, errorResponse);
                        return;
                    }
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

        };
    }

    /**
     * Variant without request interception. Page starts are always tracked here.
     */
    public static WebViewClient buildClientWithSslIgnoreForPreIndra(final FragmentActivity activity, final Server currentServer) {

        return new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("TrackScreen", url);
                GaTrackers.getTracker(activity).send(new HitBuilders.EventBuilder()
                        .setCategory(activity.getString(R.string.ga_category))
                        .setAction(activity.getString(R.string.ga_action_open_web_view))
                        .set("URL", url).build());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any server other than PRODUCTION proceeds past every certificate error.
                // PRODUCTION defers to super, which cancels the load by default.
                if (currentServer != Server.PRODUCTION) {
                    handler.proceed();
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                int statusCode = errorResponse.getStatusCode();
                if (statusCode >= 400 && statusCode < 600) {
                    // Same once-per-code rule as in buildClient, sharing the same static
                    // errorCode.
                    if (errorCode == null || !errorCode.equals(statusCode)) {
                        AnalyticsHelper mAnalyticsHelper = AnalyticsHelper.getInstance(activity);
                        AnalyticsData errorData = mAnalyticsHelper.map.get(Screen.ERROR);
                        errorData.setPageId(String.format("%s %d", Screen.ERROR.getName(), statusCode));
                        AnalyticsHelper.trackAction(errorData);
                        errorCode = statusCode;
                    } else {
                        super.onReceivedHttpError(view, request, errorResponse);
                        return;
                    }
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Outside PRODUCTION, every challenge is answered with the fixed credentials
                // regardless of host or realm. PRODUCTION defers to super, which cancels the
                // request by default.
                if (currentServer != Server.PRODUCTION) {
                    handler.proceed("BASIC_AUTH_USER", "BASIC_AUTH_PASSWORD");
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }

        };

    }

    /**
     * Shows the progress view while a page loads and hides it at 100 percent. Finishing a load
     * also clears errorCode, so the same error status is reported again on the next load.
     */
    public static WebChromeClient buildWebChromeClient(final View progressBar) {
        return new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only switches GONE to VISIBLE, so a view set to INVISIBLE stays hidden.
                if (newProgress < 100 && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    errorCode = null;
                }

            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Only delegates to the default handling.
                return super.onConsoleMessage(consoleMessage);
            }
        };
    }

    /**
     * Never shows the progress view, only hides it the first time progress reaches 100. The caller
     * must make it visible beforehand for it to act as a one-time loading indicator.
     */
    public static WebChromeClient buildWebChromeClientWithSingleProgress(final View progressBar) {
        return new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    errorCode = null;
                }

            }
        };
    }

    /**
     * Below API 19, replaces the device agent with the template, keeping only the device's first
     * parenthesized section. For example, "Mozilla/5.0 (Linux; U; Android 4.1) AppleWebKit/534.30
     * (KHTML, like Gecko) Safari" contributes "(Linux; U; Android 4.1)", which replaces the
     * template's first section.
     */
    public static void setUserAgent(WebView webView) {
        if (Build.VERSION.SDK_INT < KITKAT_SDK) {
            String currentUserAgent = webView.getSettings().getUserAgentString();
            Pattern allBracket = Pattern.compile(USER_AGENT_REGEX);
            Matcher matcherCurrent = allBracket.matcher(currentUserAgent);
            Matcher matcherChrome = allBracket.matcher(CHROME_USER_AGENT);
            // If either string lacks two parenthesized sections surrounded by text, the agent is
            // left unchanged.
            if (matcherCurrent.find() && matcherChrome.find()) {
                String group1 = matcherCurrent.group(1);
                String group1ChromeAgent = matcherChrome.group(1);

                // String.replace swaps every occurrence, and the template's first section appears
                // only once.
                currentUserAgent = CHROME_USER_AGENT.replace(group1ChromeAgent, group1);
                webView.getSettings().setUserAgentString(currentUserAgent);
            }
        }
    }

}
