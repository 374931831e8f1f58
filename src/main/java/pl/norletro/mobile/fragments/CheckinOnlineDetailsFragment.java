/*
 * Takes a chosen airport and country from the event bus, picks one of three display states from
 * which of the airport's online phone number and mobile check-in URL are non-empty, and shows
 * them. getCheckinOnlineInfo stores the data and calls fillData, and onCreateView calls fillData
 * too. Whichever of the two runs second fills the screen, because fillData skips its work while no
 * view exists. The check-in button opens a web view activity with the stored mobile check-in URL.
 * The fragment is on the bus from onCreate until onDestroy.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.CheckinWebviewActivity;
import pl.norletro.mobile.activities.base.OrientationFragmentActivity;
import pl.norletro.mobile.events.SetCheckinOnlineInfoEvent;
import pl.norletro.mobile.model.CheckinAirport;
import pl.norletro.mobile.model.CheckinCountry;
import pl.norletro.mobile.utils.BusProvider;

/**
 * Shows the online check-in result for one airport. The three constants are the values of state.
 * They decide which of the phone, airport-only and check-in button views are visible.
 */
public class CheckinOnlineDetailsFragment extends TrackableFragment {
	/**
	 * These values only matter through the switch in refreshState; setState accepts any int.
	 */
	public static final int ONLINE_CHECKIN = 0;
	public static final int ONLINE_AND_PHONE_CHECKIN = 1;
	public static final int ONLY_AIRPORT_CHECKIN = 2;

	private View view;
	/**
	 * Until an airport with check-in URLs arrives, the check-in button is shown and the phone and
	 * airport-only views are hidden.
	 */
	private int state = ONLINE_CHECKIN;

	private Activity activity = null;
	private LinearLayout onlyOnAirportContainer = null;
	private LinearLayout phoneContainer = null;
	private LinearLayout checkInConfirmButton = null;

	private CheckinAirport checkinAirport = null;
	private CheckinCountry checkinCountry = null;

	private TextView marketTextView = null;
	private TextView cityTextView = null;
	private TextView airportTextView = null;
	private TextView airportCodeTextView = null;
	private TextView phoneTextView = null;

	/**
	 * Otto calls this on each posted SetCheckinOnlineInfoEvent while the fragment is registered.
	 * The airport is set first so that its state is chosen before fillData applies it.
	 */
	@Subscribe
	public void getCheckinOnlineInfo(SetCheckinOnlineInfoEvent event) {
		// setCheckinAirport calls methods on the airport, so an event without an airport stops
		// here before the country is stored.
		setCheckinAirport(event.getCheckinAirport());
		checkinCountry = event.getCheckinCountry();
		fillData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentTitle = R.string.fragment_checkin_online_result__title;
		// Registering in onCreate means an event can arrive before onCreateView; the data is then
		// only stored in the fields.
		BusProvider.getInstance().register(this);
		activity = getActivity();
		// The cast requires the host to be an AppCompatActivity.
		if (activity != null) {
			ActionBar ab = ((AppCompatActivity) activity).getSupportActionBar();
			if (ab != null) {
				ab.setDisplayUseLogoEnabled(false);
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setTitle("Odprawa on-line");
				ab.setIcon(R.drawable.ic_action_online_checkin);
			}
		}

	}

