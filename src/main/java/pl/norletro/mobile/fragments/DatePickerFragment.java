/*
 * Dialog fragment that shows a date picker limited to a minimum and an optional maximum date and
 * reports the choice to a listener set by the caller. The starting date comes from setTime if it
 * was called, otherwise from a TIME argument in epoch milliseconds, otherwise from today. Below
 * Honeycomb it builds the range-checking dialog subclass. On newer versions it uses the platform
 * dialog and sets its own min and max limits.
 */
package pl.norletro.mobile.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Date;

import pl.norletro.mobile.utils.TabletHelper;

/**
 * Fragment do okna dialogowego wybrania daty kalendarza
 *
 */
public class DatePickerFragment extends DialogFragment {

    public static final String TAG = DatePickerFragment.class.getSimpleName();
    /**
     * Argument key whose long value, in milliseconds since the epoch, sets the starting date when
     * setTime was not used.
     */
    public static final String TIME = "TIME";
    /**
     * -1 marks a component not set through setTime, and onCreateDialog then fills it from the
     * arguments or from today.
     */
    private int year = -1;
    private int month = -1;
    private int day = -1;
    /**
     * Defaults to one second before the fragment is created, so the current day stays within
     * range.
     */
    private Date minDate = new Date(System.currentTimeMillis() - 1000);
    private Date maxDate = null;
    private DatePickerDialog.OnDateSetListener onDateSetListener = null;

    public DatePickerFragment() {

    }

    /**
     * Copies only year, month and day; the time of day in the given Calendar is dropped.
     */
    public void setTime(Calendar c) {
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker


        Calendar c = Calendar.getInstance();

        Bundle args = getArguments();

        // getArguments returns null when the fragment was created without a Bundle, so the default
        // stays today.
        if(args != null) {
            if(args.containsKey(TIME)) {
                long time = args.getLong(TIME);
                c.setTime(new Date(time));
            }
        }

        // Components from setTime take precedence over the TIME argument because only -1 values
        // are replaced.
        if(year == -1) {
            year = c.get(Calendar.YEAR);
        }

        if(month == -1){
            month = c.get(Calendar.MONTH);
        }

        if(day == -1){
            day = c.get(Calendar.DAY_OF_MONTH);
        }


        // DatePickerDialog.getDatePicker and DatePicker.setMinDate/setMaxDate exist only from
        // Honeycomb on, so older versions enforce the range in onDateChanged instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return getDialogForOldApi(onDateSetListener, year, month, day);
        } else {
            return getDialogForNewApi(onDateSetListener, year, month, day);
        }


    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public Date getMinDate() {
        return minDate;
    }

    /**
     * Truncates to local midnight so the whole given day remains selectable; a null argument
     * throws NullPointerException.
     */
    public void setMinDate(Date minDate) {
        Calendar minCal = Calendar.getInstance();
        minCal.setTimeInMillis(minDate.getTime());
        //midnight

        minCal.set(Calendar.HOUR_OF_DAY,0);
        minCal.set(Calendar.MILLISECOND,0);
        minCal.set(Calendar.MINUTE,0);
        minCal.set(Calendar.SECOND,0);

        this.minDate = minCal.getTime();
    }

    @SuppressLint("NewApi")
    public DatePickerDialog getDialogForNewApi(DatePickerDialog.OnDateSetListener onDateSetListener, int year, int month, int day) {
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), onDateSetListener, year, month, day);



        // minDate is never null here, because it starts with a value and setMinDate dereferences
        // its argument before storing it.
        dialog.getDatePicker().setMinDate(minDate.getTime());

        if(maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate.getTime());
        }

        // calendar view is shown only on tablets
        dialog.getDatePicker().setCalendarViewShown(false);
        if(TabletHelper.isTablet(getActivity())) {
            dialog.getDatePicker().setCalendarViewShown(true);
        }

        return dialog;
    }

    public Dialog getDialogForOldApi(DatePickerDialog.OnDateSetListener onDateSetListener, int year, int month, int day) {

        // Hands both bounds to the subclass, which checks them on every date change.
        return new DatePickerDialogWithMaxMinRange(getActivity(), onDateSetListener, year, month, day, minDate,maxDate);
    }

}
