/*
 * Holds the departure and return date windows of a promotion. Each getter cuts its stored DateTime
 * down to a calendar day. It formats the value as MM.dd.yyyy in the value's own zone and parses
 * that text back in UTC, giving midnight UTC of the same local day.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PromotionTravelPeriod {

    @SerializedName("departureDateFrom")
    private DateTime departureDateFrom;
    @SerializedName("departureDateTo")
    private DateTime departureDateTo;
    @SerializedName("returnDateFrom")
    private DateTime returnDateFrom;
    @SerializedName("returnDateTo")
    private DateTime returnDateTo;

    /**
     * Shared by all four getters. The pattern has no time or zone part, which is what drops the
     * time of day in the round trip.
     */
    private static DateTimeFormatter dateFormat = DateTimeFormat.forPattern("MM.dd.yyyy");

    public DateTime getDepartureDateFrom() {
        // Example: a value at 23:30 in a zone two hours ahead of UTC keeps its local day and comes
        // back as 00:00 UTC of that day. The field must be non-null before the call.
        String modDate = departureDateFrom.toString(dateFormat);
        return dateFormat.withZoneUTC().parseDateTime(modDate);
    }

    public void setDepartureDateFrom(DateTime departureDateFrom) {
        this.departureDateFrom = departureDateFrom;
    }

    public DateTime getDepartureDateTo() {
        String modDate = departureDateTo.toString(dateFormat);
        return dateFormat.withZoneUTC().parseDateTime(modDate);
    }

    public void setDepartureDateTo(DateTime departureDateTo) {
        this.departureDateTo = departureDateTo;
    }

    public DateTime getReturnDateFrom() {
        String modDate = returnDateFrom.toString(dateFormat);
        return dateFormat.withZoneUTC().parseDateTime(modDate);
    }

    public void setReturnDateFrom(DateTime returnDateFrom) {
        this.returnDateFrom = returnDateFrom;
    }

    public DateTime getReturnDateTo() {
        String modDate = returnDateTo.toString(dateFormat);
        return dateFormat.withZoneUTC().parseDateTime(modDate);
    }

    public void setReturnDateTo(DateTime returnDateTo) {
        this.returnDateTo = returnDateTo;
    }
}