	@Override
	public void onDestroy() {
		BusProvider.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_checkin_online_result, null);
		setupViews();
		// Filling here covers an event that was delivered before the view existed.
		fillData();
		return view;
	}

	private void fillData() {
		// The view is null until onCreateView, so an early event only stores its data and this
		// call is skipped.
		if (view != null) {
			// Visibility is applied even without an airport, which shows the default
			// ONLINE_CHECKIN layout.
			refreshState();

			if (checkinAirport != null) {
				// City and airport code come from the details object, and the phone number comes
				// from the URLs object.
				cityTextView.setText(checkinAirport.getCheckinDetails().getCity());
				airportTextView.setText(checkinAirport.getAirportName());
				airportCodeTextView.setText(checkinAirport.getCheckinDetails().getAirportCode());
				phoneTextView.setText(checkinAirport.getCheckinUrls().getOnlinePhoneNumber());
			}
			if (checkinCountry != null) {
				marketTextView.setText(checkinCountry.getCountryNname());
			}
		}
	}

	private void setupViews() {
		phoneContainer = (LinearLayout) view.findViewById(R.id.fragment_checkin_online_result__phone_container);
		onlyOnAirportContainer = (LinearLayout) view.findViewById(R.id.fragment_checkin_online_result__only_on_airport_container);
		checkInConfirmButton = (LinearLayout) view.findViewById(R.id.fragment_checkin_online_result__checkin_button);

		checkInConfirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The URL is read when the button is clicked, so the latest airport received from
				// the bus is used. It is passed under the key "url".
				bundle.putSerializable("url", checkinAirport.getCheckinUrls().getOnlineMobileCheckinUrl());
				Intent intent = new Intent(getActivity(), CheckinWebviewActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				((OrientationFragmentActivity) getActivity()).noTrack = true;
			}
		});

		marketTextView = (TextView) view.findViewById(R.id.fragment_checkin_online_result__market);
		cityTextView = (TextView) view.findViewById(R.id.fragment_checkin_online_result__city);
		airportTextView = (TextView) view.findViewById(R.id.fragment_checkin_online_result__name);
		airportCodeTextView = (TextView) view.findViewById(R.id.fragment_checkin_online_result__airport_code);
		phoneTextView = (TextView) view.findViewById(R.id.fragment_checkin_online_result__phone);
	}

	/**
	 * Only changes visibility: each state sets the check-in button, phone and airport-only views
	 * to what it shows. The text fields are filled in fillData. Any other state value leaves the
	 * views as they are.
	 */
	private void refreshState() {
		switch (state) {
		case ONLINE_CHECKIN:
			checkInConfirmButton.setVisibility(View.VISIBLE);
			phoneContainer.setVisibility(View.GONE);
			onlyOnAirportContainer.setVisibility(View.GONE);
			break;
		case ONLINE_AND_PHONE_CHECKIN:
			checkInConfirmButton.setVisibility(View.VISIBLE);
			phoneContainer.setVisibility(View.VISIBLE);
			onlyOnAirportContainer.setVisibility(View.GONE);
			break;
		case ONLY_AIRPORT_CHECKIN:
			checkInConfirmButton.setVisibility(View.GONE);
			phoneContainer.setVisibility(View.GONE);
			onlyOnAirportContainer.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	public void setCheckinAirport(CheckinAirport checkinAirport) {
		this.checkinAirport = checkinAirport;

		// Without a URLs object the state is not changed.
		if (checkinAirport.getCheckinUrls() != null) {
			// Example: phone "" and URL "" gives ONLY_AIRPORT_CHECKIN. Phone "123" with a
			// non-empty URL gives ONLINE_AND_PHONE_CHECKIN. Phone "" with a non-empty URL gives
			// ONLINE_CHECKIN. Phone "123" with URL "" matches no branch, so the previous state
			// stays.
			if (checkinAirport.getCheckinUrls().getOnlinePhoneNumber().equals("") && checkinAirport.getCheckinUrls().getOnlineMobileCheckinUrl().equals("")) {
				setState(ONLY_AIRPORT_CHECKIN);
			} else if (!checkinAirport.getCheckinUrls().getOnlinePhoneNumber().equals("") && !checkinAirport.getCheckinUrls().getOnlineMobileCheckinUrl().equals("")) {
				setState(ONLINE_AND_PHONE_CHECKIN);
			} else if (!checkinAirport.getCheckinUrls().getOnlineMobileCheckinUrl().equals("")) {
				setState(ONLINE_CHECKIN);
			}
		}
	}

	/**
	 * Only stores the value; visibility changes on the next fillData.
	 */
	public void setState(int state) {
		this.state = state;
	}
}
