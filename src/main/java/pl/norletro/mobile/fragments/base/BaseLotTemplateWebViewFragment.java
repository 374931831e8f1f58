/*
 * Shows server-hosted HTML pages in a WebView, fetching every page through a RoboSpice request
 * rather than letting the WebView navigate. When getLink returns null, it asks the service for the
 * public site list and loads each site whose type matches getType; otherwise it loads that link
 * directly. Each fetched page is trimmed to its main block before display. Link taps, back and
 * refresh all go through the same content listener, which records lastUrl and pushes the previous
 * URL onto a back stack.
 */
package pl.norletro.mobile.fragments.base;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adobe.mobile.Visitor;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import java.util.Stack;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import pl.norletro.mobile.R;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.model.AnalyticsData;
import pl.norletro.mobile.model.Screen;
import pl.norletro.mobile.model.SiteVersion;
import pl.norletro.mobile.requests.GetPublicSitesRequest;
import pl.norletro.mobile.requests.WebViewRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.rest.ServiceConst;
import pl.norletro.mobile.utils.AnalyticsHelper;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.WebViewUtil;

public class BaseLotTemplateWebViewFragment extends BaseFragmentNoTrack {

	private View view;
	/**
	 * Started in onCreate and stopped in onDestroy; every site-list and page request runs through
	 * it.
	 */
	private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);
	protected Integer resourceId;
	/**
	 * Raw stack of earlier page URLs with the newest on top; the content listener pushes onto it
	 * and onBackPressed pops from it.
	 */
	private Stack linkStack = new Stack();

	private RelativeLayout contentLayout = null;
	private LinearLayout progressLayout = null;

	/**
	 * Last state given to showProgress, kept so setupViews can reapply a finished load to views
	 * created after the data arrived.
	 */
	private boolean progressState = false;
	private SpiceRequest lastRequest = null;
	private View errorView = null;
	private View progressBar = null;
	private WebView webView = null;
	private SharedUserData userData = null;
	private String lastUrl = null;
    /**
     * Last HTTP error status sent to analytics; it is cleared at 100% page progress so the same
     * code on a later page is reported again.
     */
    private Integer errorCode = null;

	protected String getType() {
		return null;
	}

	protected String getTitle() {
		return null;
	}

	/**
	 * Returns false only when the stack is empty, leaving back handling to the caller. The
	 * listener gets fromStack true so the page being left is not pushed again.
	 */
	public boolean onBackPressed() {
		boolean result = true;
		if (!linkStack.empty()) {
			String url = (String)linkStack.pop();
			progressBar.setVisibility(View.VISIBLE);
			contentManager.execute(new WebViewRequest(url), new GetURLContentListener(url, true));
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Refresh discards the back history and the current page, and reloads the start page.
			case R.id.menu_refresh:
				linkStack.clear();
				lastUrl = null;
				showErrorView(false);
				showProgress(true);
				loadData();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected View getErrorView() {
		return errorView;
	}

	@Override
	protected View getContentView() {
		return contentLayout;
	}

	@Override
	protected View getProgressView() {
		return progressLayout;
	}

    protected String getLink() {
        return null;
    }

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The error view is inflated once, before onCreateView runs, and loading starts here too,
		// before any view of this fragment exists.
		errorView = ((LayoutInflater) getActivity().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.error_view, null);
		userData = SharedUserData.getInstance(getActivity());
		BusProvider.getInstance().register(this);
		contentManager.start(getActivity());
		showProgress(true);
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_webview, null);
		setupViews();
		return view;
	}

	/**
	 * With no link, a pending site-list request is cancelled before a new one is started. With a
	 * link, progress is dismissed at once rather than after the fetch completes.
	 */
	private void loadData() {
        if (getLink() == null) {
            if (lastRequest != null) {
                lastRequest.cancel();
            }
            lastRequest = new GetPublicSitesRequest();
            contentManager.execute(lastRequest, new GetPublicSitesListener());
        } else {
            showProgress(false);
            contentManager.execute(new WebViewRequest(getLink()), new GetURLContentListener(getLink(), false));
        }
	}

	@Override
	public void showProgress(boolean state) {
		progressState = state;
		super.showProgress(state);
	}

	@Override
	public void onDestroy() {
		contentManager.shouldStop();
		BusProvider.getInstance().unregister(this);
		super.onDestroy();
	}

	private void setupViews() {
		FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.fragment_webview__frame_layout);
		progressLayout = (LinearLayout) view.findViewById(R.id.fragment_webview__progress); // Must be LinearLayout class
		contentLayout = (RelativeLayout) view.findViewById(R.id.fragment_webview__content);

		contentLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);

		// errorView outlives the fragment's view, so it is detached from any earlier parent first;
		// adding a view that already has a parent throws.
		if (errorView.getParent() != null) {
			((ViewGroup) errorView.getParent()).removeView(errorView);
		}
		frameLayout.addView(errorView);

		progressBar = view.findViewById(R.id.progress);

		webView = (WebView) view.findViewById(R.id.webview);
		WebViewUtil.setUserAgent(webView);

		if (getResources().getBoolean(R.bool.singleColumn)) {
			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		}

		webView.getSettings().setJavaScriptEnabled(true);

		// Returning true stops the WebView's own navigation. The tapped URL is fetched and trimmed
		// like any other page, and with fromStack false the current page is pushed onto the stack.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(
					final WebView view, final String url) {
				progressBar.setVisibility(View.VISIBLE);
				contentManager.execute(new WebViewRequest(url), new GetURLContentListener(url, false));

				return true;
			}

            // Answer HTTP authentication requests from the content hosts with fixed credentials
            @Override
            public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
				if (isContentHost(host)) {
					httpAuthHandler.proceed("<HTTP_AUTH_USER>", "<HTTP_AUTH_PASSWORD>");
				} else {
					super.onReceivedHttpAuthRequest(webView, httpAuthHandler, host, realm);
				}
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            @RequiresApi(api = 21)
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                int code = errorResponse.getStatusCode();
                // Only 4xx and 5xx statuses count. Example: two 404s on one page send one
                // analytics action, because the second matches errorCode; a following 500 is
                // tracked and replaces it.
                if (code >= 400 && code < 600) {
                    if (errorCode != null && errorCode == code) {
                        super.onReceivedHttpError(view, request, errorResponse);
                        return;
                    }
                    AnalyticsData data = AnalyticsHelper.getInstance(getActivity()).map.get(Screen.ERROR);
                    data.setPageId(String.format("%s %d", Screen.ERROR.getName(), code));
                    AnalyticsHelper.trackAction(data);
                    errorCode = code;
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });

        // Reset the last tracked error code once the page has finished loading
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    errorCode = null;
                }
            }
        });

		// If loading already finished before the views existed, the content view is shown now;
		// otherwise the progress layout made visible above stays.
		if (!progressState) {
			showProgress(progressState);
		}
	}

	private boolean isContentHost(String host) {
		if (host == null) {
			return false;
		}
		// A host matches when, ignoring case, it equals the host of the service base URL or of
		// getLink; a null host never matches.
		if (host.equalsIgnoreCase(Uri.parse(String.valueOf(ServiceConst.CMS_URL)).getHost())) {
			return true;
		}
		String link = getLink();
		return link != null && host.equalsIgnoreCase(Uri.parse(link).getHost());
	}

	private class GetPublicSitesListener extends GenericListener<SiteVersion[]> {
		@Override
		public void onError(final SpiceException pE) {
			showErrorView(true);
		}

		@Override
		public void onSuccess(final SiteVersion[] pObjects) {
			// Every site whose type equals getType starts its own page request. The URL joins the
			// service base with the user's upper-cased market code and lower-cased language code.
			for (SiteVersion v : pObjects) {
				if (v.getType().equals(getType())) {
					String url = ServiceConst.CMS_URL + v.getLink(userData.getMarketOther().getMarketCode().toUpperCase(),
							userData.getLanguage().getLanguageCode().toLowerCase());
					contentManager.execute(new WebViewRequest(url), new GetURLContentListener(url, false));
				}
			}
			showProgress(false);
		}
	}

	private class GetURLContentListener extends GenericListener<String> {
		private String url = "";
		private boolean fromStack;

		public GetURLContentListener(String url_, boolean fromStack_) {
			super();
			url = url_;
			fromStack = fromStack_;
		}

		@Override
		public void onError(final SpiceException pE) {
			showErrorView(true);
		}

		@Override
		public void onSuccess(final String html) {
			// Trim the HTML header and footer
			Document doc = Jsoup.parse(html);
			// Only the inner HTML of div.main elements is kept in the body, and any
			// div#back-button inside it is emptied.
			Elements bodyContent = doc.select("div.main");
			doc.select("body").empty();
			doc.select("body").append(bodyContent.html());
			doc.select("div#back-button").empty();
			url = Visitor.appendToURL(url);
			webView.loadDataWithBaseURL(url, doc.html(), "text/html", "UTF-8", "");
			// Example: A loads with nothing pushed and lastUrl becomes A; tapping B pushes A. Back
			// then pops A with fromStack true, so B is not pushed and lastUrl is A again.
			if (!fromStack && lastUrl != null) {
				linkStack.push(lastUrl);
			}
			lastUrl = url;
		}
	}
}
