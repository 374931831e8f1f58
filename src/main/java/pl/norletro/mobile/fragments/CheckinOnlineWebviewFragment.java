/*
 * Shows the online check-in page in a WebView and reports page loads and HTTP errors to analytics.
 * The URL must be given through setCheckinUrl before the view is created, because setupViews, run
 * from onCreateView, loads it only once. Each page start sends a Google Analytics event carrying
 * the URL. Each HTTP error from 400 to 599 is sent through AnalyticsHelper, and errorCode
 * remembers the last reported status so a repeat of it is skipped. onCreate only configures the
 * host activity's action bar.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.adobe.mobile.Visitor;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

import pl.norletro.mobile.R;
import pl.norletro.mobile.fragments.base.TitlesFragment;
import pl.norletro.mobile.model.AnalyticsData;
import pl.norletro.mobile.model.Screen;
import pl.norletro.mobile.utils.AnalyticsHelper;
import pl.norletro.mobile.utils.GaTrackers;
import pl.norletro.mobile.utils.WebViewUtil;

public class CheckinOnlineWebviewFragment extends TitlesFragment {

	private static final String TAG = CheckinOnlineWebviewFragment.class.getSimpleName();
	private static final String SYSTEM_BROWSER_PACKAGE = "com.android.browser";
	private static final int KITKAT_SDK = 19;

	/**
	 * Read only in setupViews during onCreateView, so changing it afterwards does not reload the
	 * WebView; null until setCheckinUrl runs.
	 */
	private String checkinUrl;
	/**
	 * Last HTTP error status sent to analytics, null until the first one. Only a new error
	 * overwrites it, so the sequence 404, 404, 500, 404 yields three reports: 404, 500, then 404
	 * again.
	 */
	private Integer errorCode;

	private TextView openBrowserTextView;
	private TextView browserErrorTextView;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentTitle = R.string.fragment_checkin_online_webview__title;
		final Activity activity = getActivity();
		// getActivity() is null when the fragment is not attached; the cast requires the host to
		// be an AppCompatActivity, otherwise it throws ClassCastException.
		if (activity != null) {
			ActionBar ab = ((AppCompatActivity) activity).getSupportActionBar();
			if (ab != null) {
				ab.setDisplayUseLogoEnabled(false);
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setTitle(getString(R.string.fragment_checkin_online_webview__title));
				ab.setIcon(R.drawable.ic_action_online_checkin);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_checkin_webview, null);
		setupViews(view);
		return view;
	}

	private void setupViews(View view) {
		final View progressBar = view.findViewById(R.id.progress);
		WebView webView = (WebView) view.findViewById(R.id.webview);
		openBrowserTextView = (TextView) view.findViewById(R.id.fragment_checkin_webview__browser_open);
		browserErrorTextView = (TextView) view.findViewById(R.id.fragment_checkin_webview__browser_error);

		// Both browser messages start hidden every time the view is built.
		openBrowserTextView.setVisibility(View.GONE);
		browserErrorTextView.setVisibility(View.GONE);

		WebViewUtil.setUserAgent(webView);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.d("TrackScreen", url);
				// One event per page start, with the loaded URL stored under the "URL" key;
				// category and action come from string resources of the attached activity.
				GaTrackers.getTracker(getActivity()).send(new HitBuilders.EventBuilder().setCategory(getActivity().getString(R.string.ga_category))
								.setAction(getActivity().getString(R.string.ga_action_open_web_view))
								.set("URL", url)
								.build()
				);
			}

			// WebView calls this for error responses of any resource the page loads, not only the
			// main document, so one page can produce several reports.
			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				int statusCode = errorResponse.getStatusCode();
				// Only client and server error codes are tracked; for example a 404 is reported
				// with the page id "<error screen name> 404".
				if (statusCode >= 400 && statusCode < 600) {
					// Report each distinct error code only once in a row
					if (errorCode != null && errorCode == statusCode) {
						super.onReceivedHttpError(view, request, errorResponse);
						return;
					}
					// The error screen's AnalyticsData is taken from the helper's map and its page
					// id is overwritten before each report.
					AnalyticsData analyticsData = AnalyticsHelper.getInstance(getActivity()).map.get(Screen.ERROR);
					analyticsData.setPageId(String.format("%s %d", Screen.ERROR.getName(), statusCode));
					AnalyticsHelper.trackAction(analyticsData);
					// Stored after tracking so the next identical status is skipped by the check
					// above.
					errorCode = statusCode;
				}
				super.onReceivedHttpError(view, request, errorResponse);
			}
		});

		// Progress bar visibility is handled by the chrome client built by WebViewUtil.
		webView.setWebChromeClient(WebViewUtil.buildWebChromeClient(progressBar));

		Log.d(TAG, "Loading url " + checkinUrl);
		// The Adobe Visitor API appends its visitor identifier parameters to the URL before it is
		// loaded.
		webView.loadUrl(Visitor.appendToURL(checkinUrl));
	}

	public void setCheckinUrl(String checkinUrl) {
		this.checkinUrl = checkinUrl;
	}

	private boolean openBrowser(View progressBar, String url) {
		if (Build.VERSION.SDK_INT > KITKAT_SDK) {
			return false;
		}
		openBrowserTextView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		List<Intent> avaiableBrowsers = new ArrayList<>();
		PackageManager packageManager = getActivity().getPackageManager();
		List<ResolveInfo> avaiableActivities = packageManager.
				queryIntentActivities(browserIntent, 0);
		for (ResolveInfo avaiableActivity : avaiableActivities) {
			String currentPackage = avaiableActivity.activityInfo.packageName;
			if (!SYSTEM_BROWSER_PACKAGE.equals(currentPackage)) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.setPackage(currentPackage);
				avaiableBrowsers.add(intent);
			}
		}
		if (avaiableBrowsers.size() > 0) {
			Intent browserChooser = Intent.createChooser(
					avaiableBrowsers.remove(0),
					getString(R.string.fragment_buy_ticket_webview__select_browser)
			);
			browserChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					avaiableBrowsers.toArray(new Parcelable[0])
			);
			startActivity(browserChooser);
		} else {
			openBrowserTextView.setVisibility(View.GONE);
			browserErrorTextView.setVisibility(View.VISIBLE);
		}
		return true;
	}

}
