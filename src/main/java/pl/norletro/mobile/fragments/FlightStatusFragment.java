/*
 * Provides the flight status search form: the user types a flight number and picks a day, and the
 * check button builds a FlightStatusInfo from them. On tablets the info is posted on the bus for
 * the details fragment; on phones FlightStatusDetailsActivity is started with it as an extra. The
 * chosen day is kept at midnight and must lie from 30 days before today to 3 days after, both in
 * the picker and when the form is submitted. The fragment also loads a banner and its image
 * through the spice manager and opens the banner's link when the image is tapped.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Calendar;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.FlightStatusDetailsActivity;
import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.data.FlightStatusInfo;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.events.HideKeyboardEvent;
import pl.norletro.mobile.events.SetFlightStatusInfoEvent;
import pl.norletro.mobile.model.FlightStatusBanner;
import pl.norletro.mobile.model.FlightStatusBannerItem;
import pl.norletro.mobile.requests.FlightStatusImageRequest;
import pl.norletro.mobile.requests.GetFlightStatusBannerRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.DateFormats;
import pl.norletro.mobile.utils.KeyboardHelper;
import pl.norletro.mobile.utils.TabletHelper;

public class FlightStatusFragment extends TrackableFragment implements DatePickerDialog.OnDateSetListener {
	private View view;
	private ProgressBar progress = null;
	private Activity activity =  null;
	private TextView contentTextView = null;
	private LinearLayout checkButton = null;
	private TextView flightDateTextView = null;
	/**
	 * Reference to this fragment for the anonymous click listener, which hands it to
	 * DatePickerFragment as the date-set listener.
	 */
	private FlightStatusFragment fragment = null;
	/**
	 * The selected flight day; onCreate clears its time of day and onDateSet changes only the
	 * year, month and day, so it stays at midnight.
	 */
	private Calendar date = Calendar.getInstance();
	private TextView flightSymbol = null;
    private String marketCode = null;
    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        fragmentTitle = R.string.fragment_flight_status__title;

        marketCode = SharedUserData.getInstance(getActivity()).getMarketOther().getMarketCode();
        BusProvider.getInstance().register(this);
		
		// Truncates to midnight so comparisons with the limits in checkDates are made per day; for
		// example today at 14:35 becomes today at 00:00:00.000.
		date.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		date.set(Calendar.MILLISECOND, 0);
		
		activity = getActivity();
		contentManager.start(activity);
		fragment = this;
	}
	
	@Override
	public void onDestroy() {
		BusProvider.getInstance().unregister(this);
		// Cleared so that hideKeyboard does nothing after the fragment is destroyed.
		activity = null;
        contentManager.shouldStop();
		super.onDestroy();
	}

    /**
     * Hides the keyboard opened for the flight number field; it needs both the activity and the
     * field's window token.
     */
    @Subscribe
    public void hideKeyboard(HideKeyboardEvent event) {
        if (activity != null && flightSymbol != null) {
            KeyboardHelper.hideKeyboard(activity, flightSymbol.getWindowToken());
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_flight_status, null);
		
		// setupViews assigns checkButton and flightDateTextView, which setupButton and
		// setupDateView then use, so this order is required.
		setupViews();
		setupButton();
		setupDateView();
		
		return view;
	}

	private void setupViews() {
		flightSymbol = (TextView) view.findViewById(R.id.fragment_flight_status__flight_symbol);
		flightSymbol.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recolors the check button after each edit, so its color follows whether any text
				// is entered.
				setupButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		
		flightDateTextView = (TextView) view.findViewById(R.id.fragment_flight_status__date);
		flightDateTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Picker limits are today at midnight plus 3 days and minus 30 days; for example
				// on 10 March the range is 8 February to 13 March.
				Calendar upperLimitCalendar = Calendar.getInstance();
				upperLimitCalendar.set(upperLimitCalendar.get(Calendar.YEAR), upperLimitCalendar.get(Calendar.MONTH), upperLimitCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
				upperLimitCalendar.set(Calendar.MILLISECOND, 0);
				upperLimitCalendar.add(Calendar.DATE, +3);


				Calendar downLimitCalendar = Calendar.getInstance();
				downLimitCalendar.set(downLimitCalendar.get(Calendar.YEAR), downLimitCalendar.get(Calendar.MONTH), downLimitCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
				downLimitCalendar.set(Calendar.MILLISECOND, 0);
				downLimitCalendar.add(Calendar.DATE, -30);


                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.setOnDateSetListener(fragment);
                newFragment.setTime(date);
                newFragment.setMinDate(downLimitCalendar.getTime());
                newFragment.setMaxDate(upperLimitCalendar.getTime());
                newFragment.show(getFragmentManager(), DatePickerFragment.TAG);
			}
		});
		
		checkButton = (LinearLayout) view.findViewById(R.id.fragment_flight_status__forward_button);
		
		checkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Submission needs a non-empty flight number and an in-range date; checkDates
				// shows its own message when the date is rejected.
				if (isButtonActive() && checkDates()) {
					// The typed number is prefixed with "LO", so typing "281" sends "LO281"; the
					// date is formatted with the API date format.
					FlightStatusInfo flightStatusInfo = new FlightStatusInfo(
							DateFormats.standardApiDateFormat.format(date.getTime()),
							"LO" + flightSymbol.getText().toString());

                    if (TabletHelper.isTablet(activity)) {

						BusProvider.getInstance().post(new SetFlightStatusInfoEvent(flightStatusInfo));

                    } else {
                        // On phones the info is passed as a serializable extra under the key
                        // "flightStatusInfo".
                        Bundle extras = new Bundle();
                        extras.putSerializable("flightStatusInfo", flightStatusInfo);

                        Intent intent = new Intent(getActivity(), FlightStatusDetailsActivity.class);
                        intent.putExtras(extras);
                        startActivity(intent);
                        ((MainActivity)getActivity()).noTrack = true;
                    }
				}
			}
		});

        final ImageView flightStatusIM=(ImageView)view.findViewById(R.id.flightStatusImageView);
        // Loads the banner description; if this fails, the image view is hidden.
        contentManager.execute(new GetFlightStatusBannerRequest(), new GenericListener<FlightStatusBanner>() {

            @Override
            public void onError(SpiceException ex) {
                flightStatusIM.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(FlightStatusBanner banner) {
                FlightStatusBannerItem bannerItem;
                // The tablet and phone banners are separate items in the same response.
                if(TabletHelper.isTablet(getContext()))
                {
                    bannerItem=banner.getTabletBanner();
                }else
                {
                    bannerItem=banner.getPhoneBanner();
                }
                // Final copy for the inner listener. It holds whichever banner was picked for
                // this device.
                final FlightStatusBannerItem selectedBanner = bannerItem;
                // A second request downloads the chosen banner's image; on success the bitmap is
                // shown and a tap opens the banner's destination URL with ACTION_VIEW.
                contentManager.execute(new FlightStatusImageRequest(bannerItem.getImageUrl()), new GenericListener<Bitmap>() {
                    @Override
                    public void onError(SpiceException ex) {
                        Log.e("FlightStatusImage","Could not download flight status image",ex);
                    }
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        Log.i("FlightStatusImage","FlightStatusImage downloaded successfully");
                        flightStatusIM.setImageBitmap(bitmap);
                        flightStatusIM.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedBanner.getDestinationUrl()));
                                startActivity(browserIntent);
                            }
                        });
                    }
                });
            }
        });
	}
	
	/**
	 * Recomputes the same limits as the picker, so a day chosen earlier is checked against today's
	 * range at submit time. Both ends are inclusive: on 10 March, a date of 13 March at 00:00
	 * equals the upper limit and is accepted, while 14 March is rejected with a message.
	 */
	private boolean checkDates() {
		Calendar upperLimitCalendar = Calendar.getInstance();
		upperLimitCalendar.set(upperLimitCalendar.get(Calendar.YEAR), upperLimitCalendar.get(Calendar.MONTH), upperLimitCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		upperLimitCalendar.set(Calendar.MILLISECOND, 0);
		upperLimitCalendar.add(Calendar.DATE, +3);
		
		Calendar downLimitCalendar = Calendar.getInstance();
		downLimitCalendar.set(downLimitCalendar.get(Calendar.YEAR), downLimitCalendar.get(Calendar.MONTH), downLimitCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		downLimitCalendar.set(Calendar.MILLISECOND, 0);
		downLimitCalendar.add(Calendar.DATE, -30);
		
		Calendar testCalendar = Calendar.getInstance();
		testCalendar.setTime(date.getTime());
		
		if (testCalendar.compareTo(upperLimitCalendar) <= 0 && testCalendar.compareTo(downLimitCalendar) >= 0)
			return true;
		else {
			Crouton.makeText(getActivity(), activity.getString(R.string.fragment_flight_status__msg_date_out_of_range), Style.INFO).show();
			return false;
		}
	}

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day are set, so the midnight time from onCreate is kept; the label
        // and button are then refreshed.
        date.set(year, monthOfYear, dayOfMonth);
        setupDateView();
        setupButton();
    }
	
	private void setupDateView() {
		flightDateTextView.setText(DateFormats.getStandardDateFormat(marketCode).format(date.getTime()));
	}
	
	/**
	 * Active once the flight number has at least one character.
	 */
	private boolean isButtonActive() {
		if (flightSymbol.getText().toString().length() >= 1)
			return true;
		else
			return false;
	}
	
	private void setupButton() {
		// The button is dark red while active and gray otherwise; the color is the only visual
		// sign of whether a tap will submit.
		if (isButtonActive() && checkButton != null) {
			checkButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_darkred));
		} else {
			checkButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_gray));
		}
	}
}
