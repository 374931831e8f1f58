/*
 * Shows the result of a reservation lookup. The reservation number and last name arrive either as
 * a bus event, which starts the lookup at once, or through setReservationInfo before the view
 * exists, in which case onCreateView starts it. loadData sends a CheckReservationRequest with them
 * plus the stored language and market codes, and the listener passes the returned URL to loadUrl.
 * On API 19 and later the URL opens in the embedded WebView with Visitor.appendToURL applied; on
 * older versions the user is offered a chooser of external browsers instead. On tablets a
 * placeholder empty view fills the frame until loadData hides it.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adobe.mobile.Visitor;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import pl.norletro.mobile.R;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.data.statics.Server;
import pl.norletro.mobile.events.SetReservationInfoEvent;
import pl.norletro.mobile.fragments.base.BaseFragmentNoTrack;
import pl.norletro.mobile.model.responses.WebViewParameterResponse;
import pl.norletro.mobile.requests.CheckReservationRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.EmptyViewConfig;
import pl.norletro.mobile.utils.TabletHelper;
import pl.norletro.mobile.utils.WebViewUtil;

public class CheckReservationWebviewFragment extends BaseFragmentNoTrack {

    private View view = null;
    private FragmentActivity activity = null;
    private WebView webView = null;
    private View progressBar = null;
    /**
     * API level of Android 4.4; below it openBrowser takes over from the WebView.
     */
    private static final int KITKAT_SDK = 19;
    /**
     * Package left out of the browser chooser in openBrowser.
     */
    private static final String SYSTEM_BROWSER_PACKAGE = "com.android.browser";
    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);
    private SharedUserData userData = null;
    private SetReservationInfoEvent reservationInfo = null;
    private View emptyView = null;
    /**
     * A field initialiser, so the server is read when the fragment object is constructed, not in
     * onCreate; it is only passed to the web view client builder in setupViews.
     */
    private Server currentServer = SharedUserData.getInstance(getContext()).getServer();
    private TextView openBrowserTextView;
    private TextView browserErrorTextView;

    /**
     * Tablet path: CheckReservationFragment posts this event on the bus, and the fragment receives
     * it while registered (onCreate to onDestroy) and starts the lookup immediately.
     */
    @Subscribe
    public void getReservationInfo(SetReservationInfoEvent setReservationInfoEvent) {
        reservationInfo = setReservationInfoEvent;
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentTitle = R.string.manage_reservation;
        userData = SharedUserData.getInstance(getActivity());

        activity = getActivity();
        contentManager.start(getActivity());
        // Registration has to happen before the event is posted, or getReservationInfo is not
        // called for it.
        BusProvider.getInstance().register(this);


        // Built in onCreate, so it already exists when setupViews adds it to the frame and when
        // loadData hides it.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        emptyView = inflater.inflate(R.layout.standard_empty_view, null);
        // Configured with the screen title, '-' as the second text and the reservation menu icon.
        EmptyViewConfig.configureView(emptyView, getString(R.string.fragment_check_reservation_webview__title), "-", R.drawable.ic_menu_reservation);

        if (activity != null) {
            // The host must be an AppCompatActivity for this cast.
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(getString(R.string.fragment_check_reservation_webview__title));
                actionBar.setIcon(R.drawable.ic_action_reservations);
            }
        }
    }

    @Override
    protected View getEmptyView() {
        return emptyView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_check_reservation_webview, null);
        setupViews();
        // Phone path: setReservationInfo was called before the view was created, so the lookup
        // starts now; on tablets it waits for the bus event instead.
        if (reservationInfo != null) {
            loadData();
        }

        return view;
    }


    /**
     * Hides the placeholder and queues the lookup; reservationInfo must be set, and SharedUserData
     * must hold a language and a market.
     */
    private void loadData() {
        emptyView.setVisibility(View.GONE);
        contentManager.execute(new CheckReservationRequest(reservationInfo.getReservationNumber(), reservationInfo.getLastName(), userData.getLanguage().getLanguageCode(), userData.getMarketOther().getMarketCode()), new CheckReservationListener());
    }

    /**
     * openBrowser returns true for every API level below 19, so the WebView loads the URL only on
     * 19 and up.
     */
    private void loadUrl(WebViewParameterResponse response) {
        if (!openBrowser(response)) {
            webView.loadUrl(Visitor.appendToURL(response.getUrl()));
        }
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        contentManager.shouldStop();
        super.onDestroy();
    }

    private void setupViews() {
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.fragment_check_reservation_webview__frame);
        progressBar = view.findViewById(R.id.progress);
        openBrowserTextView = (TextView) view.findViewById(R.id.fragment_buy_ticket_webview__browser_open);
        browserErrorTextView = (TextView) view.findViewById(R.id.fragment_buy_ticket_webview__browser_error);
        openBrowserTextView.setVisibility(View.GONE);
        browserErrorTextView.setVisibility(View.GONE);

        // Only tablets show the placeholder inside the frame; on phones emptyView is configured
        // but not attached here.
        if (TabletHelper.isTablet(activity)) {
            frameLayout.addView(emptyView);
        }

        webView = (WebView) view.findViewById(R.id.webview);
        WebViewUtil.setUserAgent(webView);
        // JavaScript is enabled and pages are laid out in a single column.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // currentServer is handed to WebViewUtil, which builds the client.
        webView.setWebViewClient(WebViewUtil.buildClientWithSslIgnoreForPreIndra(activity, currentServer));
        webView.setWebChromeClient(WebViewUtil.buildWebChromeClient(progressBar));
    }

    /**
     * Overrides the inherited version to toggle only the WebView progress bar; setupViews must
     * have run first.
     */
    @Override
    public void showProgress(boolean state) {
        progressBar.setVisibility(state ? View.VISIBLE : View.GONE);
    }


    /**
     * onError only stops the progress bar; onSuccess forwards the response to loadUrl.
     */
    private class CheckReservationListener extends GenericListener<WebViewParameterResponse> {

        @Override
        public void onError(SpiceException e) {
            showProgress(false);
        }

        @Override
        public void onSuccess(WebViewParameterResponse response) {
            loadUrl(response);
        }
    }

    /**
     * Meant for use before the view exists; onCreateView then starts loadData.
     */
    public void setReservationInfo(SetReservationInfoEvent reservationInfo) {
        this.reservationInfo = reservationInfo;
    }

    /**
     * For old api open browser instead of built in browser.
     */
    private boolean openBrowser(WebViewParameterResponse response) {

        // From API 19 the embedded WebView is used, which is signalled by returning false.
        if (Build.VERSION.SDK_INT >= KITKAT_SDK) {
            return false;
        }
        openBrowserTextView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // Finds every activity that can view the URL and builds one explicit intent per package,
        // skipping the system browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getUrl()));

        List<Intent> avaiableBrowsers = new ArrayList<Intent>();

        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> avaiableActivities = packageManager.queryIntentActivities(browserIntent, 0);

        for (ResolveInfo avaiableActivity : avaiableActivities) {
            String currentPackage = avaiableActivity.activityInfo.packageName;
            if (!SYSTEM_BROWSER_PACKAGE.equals(currentPackage)) {
                Intent currentIntent = new Intent(Intent.ACTION_VIEW);
                currentIntent.setData(Uri.parse(response.getUrl()));
                currentIntent.setPackage(currentPackage);
                avaiableBrowsers.add(currentIntent);
            }
        }

        // The first remaining intent becomes the chooser's target and the rest are added as
        // initial intents; for example, with three handlers of which one is com.android.browser,
        // one intent is the target and the other is listed beside it.
        if (avaiableBrowsers.size() > 0) {
            Intent browserChooser = Intent.createChooser(avaiableBrowsers.remove(0), getString(R.string.fragment_buy_ticket_webview__select_browser));
            browserChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    avaiableBrowsers.toArray(new Parcelable[0]));
            startActivity(browserChooser);
        } else {
            // No usable browser was found, so the 'open browser' note is swapped for the error
            // text.
            openBrowserTextView.setVisibility(View.GONE);
            browserErrorTextView.setVisibility(View.VISIBLE);
        }

        // True even when no browser was found, so the WebView stays unused on old API levels.
        return true;
    }
}
