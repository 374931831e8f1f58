/*
 * Backs a list of flights with rows built from the item_timetable_popup layout. Each row shows the
 * departure and arrival airport, terminal and time, plus the first flight number, the duration and
 * the codeshare airline. A row's views are looked up once and cached in a FlightHolder tag, so
 * getView on a recycled row only rebinds the text. Flights are added with addAll or add and
 * cleared with removeAll. Both times are formatted with a market code read from SharedUserData
 * when the adapter is built.
 */
package pl.norletro.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.norletro.mobile.R;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.model.Flight;
import pl.norletro.mobile.utils.DateFormats;

public class FlightAdapter extends BaseAdapter {

	/**
	 * Kept in insertion order, and a row's position is its index here.
	 */
	private ArrayList<Flight> elements = null;
	private Context context = null;
	/**
	 * Read once in the constructor, so a market change made later does not reach this adapter's
	 * date formatting.
	 */
	private String marketCode = null;

	public FlightAdapter(Context context) {
		this.context = context;
		elements = new ArrayList<Flight>();
		marketCode = SharedUserData.getInstance(context).getMarketOther().getMarketCode();
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public Flight getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they do not stay stable once the list is cleared or refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Flight flight = elements.get(position);
		// Only a fresh row is inflated and searched for its views, because a recycled row already
		// carries its FlightHolder as tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_timetable_popup, null);
			FlightHolder holder = new FlightHolder();
			holder.arrivalAirport = (TextView) convertView.findViewById(R.id.item_timetable_popup__arrival_airport);
			holder.arrivalAirportSymbol = (TextView) convertView
					.findViewById(R.id.item_timetable_popup__arrival_airport_symbol);
			holder.arrivalTerminal = (TextView) convertView.findViewById(R.id.item_timetable_popup__arrival_terminal);
			holder.arrivalTime = (TextView) convertView.findViewById(R.id.item_timetable_popup__arrival_time);
			holder.departureAirport = (TextView) convertView.findViewById(R.id.item_timetable_popup__departure_airport);
			holder.departureTerminal = (TextView) convertView
					.findViewById(R.id.item_timetable_popup__departure_terminal);
			holder.departureAirportSymbol = (TextView) convertView
					.findViewById(R.id.item_timetable_popup__departure_airport_symbol);
			holder.departureTime = (TextView) convertView.findViewById(R.id.item_timetable_popup__departure_time);
			holder.flightSymbol = (TextView) convertView.findViewById(R.id.item_timetable_popup__flight_symbol);
			holder.flightName = (TextView) convertView.findViewById(R.id.item_timetable_popup__flight_name);
			holder.flightTime = (TextView) convertView.findViewById(R.id.item_timetable_popup__flight_time);
			convertView.setTag(holder);
		}
		FlightHolder holder = (FlightHolder) convertView.getTag();
		holder.arrivalAirport.setText(flight.getDestinationAirport().getShortName());
		holder.arrivalAirportSymbol.setText(flight.getDestinationAirport().getAirportCode());
		holder.arrivalTerminal.setText(context.getString(R.string.terminal) + " " + flight.getDestinationTerminal());
		holder.arrivalTime.setText(DateFormats.getSlashDateTimeFormat(marketCode).print(flight.getArrivalDate()));

		holder.departureAirport.setText(flight.getDepartureAirport().getShortName());

		// Both branches set visibility because a recycled row may have hidden the terminal for an
		// earlier flight. For a null terminal the text is still set below, but the view stays
		// hidden.
		if (flight.getDepartureTerminal() == null) {
			holder.departureTerminal.setVisibility(View.GONE);
		} else {
			holder.departureTerminal.setVisibility(View.VISIBLE);
		}
		if (flight.getDestinationTerminal() == null) {
			holder.arrivalTerminal.setVisibility(View.GONE);
		} else {
			holder.arrivalTerminal.setVisibility(View.VISIBLE);
		}

		holder.departureTerminal
				.setText(context.getString(R.string.terminal) + " " + flight.getDepartureTerminal());
		holder.departureAirportSymbol.setText(flight.getDepartureAirport().getAirportCode());
		holder.departureTime.setText(DateFormats.getSlashDateTimeFormat(marketCode).print(flight.getDepartureDate()));

		// Only the first flight number is shown, so an empty number list would throw
		// IndexOutOfBoundsException here.
		holder.flightSymbol.setText(flight.getFlightNumber().get(0));
		holder.flightTime.setText(flight.getDuration());
		holder.flightName.setText(flight.getCodeshareAirline());
		return convertView;
	}

	public void addAll(List<Flight> list) {
		elements.addAll(list);
		// Refreshes the list once, after the whole batch is appended.
		notifyDataSetChanged();
	}

	/**
	 * Does not notify the list, so an item added only here appears after the next addAll,
	 * removeAll or other refresh.
	 */
	public void add(Flight flight) {
		elements.add(flight);
	}

	public void removeAll() {
		elements.clear();
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's views so findViewById runs once per inflated row, not on every bind.
	 */
	static class FlightHolder {

		TextView departureTime;
		TextView arrivalTime;
		TextView departureAirport;
		TextView departureAirportSymbol;
		TextView departureTerminal;
		TextView arrivalAirport;
		TextView arrivalAirportSymbol;
		TextView arrivalTerminal;
		TextView flightSymbol;
		TextView flightTime;
		TextView flightName;

	}
}
