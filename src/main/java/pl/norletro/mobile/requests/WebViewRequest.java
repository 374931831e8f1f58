/*
 * Downloads a URL's body as a UTF-8 string over a plain HttpURLConnection instead of the Spring
 * template. Basic authorization is added only for URLs that ServiceConst.isServerUrl accepts. Each
 * successful load is recorded in AnalyticsHelper.lastUrl. A later failing load of a URL containing
 * "distil" reports that recorded URL in an error-screen analytics event.
 */
package pl.norletro.mobile.requests;

import android.util.Base64;

import com.google.gson.Gson;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

import pl.norletro.mobile.model.AnalyticsData;
import pl.norletro.mobile.model.Screen;
import pl.norletro.mobile.rest.ServiceConst;
import pl.norletro.mobile.utils.AnalyticsHelper;

/**
 * Request, to download the content of a given url and return its raw string
 * without any processing by the provided Gson parser.
 */
public class WebViewRequest extends SpringAndroidSpiceRequest<String> {

	private String url = null;

	private final Gson jsonParser = new Gson();

	public WebViewRequest(final String url) {
		super(String.class);

		this.url = url;
	}

	@Override
	public String loadDataFromNetwork() throws Exception {

		String result = null;

		byte[] auth = "<cms-user>:<cms-password>".getBytes();
		// NO_WRAP keeps the Base64 output on one line, because a line break would cut the header
		// value short.
		String basic = Base64.encodeToString(auth, Base64.NO_WRAP);

		URL url1 = new URL(url);
		HttpURLConnection httpUrlConnection = (HttpURLConnection) url1.openConnection();
		// The credentials go only to the app's own server; other hosts get the plain request.
		if (ServiceConst.isServerUrl(url)) {
			httpUrlConnection.setRequestProperty("Authorization", "Basic " + basic);
		}
		boolean successful = false;
		try {
			result = IOUtils.toString(httpUrlConnection.getInputStream(), "UTF-8");
			successful = true;
		} catch (IOException e) {
			e.printStackTrace();
			if (url.contains("distil")) {
				final AnalyticsData data = AnalyticsHelper.getInstance().map.get(Screen.ERROR);
				data.setPageId(String.format("%s %s", Screen.ERROR.getName(), "distil <" + AnalyticsHelper.lastUrl + ">"));
				AnalyticsHelper.trackAction(data);
			}
		}
		httpUrlConnection.disconnect();

		if (successful) {
			AnalyticsHelper.lastUrl = url;
		} else {
			// On failure the stream is read once more. If that read also throws, the IOException
			// leaves loadDataFromNetwork and RoboSpice reports it as the request failure.
			result = IOUtils.toString(httpUrlConnection.getInputStream(), "UTF-8");
		}

		return result;
	}

}
