/*
 * Edits a multi-city itinerary in a RecyclerView, where each row is one leg with a departure
 * airport, a destination airport and a departure date. Legs can be added after the last row or
 * removed while more than one remains. The adapter mutates the caller's list directly, and after
 * adding, removing or redating a leg it calls notifyDataSetChanged and then the MulticityPicker's
 * setupButton. Airport choice is handed to that picker by position and field. Dates come from a
 * DatePickerFragment bounded by the previous leg and a year ahead. Validation errors appear as a
 * Crouton.
 */
package pl.norletro.mobile.adapters;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import pl.norletro.mobile.R;
import pl.norletro.mobile.fragments.DatePickerFragment;
import pl.norletro.mobile.interfaces.MulticityPicker;
import pl.norletro.mobile.model.MulticityData;
import pl.norletro.mobile.utils.DateFormats;

public class MulticityAdapter extends RecyclerView.Adapter<MulticityAdapter.MulticityViewHolder>
        implements LifecycleCallback {

    /**
     * Field codes passed to openPickerForField, so the handler knows which airport of the leg to
     * fill.
     */
    private static final int DEPARTURE_AIRPORT = 0;
    private static final int ARRIVAL_AIRPORT = 1;
    /**
     * Largest number of legs the add button allows.
     */
    private static final int MAX_MULTICITY_CONNECTIONS = 6;
    private MulticityPicker pickerHandler;
    private List<MulticityData> multicityList;
    private String marketCode;
    private FragmentManager fragmentManager;
    private Activity activity;
    /**
     * Non-null while a Crouton is on screen. A new message is shown only when this is null, so
     * messages never stack.
     */
    private Crouton info = null;
    /**
     * Upper bound for the date picker, in UTC. The constructor moves it one year past construction
     * time, and it is not updated afterwards.
     */
    private Calendar yearFromNow = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    public MulticityAdapter(){
        yearFromNow.add(Calendar.YEAR, 1);
    }

    /**
     * Keeps the list by reference, so every later add, remove or date change also edits the
     * caller's list. Must be called before the adapter is bound, since getItemCount reads the
     * list. An empty list gets one blank leg, so there is always a first row.
     */
    public void setMulticityList(List<MulticityData> multicityList){
        this.multicityList = multicityList;
        if (multicityList.size() == 0) {
            multicityList.add(new MulticityData());
        }
    }

    public void setPickerHandler(MulticityPicker pickerHandler) {
        this.pickerHandler = pickerHandler;
    }

    public void setMarketCode(String marketCode) {
        this.marketCode = marketCode;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    @NonNull
    public MulticityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_multicity, parent, false);
        return new MulticityViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MulticityViewHolder holder, final int position) {
        // Listeners below capture pos and data from this bind. Every edit calls
        // notifyDataSetChanged, so all rows rebind and get listeners with current positions.
        final int pos = holder.getAdapterPosition();
        final MulticityData data = multicityList.get(pos);
        if (data.getDepartureAirport() != null) {
            holder.departureAirportTextView.setText(data.getDepartureAirport().getName());
        }

        if (data.getDestinationAirport() != null) {
            holder.destinationAirportTextView.setText(data.getDestinationAirport().getName());
        } else {
            holder.destinationAirportTextView.setText(R.string.default_select_field);
        }

        if (data.getDepartureDate() != null) {
            holder.departureDateTextView
                    .setText(DateFormats.getStandardDateFormat(marketCode).format(data.getDepartureDate().getTime()));
        }

        // With a single leg the remove button is hidden, so the itinerary cannot be emptied from
        // the UI.
        if (multicityList.size() == 1) {
            holder.removeFlightButton.setVisibility(View.INVISIBLE);
        } else {
            holder.removeFlightButton.setVisibility(View.VISIBLE);
            holder.removeFlightButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    multicityList.remove(pos);
                    notifyDataSetChanged();
                    pickerHandler.setupButton();
                }
            });
        }

        // The add button appears only on the last row, and only while the list does not hold six
        // legs. For example, with three legs row 2 shows it and rows 0 and 1 do not; with six legs
        // no row does.
        if (multicityList.size() != MAX_MULTICITY_CONNECTIONS && pos >= multicityList.size() - 1) {
            holder.addFlightButton.setVisibility(View.VISIBLE);
            holder.addFlightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new leg is built only from a complete current leg. Otherwise the leg's
                    // error is shown, unless a Crouton is already visible.
                    String error = validateForm(pos);
                    if (error != null) {
                        if (info == null) {
                            info = Crouton.makeText(activity, error, Style.INFO);
                            info.setLifecycleCallback(MulticityAdapter.this);
                            info.show();
                        }
                    } else {
                        // The next leg starts at this leg's destination on the same date. The date
                        // is cloned because onDateSet and checkFutureFlights change Calendar
                        // objects in place, and a shared instance would move both legs together.
                        multicityList.add(new MulticityData(data.getDestinationAirport(),
                                (Calendar) data.getDepartureDate().clone()));
                        notifyDataSetChanged();
                        pickerHandler.setupButton();
                    }

                }
            });
        } else {
            holder.addFlightButton.setVisibility(View.INVISIBLE);
        }

        holder.departureAirportPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerHandler.openPickerForField(pos, DEPARTURE_AIRPORT);
            }
        });

        holder.destinationAirportPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerHandler.openPickerForField(pos, ARRIVAL_AIRPORT);
            }
        });

        holder.departureDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view,
                                          int year,
                                          int monthOfYear,
                                          int dayOfMonth) {
                        // A leg without a date gets a UTC calendar for now. Its time of day
                        // remains, since only the year, month and day are set.
                        if (data.getDepartureDate() == null) {
                            data.setDepartureDate(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                        }
                        data.getDepartureDate().set(year, monthOfYear, dayOfMonth);
                        // Pushes later legs forward before the refresh, so the rebound rows show
                        // the corrected dates.
                        checkFutureFlights(pos);
                        notifyDataSetChanged();
                        pickerHandler.setupButton();
                    }

                });
                Calendar minDate;
                // A later leg that already has a date cannot be moved before the previous leg's
                // date. Otherwise the earliest selectable date is now.
                if (pos != 0 && data.getDepartureDate() != null) {
                    minDate = multicityList.get(pos - 1).getDepartureDate();
                } else {
                    minDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                }
                newFragment.setMinDate(minDate.getTime());
                newFragment.setTime(data.getDepartureDate() != null ? data.getDepartureDate() :
                        Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                newFragment.setMaxDate(yearFromNow.getTime());
                newFragment.show(fragmentManager, DatePickerFragment.TAG);
            }
        });
    }

    // Moves later legs forward so that no leg departs before the one preceding it.
    private void checkFutureFlights(int position){
        // Walks forward from the changed leg, so a correction carries down the chain. For example,
        // dates 10, 5, 7 changed at position 0 become 10, 10, 10. A leg with no date is left as it
        // is.
        for (int i = position; i < multicityList.size() - 1; i++){
            Calendar currentFligtDate = multicityList.get(i).getDepartureDate();
            Calendar nextFlightDate = multicityList.get(i + 1).getDepartureDate();
            if (nextFlightDate != null && nextFlightDate.before(currentFligtDate)) {
                nextFlightDate.setTime(currentFligtDate.getTime());
            }
        }

    }

    /**
     * Collects every missing-field message for one leg, each ending in a newline. Identical
     * airport codes are checked only once all three fields are present. Returns null for a valid
     * leg, otherwise the messages minus the last newline. For example, both airports missing gives
     * the two airport messages joined by one newline. Needs activity set, to read the strings.
     */
    private String validateForm(int position) {
        boolean correct = true;
        StringBuilder errorReason = new StringBuilder();
        MulticityData data = multicityList.get(position);
        if (data.getDepartureAirport() == null) {
            correct = false;
            errorReason.append(activity.getString(R.string.departure_airport_error));
            errorReason.append("\n");
        }
        if (data.getDestinationAirport() == null) {
            correct = false;
            errorReason.append(activity.getString(R.string.destination_airport_error));
            errorReason.append("\n");
        }
        if (data.getDepartureDate() == null) {
            correct = false;
            errorReason.append(activity.getString(R.string.departure_date_error));
            errorReason.append("\n");
        }
        if (correct && data.getDepartureAirport()
                .getAirportCode()
                .equals(data.getDestinationAirport().getAirportCode())) {
            correct = false;
            errorReason.append(activity
                    .getString(R.string.fragment_buy_ticket__msg_departure_and_arrival_airport_must_be_different));
            errorReason.append("\n");
        }
        return correct ? null : errorReason.substring(0, errorReason.length() - 1);
    }


    /**
     * Checks legs in order and stops at the first invalid one, returning false. Its message is
     * shown only when silent is false and no Crouton is already visible. Returns true when every
     * leg passes.
     */
    public boolean validateForm(boolean silent){
        for (int i = 0; i < multicityList.size(); i++){
            String error = validateForm(i);
            if (error != null){
                if (!silent && info == null){
                    info = Crouton.makeText(activity, error, Style.INFO);
                    info.setLifecycleCallback(this);
                    info.show();
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return multicityList.size();
    }

    @Override
    public void onDisplayed() {

    }

    @Override
    public void onRemoved() {
        info = null;
    }

    /**
     * Looks up the row's pickers, labels and buttons once for each created view.
     */
    static class MulticityViewHolder extends RecyclerView.ViewHolder {
        TextView departureAirportTextView;
        TextView destinationAirportTextView;
        TextView departureDateTextView;
        RelativeLayout departureAirportPicker;
        RelativeLayout destinationAirportPicker;
        RelativeLayout departureDatePicker;
        Button addFlightButton;
        Button removeFlightButton;
        MulticityViewHolder(View itemView) {
            super(itemView);
            departureAirportPicker = (RelativeLayout) itemView.findViewById(R.id.multicity_item__departure_airport_picker_open);
            departureAirportTextView = (TextView) itemView.findViewById(R.id.multicity_item__from);
            destinationAirportPicker = (RelativeLayout) itemView.findViewById(R.id.multicity_item__destination_airport_picker_open);
            destinationAirportTextView = (TextView) itemView.findViewById(R.id.multicity_item__to);
            departureDatePicker = (RelativeLayout) itemView.findViewById(R.id.multicity_item__departure_date_picker_open);
            departureDateTextView = (TextView) itemView.findViewById(R.id.multicity_item__date_start);
            removeFlightButton = (Button) itemView.findViewById(R.id.multicity_item__remove_flight_button);
            addFlightButton = (Button) itemView.findViewById(R.id.multicity_item__add_flight_buuton);
        }
    }
}
