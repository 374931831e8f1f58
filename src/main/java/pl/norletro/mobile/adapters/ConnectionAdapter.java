/*
 * List adapter for timetable connections that shows only the connections whose year and
 * day-of-year equal those of the date passed to setDateFilter. Until then both filter fields hold
 * 0. getCount and getItem rescan the full list on every call and map visible positions onto it.
 * Each connection carries a selection state that getView draws: 0 uses the normal styling, 1 a
 * blue background, 2 a red background, and any non-zero state white text. setActive, setInactive,
 * deselectAll and getActive change or read these states without refreshing the list themselves.
 */
package pl.norletro.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import pl.norletro.mobile.R;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.model.Connection;
import pl.norletro.mobile.model.Flight;
import pl.norletro.mobile.utils.DateFormats;

public class ConnectionAdapter extends BaseAdapter {
    private ArrayList<Connection> elements;
    private Context context = null;
    private Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    private Calendar inboundDateFrom, inboundDateTo;
    private int year = 0;
    private int dayOfYear = 0;
    private String marketCode = null;

    public ConnectionAdapter(Context context) {
        this.context = context;
        this.elements = new ArrayList<Connection>();
        // The market code is read once, when the adapter is built, and getView uses it to format
        // every date.
        marketCode = SharedUserData.getInstance(context).getMarketOther().getMarketCode();
    }

    @Override
    public int getCount() {
        int ret = 0;
        for (Connection c : elements) {
            // Each call counts matches across the whole list, so the count follows changes to the
            // filter or the elements with no cached total.
            if (this.year == c.getYear() && this.dayOfYear == c.getDayOfYear()) {
                ret++;
            }
        }
        return ret;
    }

    @Override
    public Connection getItem(int position) {
        int row = 0;
        int id = 0;

        for (Connection c : elements) {
            // This needs every connection to have at least one flight with a departure date,
            // because get(0) and toDate are called for each one.
            this.calendar.setTime(c.getFlightList().get(0).getDepartureDate().toDate());
            // row counts only matching connections, while id is the index into the full list. For
            // example, with [A other day, B match, C match], position 1 skips A, counts B as row
            // 0, and returns C at index 2.
            if (this.year == c.getYear() && this.dayOfYear == c.getDayOfYear()) {
                if (position == row) {
                    return elements.get(id);
                } else {
                    row++;
                }
            }
            id++;
        }
        // When fewer than position+1 connections match, the method falls back to the unfiltered
        // element at that raw index.
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Connection connection = getItem(position);

        // A new row is inflated only when no recycled view is available. Its child views are
        // cached in a FlightHolder tag so later calls skip the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_timetable, null);

            FlightHolder holder = new FlightHolder();

            holder.timetableArrivalTextView = (TextView) convertView.findViewById(R.id.item_timetable__arrival);
            holder.timetableDepartureTextView = (TextView) convertView.findViewById(R.id.item_timetable__departure);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.item_timetable__container);
            holder.icoImageView = (ImageView) convertView.findViewById(R.id.item_timetable__ico);
            holder.timetableArrivalLabelTextView = (TextView) convertView.findViewById(R.id.item_timetable__arrival_label);
            holder.timetableDepartureLabelTextView = (TextView) convertView.findViewById(R.id.item_timetable__departure_label);

