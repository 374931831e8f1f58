/*
 * Asks the server for a booking page address, from either a single booking or a multicity request,
 * and then shows that page. On API 19 and newer it loads the page in an embedded WebView; on older
 * versions it offers the installed browsers instead. onCreate starts the SpiceManager and sets the
 * action bar, and onCreateView builds the views and fires the request. The BookingListener
 * callbacks then drive the progress, empty-data and error messages. setBooking or
 * setMulticityRequestModel must be called before the view is created, because loadData reads them
 * only once.
 */
package pl.norletro.mobile.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.adobe.mobile.Visitor;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.ArrayList;
import java.util.List;

import pl.norletro.mobile.R;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.data.statics.Server;
import pl.norletro.mobile.model.MulticityRequestModel;
import pl.norletro.mobile.model.requests.BookingRequestModel;
import pl.norletro.mobile.model.responses.ErrorResponse;
import pl.norletro.mobile.model.responses.WebViewParameterResponse;
import pl.norletro.mobile.requests.BookRequest;
import pl.norletro.mobile.requests.MulticityRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.rest.RequestHelper;
import pl.norletro.mobile.utils.WebViewUtil;

public class BuyTicketWebViewFragment extends Fragment {

    private static final String TAG = BuyTicketWebViewFragment.class.getSimpleName();
    /**
     * Package left out of the list of browsers built in openBrowser.
     */
    private static final String SYSTEM_BROWSER_PACKAGE = "com.android.browser";
    /**
     * API level at or above which the page stays in the WebView instead of going to an external
     * browser.
     */
    private static final int KITKAT_SDK = 19;
    private TextView openBrowserTextView;
    private TextView browserErrorTextView;
    private View view;
    private FragmentActivity activity;
    private View progressBar;
    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);
    private TextView noDataTextView;
    private TextView loadFailedTextView;
    private WebView webView;
    private BookingRequestModel booking;
    private MulticityRequestModel multicityRequestModel;
	private Server currentServer = SharedUserData.getInstance(getContext()).getServer();

    /**
     * The SpiceManager must be started before loadData runs in onCreateView, which is why it
     * starts here. The action bar is styled only when the host provides one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentManager.start(getActivity());
        activity = getActivity();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.fragment_buy_ticket_webview__title));
            getSupportActionBar().setIcon(R.drawable.ic_action_buy_ticket);
        }
    }

    /**
     * Casts the host activity, so a host that is not an AppCompatActivity throws
     * ClassCastException here.
     */
    private ActionBar getSupportActionBar() {
        return ((AppCompatActivity) activity).getSupportActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_buy_ticket_webview, null);
        setupViews();
        loadData();
        return view;
    }

    /**
     * A booking takes precedence when both models are set. When neither is set, no request runs,
     * so no listener callback fires and none of the messages appears.
     */
    private void loadData() {
        if (booking != null) {
            contentManager.execute(new BookRequest(booking), new BookingListener());
        } else if (multicityRequestModel != null) {
            contentManager.execute(new MulticityRequest(multicityRequestModel), new BookingListener());
        }
    }

    private void loadUrl(final WebViewParameterResponse response) {
        Log.d(TAG, "Loading url " + response.getUrl().replace("http://", "https://"));
        if (!openBrowser(response)) {
            webView.loadUrl(Visitor.appendToURL(response.getUrl().replace("http://", "https://")));
        }
    }

    /**
     * Stops the SpiceManager started in onCreate, matching the fragment's lifetime.
     */
    @Override
    public void onDestroy() {
        contentManager.shouldStop();
        super.onDestroy();
    }

    /**
     * All four messages start hidden, so only the listener callbacks or openBrowser reveal them.
     * The chrome client receives progressBar so the page load can update it.
     */
    private void setupViews() {
        noDataTextView = ((TextView) view.findViewById(R.id.fragment_buy_ticket_webview__no_data));
        loadFailedTextView = ((TextView) view.findViewById(R.id.fragment_buy_ticket_webview__load_failed));
        openBrowserTextView = ((TextView) view.findViewById(R.id.fragment_buy_ticket_webview__browser_open));
        browserErrorTextView = ((TextView) view.findViewById(R.id.fragment_buy_ticket_webview__browser_error));
        openBrowserTextView.setVisibility(View.GONE);
        noDataTextView.setVisibility(View.GONE);
        loadFailedTextView.setVisibility(View.GONE);
        browserErrorTextView.setVisibility(View.GONE);

        progressBar = view.findViewById(R.id.progress);
        webView = (WebView) view.findViewById(R.id.webview);
        WebViewUtil.setUserAgent(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(WebViewUtil.buildClientWithSslIgnoreForPreIndra(activity, currentServer));
        webView.setWebChromeClient(WebViewUtil.buildWebChromeClientWithSingleProgress(progressBar));
    }

    private void showProgress(boolean state) {
        progressBar.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    public void showEmptyData(boolean on) {
        noDataTextView.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    public void showError(boolean on) {
        loadFailedTextView.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    /**
     * As an inner class it reaches the fragment's views directly. Those views exist because the
     * request is only sent from onCreateView after setupViews.
     */
    private class BookingListener extends GenericListener<WebViewParameterResponse> {

        /**
         * Progress is hidden first. An error response carrying code 2041 shows the no-data
         * message; any other error, or one that RequestHelper cannot parse, shows the generic
         * failure text.
         */
        @Override
        public void onError(SpiceException spiceException) {
            showProgress(false);
            ErrorResponse errorResponse = RequestHelper.getError(spiceException);
            if (errorResponse != null && errorResponse.checkError(2041)) {
                showEmptyData(true);
            } else {
                showError(true);
            }
        }


        /**
         * Progress is not hidden here; on the browser path openBrowser hides it.
         */
        @Override
        public void onSuccess(WebViewParameterResponse webViewParameterResponse) {
            loadUrl(webViewParameterResponse);
        }
    }

    /**
     * Has an effect only if called before onCreateView, where loadData reads it.
     */
    public void setBooking(BookingRequestModel booking) {
        this.booking = booking;
    }

    public void setMulticityRequestModel(MulticityRequestModel multicityRequestModel) {
        this.multicityRequestModel = multicityRequestModel;
    }

    /**
     * Finishes the whole host activity and returns true to report the press as handled.
     */
    public boolean onBackPressed() {
        getActivity().finish();
        return true;
    }

    /**
     * Returns true whenever it takes over, which happens only below API 19. It still returns true
     * when no browser is found, so loadUrl never falls back to the WebView on those versions. It
     * builds one explicit intent for each resolved package other than the system browser.
     */
    private boolean openBrowser(final WebViewParameterResponse response) {
        boolean opened = false;
        if (Build.VERSION.SDK_INT >= KITKAT_SDK) {
            // KitKat and newer load the page in the WebView
        } else {
            openBrowserTextView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            opened = true;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getUrl()));

            List<Intent> avaiableBrowsers = new ArrayList<Intent>();
            final PackageManager packageManager = getActivity().getPackageManager();
            List<ResolveInfo> avaiableActivities = packageManager.queryIntentActivities(browserIntent, 0);

            for (ResolveInfo avaiableActivity : avaiableActivities) {
                String currentPackage = avaiableActivity.activityInfo.packageName;
                if (!SYSTEM_BROWSER_PACKAGE.equals(currentPackage)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(response.getUrl()));
                    intent.setPackage(currentPackage);
                    avaiableBrowsers.add(intent);
                }
            }

            if (avaiableBrowsers.size() > 0) {
                // The first remaining intent is the chooser's base target, and the rest become
                // extra initial choices. Example: three packages resolve and one is
                // com.android.browser, so two intents remain. The first becomes the chooser target
                // and the second becomes the single extra entry.
                final Intent browserChooser = Intent.createChooser(avaiableBrowsers.remove(0), getString(R.string.fragment_buy_ticket_webview__select_browser));
                browserChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, avaiableBrowsers.toArray(new Parcelable[avaiableBrowsers.size()]));
                startActivity(browserChooser);
            } else {
                // No browser other than the excluded one resolved, so the "opening browser" notice
                // gives way to the error text.
                openBrowserTextView.setVisibility(View.GONE);
                browserErrorTextView.setVisibility(View.VISIBLE);
            }
        }
        return opened;
    }
}
