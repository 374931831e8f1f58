/*
 * Shows the flights of one connection in a dialog that cannot be cancelled, and reports the user's
 * choice over the shared Otto bus. The connection and airport names arrive either through the
 * setters before the view exists or through a SetConnectionDetailsEvent at any time. Both paths
 * end in setupData, which fills the list adapter and the title and date fields once the view is
 * inflated. Confirming posts SelectConnectionEvent, while the back key posts
 * DeselectConnectionEvent and closes the dialog. On tablets the content stays hidden behind an
 * empty placeholder until the first event arrives.
 */
package pl.norletro.mobile.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.squareup.otto.Subscribe;

import pl.norletro.mobile.R;
import pl.norletro.mobile.adapters.FlightAdapter;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.events.DeselectConnectionEvent;
import pl.norletro.mobile.events.SelectConnectionEvent;
import pl.norletro.mobile.events.SetConnectionDetailsEvent;
import pl.norletro.mobile.model.AnalyticsData;
import pl.norletro.mobile.model.Connection;
import pl.norletro.mobile.model.Screen;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.utils.AnalyticsHelper;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.DateFormats;
import pl.norletro.mobile.utils.EmptyViewConfig;
import pl.norletro.mobile.utils.TabletHelper;

public class TimetablePopupFragment extends DialogFragment {

    private String arrivalAirport;
    private Connection connection;
    private String departureAirport;
    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);
    private View view;
    private LinearLayout contentView;
    private View emptyView;
    private FrameLayout frameLayout;
    private Activity activity = null;
    private LinearLayout confirmButtonLayout = null;
    private TimetablePopupFragment fragment = null;
    private TextView departureDateTextView = null;
    private TextView titleTextView = null;
    private ListView listView = null;
    private FlightAdapter adapter = null;
	/**
	 * Read once in onCreate and used only to pick the date format, so the dialog keeps the market
	 * it had when it was created.
	 */
	private String marketCode = null;

    /**
     * Registering on the bus here, before onCreateView, means setData can run while no views
     * exist. That is why the adapter is also built here, so setData always has one to clear.
     * Because the dialog is not cancelable, the back-key listener installed in onCreateView is the
     * only way to close it without confirming.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
		marketCode = SharedUserData.getInstance(getActivity()).getMarketOther().getMarketCode();
        BusProvider.getInstance().register(this);
        contentManager.start(getActivity());
        setStyle(STYLE_NO_TITLE, getTheme());
        fragment = this;
        adapter = new FlightAdapter(getActivity());
        setCancelable(false);
    }

    /**
     * Clearing first makes a repeated event replace the list instead of appending to it. If the
     * event arrives before the view is built, setupData skips the views, and setupViews calls it
     * again later because connection is now set. The visibility flip undoes the tablet setup,
     * where contentView starts hidden behind emptyView.
     */
    @Subscribe
    public void setData(SetConnectionDetailsEvent event) {
        if (adapter != null) {
            adapter.removeAll();
        }

        setConnection(event.getConnection());
        setArrivalAirport(event.getArrivalAirport());
        setDepartureAirport(event.getDepartureAirport());

        if (emptyView != null && contentView != null) {
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
        setupData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        BusProvider.getInstance().post(new DeselectConnectionEvent(connection));
                        dismiss();
                    }
                    return false;
                }
            });
        }

        // Inflated without a parent because it is attached to the frame only on tablets.
        emptyView = inflater.inflate(R.layout.standard_empty_view, null);
        EmptyViewConfig.configureView(emptyView, getString(R.string.fragment_timetable_popup__title), "-", R.drawable.ic_menu_flight_status);

        view = inflater.inflate(R.layout.fragment_timetable_popup, null);
        setupViews();
        return view;
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        contentManager.shouldStop();
        super.onDestroy();
    }

    /**
     * On phones confirming dismisses the dialog, but on tablets it stays open so a later event can
     * refill it. The analytics state is tracked every time the view is built.
     */
    private void setupViews() {
        contentView = (LinearLayout) view.findViewById(R.id.fragment_timetable_popup__container);
        frameLayout = (FrameLayout) view.findViewById(R.id.fragment_timetable_popup__frame);
        if (TabletHelper.isTablet(activity)) {
            frameLayout.addView(emptyView);
            contentView.setVisibility(View.GONE);
        }
        departureDateTextView = (TextView) view.findViewById(R.id.fragment_timetable_popup__departure_date);
        titleTextView = (TextView) view.findViewById(R.id.fragment_timetable_popup__title);
        confirmButtonLayout = (LinearLayout) view.findViewById(R.id.fragment_timetable_popup__buttons_container);
        confirmButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BusProvider.getInstance().post(new SelectConnectionEvent(connection));
                if (!TabletHelper.isTablet(getActivity()))
                    dismiss();
            }
        });
        listView = (ListView) view.findViewById(R.id.fragment_timetable_popup__listview);
        listView.setAdapter(adapter);
        // Emptying the adapter before the refill keeps a recreated view from showing each flight
        // twice.
        adapter.removeAll();
        if (connection != null) {
            setupData();
        }
        AnalyticsData analyticsData = AnalyticsHelper.getInstance(getContext()).map
                .get(Screen.TIMETABLE_FLIGHT_DETAILS);
        AnalyticsHelper.trackState(analyticsData);
    }

    /**
     * Requires a non-null connection, because getFlightList and getDirection are called without a
     * check. Example: with direction "inbound", departure "WAW" and arrival "KRK", the title
     * becomes "KRK - WAW". Any direction other than "inbound" or "outbound" leaves the previous
     * title in place.
     */
    private void setupData() {
        if (adapter != null && view != null) {
            adapter.addAll(connection.getFlightList());
            departureDateTextView.setText(DateFormats.getSlashDateFormat(marketCode).format(connection.getDepartureDate()));
            if (connection.getDirection().equals("inbound")) {
                titleTextView.setText(arrivalAirport + " - " + departureAirport);
            } else if (connection.getDirection().equals("outbound")) {
                titleTextView.setText(departureAirport + " - " + arrivalAirport);
            }

        }
    }

    /**
     * The three setters only store values; the views change only when setupViews or setData later
     * calls setupData.
     */
    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public void setDepartureAirport(String departureAirport) {
        this.departureAirport = departureAirport;
    }

    public void setArrivalAirport(String arrivalAirport) {
        this.arrivalAirport = arrivalAirport;
    }
}
