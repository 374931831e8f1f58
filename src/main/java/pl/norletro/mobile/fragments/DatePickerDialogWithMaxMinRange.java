/*
 * Date picker dialog that keeps the chosen date within an optional lower and upper bound by moving
 * the picker back whenever a change crosses one. The constructor turns the given dates into
 * separate day, month and year fields. onDateChanged compares each change with those fields, year
 * first, then month, then day, and snaps the picker to the bound it crossed.
 */
package pl.norletro.mobile.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

class DatePickerDialogWithMaxMinRange extends DatePickerDialog {


    /**
     * Stays null when no bound of that side was given, and onDateChanged uses that null check to
     * skip the side entirely.
     */
    Calendar minDate = null;
    Calendar maxDate = null;

    /**
     * Upper bound components as Calendar returns them, so the month is zero-based; they stay zero
     * when max is null.
     */
    int maxDay = 0;
    int maxMonth = 0;
    int maxYear = 0;

    /**
     * Lower bound components, also with a zero-based month and left at zero when min is null.
     */
    int minDay = 0;
    int minMonth = 0;
    int minYear = 0;

    public DatePickerDialogWithMaxMinRange(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth, Date min, Date max) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        if(min != null) {
            minDate = Calendar.getInstance();
            minDate.setTimeInMillis(min.getTime());
            // set to midnight
            minDate.set(Calendar.HOUR_OF_DAY, 0);
            minDate.set(Calendar.MILLISECOND, 0);
            minDate.set(Calendar.MINUTE, 0);
            minDate.set(Calendar.SECOND, 0);
        }
        if(max != null) {
            maxDate = Calendar.getInstance();
            maxDate.setTimeInMillis(max.getTime());
            // set to midnight
            maxDate.set(Calendar.HOUR_OF_DAY, 0);
            maxDate.set(Calendar.MILLISECOND, 0);
            maxDate.set(Calendar.MINUTE, 0);
            maxDate.set(Calendar.SECOND, 0);

        }


        if(minDate != null) {
            minDate = Calendar.getInstance();
            minDate.setTime(min);
            minDay = minDate.get(Calendar.DAY_OF_MONTH);
            minMonth = minDate.get(Calendar.MONTH);
            minYear = minDate.get(Calendar.YEAR);
        }

        if(maxDate != null) {
            maxDay = maxDate.get(Calendar.DAY_OF_MONTH);
            maxMonth = maxDate.get(Calendar.MONTH);
            maxYear = maxDate.get(Calendar.YEAR);
            maxDate = Calendar.getInstance();
            maxDate.setTime(max);
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);
        // Example: with maxYear 5, maxMonth 2 and maxDay 15, choosing month 3 in year 5 passes the
        // month test and the picker is reset to year 5, month 2, day 15.
        if(maxDate != null && (year > maxYear || (month > maxMonth && year == maxYear) || (day > maxDay && year == maxYear && month == maxMonth) ) ) {
            view.updateDate(maxYear, maxMonth, maxDay);
        }
        // Runs after the upper check, so if both bounds are crossed by one change the lower bound
        // is the date left in the picker.
        if(minDate != null && (year < minYear || (month < minMonth && year == minYear) || (day < minDay && year == minYear && month==minMonth ) ) ) {
            view.updateDate(minYear,minMonth,minDay);
        }
    }
}
