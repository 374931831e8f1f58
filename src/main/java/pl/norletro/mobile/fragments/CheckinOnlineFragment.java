/*
 * Lets the user pick a country and then an airport for online check-in, and opens the check-in
 * details for that airport. onCreate starts the SpiceManager and loads the country list.
 * GetCheckinListener stores the list, and if an airport matches the default code it posts
 * selection events that getFilters applies. The market and airport fields open FilterActivity, and
 * the choice comes back as a FilterableSelectedEvent tagged with this fragment's target. The check
 * button posts SetCheckinOnlineInfoEvent on tablets or starts the details activity on phones.
 * Progress and error display go over the bus on tablets and through BaseFragment otherwise.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.CheckinOnlineDetailsActivity;
import pl.norletro.mobile.activities.FilterActivity;
import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.activities.base.OrientationFragmentActivity;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.events.FilterableSelectedEvent;
import pl.norletro.mobile.events.SetCheckinOnlineInfoEvent;
import pl.norletro.mobile.events.SetErrorViewEvent;
import pl.norletro.mobile.events.SetProgressEvent;
import pl.norletro.mobile.fragments.base.BaseFragment;
import pl.norletro.mobile.interfaces.Filterable;
import pl.norletro.mobile.model.CheckinAirport;
import pl.norletro.mobile.model.CheckinCountry;
import pl.norletro.mobile.requests.GetCheckinRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.TabletHelper;

public class CheckinOnlineFragment extends BaseFragment {
	private View view;
	/**
	 * This target is sent to FilterActivity and compared in getFilters, so selections meant for
	 * other screens are ignored.
	 */
	private final int CURRENT_FRAGMENT = FilterFragment.CHECK_IN_ONLINE;

	/**
	 * Started in onCreate and stopped in onDestroy; requests run only between the two.
	 */
	private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);
	private Activity activity = null;
	private TextView airportTextView = null;
	private LinearLayout checkButton = null;
	private TextView marketTextView = null;
	private CheckinCountry checkinCountry = null;
	private CheckinAirport checkinAirport = null;
	private RelativeLayout contentLayout = null;
	private LinearLayout progressLayout = null;
	/**
	 * Starts true so setupViews shows progress on phones until onSuccess calls
	 * showProgress(false). It is kept in a field so a recreated view restores the same state.
	 */
	private boolean progressState = true;
	private SharedUserData userData = null;
	/**
	 * Kept so that a refresh cancels the previous request before it starts a new one.
	 */
	private SpiceRequest lastRequest = null;
	private CheckinCountry[] checkinCountries = null;
	private View errorView = null;
	private FrameLayout frameLayout = null;

	/**
	 * Airport to preselect once data loads: the saved check-in airport, or else the default
	 * departure airport.
	 */
	private String defaultAirportCode = null;

	/**
	 * Receives selections from FilterActivity and from onSuccess. It turns tracking off on both
	 * the fragment and the host activity.
	 */
	@Subscribe
	public void getFilters(FilterableSelectedEvent event) {
		trackEnabled = false;
		((OrientationFragmentActivity) getActivity()).noTrack = true;

		if (event.getTarget() == CURRENT_FRAGMENT) {

			if (event.getFilterable() instanceof CheckinCountry) {
				checkinCountry = (CheckinCountry) event.getFilterable();
				// Choosing a country selects its first airport through a recursive call, which
				// also saves that airport's code. If the list is empty, checkinAirport is not
				// changed here.
				if (checkinCountry.getAirports().size() > 0) {
					getFilters(new FilterableSelectedEvent((Filterable) checkinCountry.getAirports().get(0), CURRENT_FRAGMENT));
				}
				setupTitles();
			}
			if (event.getFilterable() instanceof CheckinAirport) {
				checkinAirport = (CheckinAirport) event.getFilterable();
				// Saved so the next onCreate preselects this airport.
				userData.saveDefaultCheckinAirportCode(checkinAirport.getCheckinDetails().getAirportCode());
				setupTitles();

			}
			// The button colour is updated after either kind of selection.
			setupButton();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentTitle = R.string.fragment_checkin_online__title;
		setHasOptionsMenu(true);
		// The error view is inflated once per fragment and reattached to each new frame layout in
		// setupViews.
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		errorView = inflater.inflate(R.layout.error_view, null);

		userData = SharedUserData.getInstance(getActivity());
		defaultAirportCode = userData.getDefaultCheckinAirportCode();
		if (defaultAirportCode == null) {
			defaultAirportCode = userData.getDefaultDepartureAirportCode();
		}
		activity = getActivity();
		BusProvider.getInstance().register(this);
		// The manager must be started before loadData calls execute.
		contentManager.start(getActivity());
		loadData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A refresh shows progress and hides the error view before reloading; super is called
			// for every item.
			showProgress(true);
			showErrorView(false);
			loadData();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadData() {
		if (lastRequest != null) {
			lastRequest.cancel();
		}
		// The request is built from the user's market code and language code.
		lastRequest = new GetCheckinRequest(userData.getMarketOther().getMarketCode(), userData.getLanguage().getLanguageCode());
		contentManager.execute(lastRequest, new GetCheckinListener());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_checkin_online, null);
		setupViews();
		// Selections kept in the fields are shown again after the view is recreated.
		setupTitles();
		setupButton();
		return view;
	}

	private void setupTitles() {
		if (checkinCountry != null) {
			marketTextView.setText(checkinCountry.getName());
		} else {
			marketTextView.setText(activity.getString(R.string.default_select_field));
		}
		if (checkinAirport != null) {
			airportTextView.setText(checkinAirport.getName());
		} else {
			airportTextView.setText(activity.getString(R.string.default_select_field));
		}
	}

	@Override
	public void showProgress(boolean state) {
		progressState = state;
		// On tablets the host owns the progress indicator, so the state is posted as an event
		// instead.
		if (TabletHelper.isTablet(getActivity())) {
			BusProvider.getInstance().post(new SetProgressEvent(state));
		} else super.showProgress(state);
	}

	@Override
	public void showErrorView(boolean state) {
		if (TabletHelper.isTablet(getActivity())) {
			BusProvider.getInstance().post(new SetErrorViewEvent(state));
		} else super.showErrorView(state);
	}

	@Override
	public void onDestroy() {
		contentManager.shouldStop();
		BusProvider.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	protected View getErrorView() {
		return errorView;
	}

	/**
	 * Return layout for content.
	 * 
	 * @return RelativeLayout object
	 */
	@Override
	protected View getContentView() {
		return contentLayout;
	}

	/**
	 * Return layout for progress.
	 * 
	 * @return LinearLayout object
	 */
	@Override
	protected View getProgressView() {
		return progressLayout;
	}

	private void setupViews() {
		frameLayout = (FrameLayout) view.findViewById(R.id.fragment_checkin_online__frame_layout);
		progressLayout = (LinearLayout) view.findViewById(R.id.fragment_checkin_online__progress);
		contentLayout = (RelativeLayout) view.findViewById(R.id.fragment_checkin_online__content);
		marketTextView = (TextView) view.findViewById(R.id.fragment_checkin_online__market);

		marketTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), FilterActivity.class);
				Bundle bundle = new Bundle();
				// The country picker receives the loaded array, which is null until a load
				// succeeds.
				bundle.putInt("state", 1);
				bundle.putInt("target", CURRENT_FRAGMENT);
				bundle.putSerializable("object", checkinCountries);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		airportTextView = (TextView) view.findViewById(R.id.fragment_checkin_online__airport);
		airportTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The airport list comes from the chosen country, so a country must be picked
				// first.
				if (checkinCountry == null) {
					Crouton.makeText(getActivity(), activity.getString(R.string.fragment_checkin_online__msg_select_market), Style.INFO).show();
				} else {
					Intent intent = new Intent(getActivity(), FilterActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("state", 1);
					bundle.putInt("target", CURRENT_FRAGMENT);
					bundle.putSerializable("object", checkinCountry.getAirports());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		checkButton = (LinearLayout) view.findViewById(R.id.fragment_checkin_online__check_button);
		checkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkinAirport == null) {
					Crouton.makeText(getActivity(), activity.getString(R.string.fragment_checkin_online__msg_select_airport), Style.INFO).show();
				} else {
					SetCheckinOnlineInfoEvent event = new SetCheckinOnlineInfoEvent(checkinAirport, checkinCountry);

					trackEvent();

					// On tablets a details fragment on the same screen gets the event over the
					// bus. On phones the event is serialized into the intent under
					// "checkinOnlineInfo".
					if (TabletHelper.isTablet(getActivity())) {
						BusProvider.getInstance().post(event);
					} else {
						Bundle bundle = new Bundle();
						bundle.putSerializable("checkinOnlineInfo", event);
						Intent intent = new Intent(getActivity(), CheckinOnlineDetailsActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						((MainActivity) getActivity()).noTrack = true;
					}
				}
			}
		});
		// A View can have only one parent, and this reused view may still sit in an old layout. It
		// is detached first, otherwise addView throws IllegalStateException.
		errorView.setVisibility(View.GONE);
		if (errorView.getParent() != null) {
			((ViewGroup) errorView.getParent()).removeView(errorView);
		}
		frameLayout.addView(errorView);

		// Only phones switch these layouts; tablets report progress over the bus.
		if (progressState && !TabletHelper.isTablet(getActivity())) {
			contentLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
		}
	}

	private void trackEvent() {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		// Logs an AppsFlyer "af_reengage" event with value 200 when check-in details are opened.
		eventValue.put("af_reengage", 200);
		AppsFlyerLib.getInstance().trackEvent(getActivity(), "af_reengage", eventValue);
	}

	private boolean isButtonActive() {
		// Both a country and an airport must be chosen for the active style.
		return checkinAirport != null && checkinCountry != null;
	}

	private void setupButton() {
		// Red when both selections exist, grey otherwise; only the background changes, and clicks
		// are handled the same in both cases.
		if (isButtonActive() && checkButton != null) {
			checkButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_darkred));
		} else {
			checkButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_gray));
		}
	}

	/**
	 * Receives the country list loaded by GetCheckinRequest.
	 */
	private class GetCheckinListener extends GenericListener<CheckinCountry[]> {

		@Override
		public void onError(SpiceException ex) {
			showErrorView(true);
		}

		@Override
		public void onSuccess(CheckinCountry[] cc) {
			// A null array is handed to the failure handling instead of being stored.
			if (cc != null) {
				showErrorView(false);
				checkinCountries = cc;
				// Every airport of every country is scanned. For each match, three events are
				// posted in order: the country, which selects its first airport; the airport,
				// which replaces that choice with the match; and the info event. Otto delivers
				// these on the posting thread, so the info event carries the fields the first two
				// set.
				for (CheckinCountry cCountry : cc) {
					for (CheckinAirport ca : cCountry.getAirports()) {
						if (ca != null && ca.getCheckinDetails() != null && defaultAirportCode != null && defaultAirportCode.equals(ca.getCheckinDetails().getAirportCode())) {
							BusProvider.getInstance().post(new FilterableSelectedEvent(cCountry, CURRENT_FRAGMENT));
							BusProvider.getInstance().post(new FilterableSelectedEvent(ca, CURRENT_FRAGMENT));
							BusProvider.getInstance().post(new SetCheckinOnlineInfoEvent(checkinAirport, checkinCountry));
						}
					}
				}
				// Progress is hidden only after a non-null result; onError shows the error view
				// instead.
				showProgress(false);
			} else {
				onRequestFailure(new SpiceException("Checkin data corrupted!"));
			}
		}

	}
}