            convertView.setTag(holder);
        }

        FlightHolder holder = (FlightHolder) convertView.getTag();

        if (connection.getSelected() == 0) {
            holder.container.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.list_selector_holo_light));
            holder.timetableArrivalTextView.setTextColor(this.context.getResources().getColor(R.color.lot_standard_gray));
            holder.timetableDepartureTextView.setTextColor(this.context.getResources().getColor(R.color.lot_standard_gray));
            holder.timetableArrivalLabelTextView.setTextColor(this.context.getResources().getColor(R.color.lot_standard_gray));
            holder.timetableDepartureLabelTextView.setTextColor(this.context.getResources().getColor(R.color.lot_standard_gray));
            holder.icoImageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_info_blue));
        } else {
            if (connection.getSelected() == 1) {
                holder.container.setBackgroundColor(this.context.getResources().getColor(R.color.lot_standard_blue));
            }
            if (connection.getSelected() == 2) {
                holder.container.setBackgroundColor(this.context.getResources().getColor(R.color.lot_standard_red));
            }
            holder.icoImageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_info_white));
            holder.timetableArrivalTextView.setTextColor(this.context.getResources().getColor(android.R.color.white));
            holder.timetableDepartureTextView.setTextColor(this.context.getResources().getColor(android.R.color.white));
            holder.timetableArrivalLabelTextView.setTextColor(this.context.getResources().getColor(android.R.color.white));
            holder.timetableDepartureLabelTextView.setTextColor(this.context.getResources().getColor(android.R.color.white));
        }

        // The departure time comes from the first flight and the arrival time from the last. For a
        // two-leg connection, that is leg one's departure and leg two's arrival.
        if (connection.getFlightList().size() > 0) {
            if (connection.getFlightList().get(0).getDepartureDate() != null) {
                holder.timetableDepartureTextView.setText(DateFormats.getSlashDateTimeFormat(marketCode).print(connection.getFlightList().get(0).getDepartureDate()));
            }
            if (connection.getFlightList().get(connection.getFlightList().size() - 1).getArrivalDate() != null) {
                holder.timetableArrivalTextView.setText(DateFormats.getSlashDateTimeFormat(marketCode).print(connection.getFlightList().get(connection.getFlightList().size() - 1).getArrivalDate()));
            }
        }

        return convertView;
    }

    /**
     * Setting state 1 never overrides a connection already in state 2, whether it is the target or
     * not. For example, with A=2, setActive(B,1) leaves A at 2 and sets B to 1. setActive(B,2)
     * resets A to 0 and sets B to 2.
     */
    public void setActive(Connection active, int sel) {
        for (Connection temp : elements) {
            if (temp.equals(active)) {
                if (temp.getSelected() == 2 && sel == 1) {
                    continue;
                } else {
                    temp.setSelected(sel);
                }
            } else {
                if (temp.getSelected() == 2 && sel == 1) {
                    continue;
                } else {
                    temp.setSelected(0);
                }
            }
        }
    }

    /**
     * Returns the first connection in state 2 in list order, or null when none is.
     */
    public Connection getActive() {
        for (Connection temp : elements) {
            if (temp.getSelected() == 2) {
                return temp;
            }
        }
        return null;
    }

    /**
     * The test uses equals, so every connection equal to the argument is reset to state 0.
     */
    public void setInactive(Connection active) {
        for (Connection temp : elements) {
            if (temp.equals(active)) {
                temp.setSelected(0);
            }
        }
    }

    public void setDateFilter(Calendar inFrom, Calendar inTo) {
        this.inboundDateFrom = inFrom;
        this.inboundDateTo = inTo;
        this.dayOfYear = inTo.get(Calendar.DAY_OF_YEAR);
        this.year = inTo.get(Calendar.YEAR);
        notifyDataSetChanged();
    }

    /**
     * Only state 1 is cleared. Connections in state 2 keep that state.
     */
    public void deselectAll() {
        for (Connection temp : elements) {
            if (temp.getSelected() == 1) {
                temp.setSelected(0);
            } else {
                continue;
            }
        }
    }

    static class FlightHolder {
        TextView timetableArrivalTextView;
        TextView timetableDepartureTextView;
        RelativeLayout container;
        ImageView icoImageView;
        TextView timetableArrivalLabelTextView;
        TextView timetableDepartureLabelTextView;
    }

    public void addAll(List<Connection> data) {
        elements.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Unlike addAll, this does not notify the list, so callers refresh it after adding a batch.
     */
    public void add(Connection data) {
        elements.add(data);
    }

    public void removeAll() {
        elements.clear();
        notifyDataSetChanged();
    }
}
